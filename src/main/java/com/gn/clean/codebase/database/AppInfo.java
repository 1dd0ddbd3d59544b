/*
 * Holds the details of one installed app as plain fields with getters and setters. It does no
 * validation and derives no values, so callers fill every field themselves.
 */
package com.gn.clean.codebase.database;

public class AppInfo {
	private String appName;
	private String packageName;
	private String dataDir;
	private String sourceDir;
	private String versionName;
	private int versionCode;
	/**
	 * Public, but setLabel and getLabel never touch it; they read and write labelText, so a value
	 * stored here is not what getLabel returns.
	 */
	public String label;
	private String labelText;
	/**
	 * Public, and also reachable through getLastUpdateTime and setLastUpdateTime, so either route
	 * changes the same value.
	 */
	public long lastUpdateTime;
	private long installTime;
	private long appSize;
	private long lastUsedTime;

	private int appType;
	private int installLocation;
	/**
	 * Nothing here derives this text from appSize, or formattedInstallTime from installTime; when
	 * a raw value changes, the caller must set the matching text as well.
	 */
	private String formattedSize;
	private String formattedInstallTime;

	public String getPackageName() {
		return packageName;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public void setAppSize(long appSize) {
		this.appSize = appSize;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppType(int appType) {
		this.appType = appType;
	}

	public void setInstallTime(long installTime) {
		this.installTime = installTime;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public long getAppSize() {
		return appSize;
	}

	public void setLastUsedTime(long lastUsedTime) {
		this.lastUsedTime = lastUsedTime;
	}

	public void setSourceDir(String sourceDir) {
		this.sourceDir = sourceDir;
	}

	public String getSourceDir() {
		return sourceDir;
	}

	public void setDataDir(String dataDir) {
		this.dataDir = dataDir;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public long getInstallTime() {
		return installTime;
	}

	/**
	 * Stores into labelText, not into the public label field.
	 */
	public void setLabel(String label) {
		this.labelText = label;
	}

	public String getDataDir() {
		return dataDir;
	}

	public int getAppType() {
		return appType;
	}

	public String getVersionName() {
		return versionName;
	}

	public long getLastUsedTime()
	{
		return lastUsedTime;
	}

	public String getLabel() {
		return labelText;
	}

	public void setLastUpdateTime(long lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public long getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setInstallLocation(int installLocation) {
		this.installLocation = installLocation;
	}

	public int getInstallLocation() {
		return installLocation;
	}

	public void setFormattedSize(String formattedSize) {
		this.formattedSize = formattedSize;
	}

	public String getFormattedSize() {
		return formattedSize;
	}

	public void setFormattedInstallTime(String formattedInstallTime) {
		this.formattedInstallTime = formattedInstallTime;
	}

	public String getFormattedInstallTime() {
		return formattedInstallTime;
	}

}
