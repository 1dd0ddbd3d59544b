/*
 * Scans external storage for APK files on an AsyncTask and hands the results to a single listener
 * on the main thread. Each file's archive metadata supplies its label, version and size, and the
 * installed flag is set by comparing version codes with the copy on the device. Only one listener
 * is held: scan replaces it and starts a new task. cancel clears it, so a result finished after
 * cancellation is dropped.
 */
package com.gn.codebase.appmanager.scanner;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.gn.codebase.util.ExternalStorage;
import com.gn.codebase.util.FileSizeFormatter;

import java.io.File;
import java.util.ArrayList;

public class ApkScanner {

	public static interface Listener {
		public void onScanComplete(ArrayList<ApkInfo> list);
	}
	
	private static ApkScanner instance = null;
	private Context context;
	private Listener listener;
	private ScanTask scanTask;
	
	private ApkScanner(Context context) {
		this.context = context;
	}
	
	/**
	 * Keeps the context from the first call for the lifetime of the process, and later calls
	 * ignore their argument; callers here pass the application context.
	 */
	public static synchronized ApkScanner getInstance(Context context) {
		if(instance == null) {
			instance = new ApkScanner(context);
		}
		return instance;
	}
	
	/**
	 * Stops the storage walk as well as the task, because the task may be blocked inside
	 * listAllApkFiles.
	 */
	public void cancel() {
		this.listener = null;
		if(scanTask != null) {
			ExternalStorage.getInstance(context).cancelScan();
			scanTask.cancel(true);
			scanTask.clear();
			scanTask = null;
		}
	}
	
	/**
	 * Each call starts a fresh task and overwrites the listener without cancelling an earlier
	 * task, so a still-running earlier scan can also deliver to the new listener.
	 */
	public void scan(Listener listener) {
		this.listener = listener;
		this.scanTask = new ScanTask();
		this.scanTask.execute();
	}
	
	private class ScanTask extends AsyncTask<Void, Void, ArrayList<ApkInfo>> {

		@Override
		protected ArrayList<ApkInfo> doInBackground(Void... params) {
			return scanPackages(params);
		}

		@Override
		protected void onPostExecute(ArrayList<ApkInfo> result) {
			// AsyncTask calls this on the main thread and skips it for cancelled tasks.
			deliverResult(result);
		}
		
		/**
		 * Checks for cancellation before and after the storage walk and before each file,
		 * returning null so the listener treats the scan as cancelled.
		 */
		protected ArrayList<ApkInfo> scanPackages(Void... params) {
			
			if(isCancelled()) return null;
			ArrayList<String> filePaths = ExternalStorage.getInstance(context).listAllApkFiles();
			if(isCancelled()) return null;
			
			ArrayList<ApkInfo> apks = new ArrayList<ApkInfo>();
			PackageManager pm = context.getPackageManager();
			for(String path : filePaths) {
				if(isCancelled()) return null;
				PackageInfo packageArchiveInfo = pm.getPackageArchiveInfo(path, 0);
				// Files the package manager cannot parse as an archive are skipped rather than
				// listed.
				if(packageArchiveInfo == null) {
					continue;
				}
				ApkInfo apk = new ApkInfo();
				apk.packageName = packageArchiveInfo.packageName;
				apk.sourcePath = path;
				
				// Pointing both source fields at the archive lets loadLabel resolve the label from
				// the file's own resources.
				packageArchiveInfo.applicationInfo.sourceDir = path;
				packageArchiveInfo.applicationInfo.publicSourceDir = path;
				
				apk.label = packageArchiveInfo.applicationInfo.loadLabel(pm).toString();
				apk.versionName = packageArchiveInfo.versionName;
				apk.versionCode = packageArchiveInfo.versionCode;
                
				File file = new File(apk.sourcePath);
				// File.length gives 0 for a file that has disappeared since the walk, so such an
				// entry shows a zero size.
				apk.size = file.length();
				apk.sizeLabel = FileSizeFormatter.formatSize(apk.size);
				
				try {
					// The installed flag is true only when the versions match exactly. A package
					// not installed throws, and its flag keeps its default of false.
					PackageInfo info = pm.getPackageInfo(apk.packageName, 0);
					apk.installed = info.versionCode == apk.versionCode;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				apks.add(apk);
			}
			
			return apks;
		}
		
		protected void deliverResult(ArrayList<ApkInfo> result) {
			// A null listener means cancel ran, so the result is discarded.
			if(listener != null) {
				listener.onScanComplete(result);
			}
		}
		
		public void clear() {
		}
	}
	
	public static class ApkInfo {
		
		private String label;
		private String sizeLabel;
		private long size;
		private String packageName;
		private String versionName;
		private int versionCode;
		private String sourcePath;
		private boolean installed;
		
		public ApkInfo() {
		
		}
		
		public String getSourcePath() {
			return sourcePath;
		}
		
		public void setInstalled(boolean value) {
			this.installed = value;
		}
		
		public String getLabel() {
			return label;
		}
		
		public String getVersionName() {
			return versionName;
		}
		
		public long getSize() {
			return size;
		}
		
		public String getSizeLabel() {
			return sizeLabel;
		}
		
		public String getPackageName() {
			return packageName;
		}
		
		public boolean isInstalled() {
			return installed;
		}
		
		public int getVersionCode() {
			return versionCode;
		}
		
	}

}
