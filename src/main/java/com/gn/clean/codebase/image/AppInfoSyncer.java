/*
 * Keeps a content-provider app table, and an optional usage table, in step with the installed
 * packages. start() runs a full sync. That sync updates rows whose version code changed,
 * bulk-inserts rows for new packages and deletes rows for packages no longer installed. It then
 * sends the com.gn.apk.appupdate local broadcast. syncPackage() handles one package: it inserts or
 * updates its app row and adds a usage row if none exists. Both table URIs are read from the
 * ServiceLocator key-value store on each call, and a null usage URI skips all usage-table work.
 */
package com.gn.clean.codebase.image;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;

import com.gn.codebase.core.PackageContextBase;
import com.gn.codebase.core.ServiceLocator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AppInfoSyncer extends PackageContextBase {

    /**
     * Supplies the content resolver and this app's own package name.
     */
    private Context context;

    /**
     * Packages whose usage rows are written with retain set to true; every other package gets
     * false.
     */
    private static List<String> retainPackages = Arrays.asList(
            "com.android.mms",
            "com.android.contacts",
            "com.android.defcontainer",
            "com.sonyericsson.textinput.uxp");

    public AppInfoSyncer(Context context) {

        super(context);
        this.context = context;
        // Sets the inherited packageManager field that every lookup below uses.
        this.packageManager = this.context.getPackageManager();
    }

    /**
     * Updates or inserts the app row for one package. If a row is found and its ver_code differs,
     * only ver_name, ver_code and last_update_time are rewritten and a new size is requested. A
     * matching version leaves the row untouched. If no row is found, a full row is inserted. A
     * package that vanished before lookup writes nothing.
     */
    private void syncAppInfo(ApplicationInfo appInfo) {

        String packageName = appInfo.packageName;

        // 0 = user app, 1 = updated system app, 2 = system app
        int appType = 2;

        // Examples: flags without FLAG_SYSTEM give 0 whatever else is set; FLAG_SYSTEM plus
        // FLAG_UPDATED_SYSTEM_APP gives 1; FLAG_SYSTEM alone keeps 2.
        if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {

            appType = 0;

        } else if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                && (appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {

            appType = 1;
        }

        Cursor cursor = null;

        try {

            // Throws NameNotFoundException if the package was removed meanwhile; the catch below
            // then leaves the tables unchanged.
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);

            String selection = "package=?";

            String[] projection = new String[] {
                    "_id",
                    "package",
                    "ver_code"
            };

            String uri = ServiceLocator.instance.getKeyValueStore().getString(
                    "CONTENT_URI_KEY_APP");

            cursor = context.getContentResolver().query(
                    Uri.parse(uri),
                    projection,
                    selection,
                    new String[] { appInfo.packageName },
                    null);

            // With duplicate rows for a package, only the first row returned is compared and
            // updated.
            if (cursor != null && cursor.getCount() != 0
                    && cursor.moveToFirst()) {

                if (packageInfo.versionCode != cursor.getInt(cursor
                        .getColumnIndex("ver_code"))) {

                    ContentValues cv = new ContentValues();

                    // A null version name is left out, so the stored name is kept rather than
                    // cleared.
                    if (packageInfo.versionName != null) {

                        cv.put("ver_name",
                                packageInfo.versionName);
                    }

                    cv.put("ver_code",
                            packageInfo.versionCode);

                    cv.put("last_update_time",
                            packageInfo.lastUpdateTime);

                    AppSizeLoader.getInstance(context).requestSize(
                            appInfo.packageName);

                    // Targets a single row by appending its _id to the table URI, e.g. "<app
                    // uri>/42"; columns not in cv are left as stored.
                    context.getContentResolver().update(
                            Uri.parse(
                                    ServiceLocator.instance.getKeyValueStore()
                                            .getString(
                                                    "CONTENT_URI_KEY_APP")
                                            + "/"
                                            + cursor.getInt(cursor
                                                    .getColumnIndex("_id")))
                            , cv, null, null);
                }

            } else {

                ContentValues cv = new ContentValues();

                cv.put("package",
                        packageName);

                cv.put("install_time",
                        packageInfo.firstInstallTime);

                cv.put("last_update_time",
                        packageInfo.lastUpdateTime);

                cv.put("app_name",
                        appInfo.loadLabel(packageManager).toString());

                cv.put("app_type",
                        appType);

                cv.put("ver_name",
                        packageInfo.versionName);

                cv.put("ver_code",
                        packageInfo.versionCode);

                // Inserted as -1; the real size is requested from AppSizeLoader after the insert
                // below.
                cv.put("app_size",
                        -1);

                // Values here: 0 for system or installLocation 1 or -1, 1 for apps not on external
                // storage, 2 for apps on external storage.
                if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM
                        || packageInfo.installLocation == PackageInfo.INSTALL_LOCATION_INTERNAL_ONLY
                        || packageInfo.installLocation == -1) {

                    cv.put("install_location", 0);

                } else if (packageInfo.installLocation != PackageInfo.INSTALL_LOCATION_INTERNAL_ONLY
                        && (appInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != ApplicationInfo.FLAG_EXTERNAL_STORAGE) {

                    cv.put("install_location", 1);
                } else {

                    // Reached only by non-system apps whose installLocation is neither
                    // internal-only nor -1 and whose FLAG_EXTERNAL_STORAGE is set. For example,
                    // installLocation auto with that flag gives 2, and without it the branch above
                    // gives 1.
                    cv.put("install_location", 2);
                }

                uri = ServiceLocator.instance.getKeyValueStore().getString(
                        "CONTENT_URI_KEY_APP");

                context.getContentResolver().insert(Uri.parse(uri), cv);

                // Asked after the insert, so the reported size finds the row.
                AppSizeLoader.getInstance(context).requestSize(packageName);
            }

        } catch (PackageManager.NameNotFoundException e) {

        } finally {

            // Closed on every path, including after a NameNotFoundException.
            if (cursor != null) {

                cursor.close();
            }
        }
    }

    /**
     * Builds the same full row as the insert path of syncAppInfo and appends it to newApps for one
     * later bulkInsert. Unlike syncAppInfo, it requests no size. A package that cannot be looked
     * up adds nothing.
     */
    private void collectAppInfo(final ApplicationInfo appInfo,
            ArrayList<ContentValues> newApps) {

        String packageName = appInfo.packageName;

        // 0 = user app, 1 = updated system app, 2 = system app
        int appType = 2;

        if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {

            appType = 0;

        } else if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                && (appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {

            appType = 1;

        }

        try {

            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);

            ContentValues cv = new ContentValues();

            cv.put("package",
                    packageName);

            cv.put("install_time",
                    packageInfo.firstInstallTime);

            cv.put("last_update_time",
                    packageInfo.lastUpdateTime);

            cv.put("app_name",
                    appInfo.loadLabel(packageManager).toString());

            cv.put("app_type",
                    appType);

            cv.put("ver_name",
                    packageInfo.versionName);

            cv.put("ver_code",
                    packageInfo.versionCode);

            cv.put("app_size",
                    -1);

            if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM
                    || packageInfo.installLocation == PackageInfo.INSTALL_LOCATION_INTERNAL_ONLY
                    || packageInfo.installLocation == -1) {

                cv.put("install_location", 0);

            } else if (packageInfo.installLocation != PackageInfo.INSTALL_LOCATION_INTERNAL_ONLY
                    && (appInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != ApplicationInfo.FLAG_EXTERNAL_STORAGE) {

                cv.put("install_location", 1);
            } else {

                cv.put("install_location", 2);
            }

            // Appended only after every column is set, so a lookup failure never leaves a partial
            // row in the list.
            newApps.add(cv);

        } catch (PackageManager.NameNotFoundException e) {

        }

    }

    private void refresh() {

        syncAllApps();
    }

    /**
     * Builds a usage row for a new package. The caller must pass a non-null list, which
     * syncAllApps has only when the usage URI is set.
     */
    private void collectUsageInfo(final ApplicationInfo appInfo,
            ArrayList<ContentValues> newUsages) {

        ContentValues cv = new ContentValues();

        cv.put("package",
                appInfo.packageName);

        cv.put("retain",
                retainPackages.contains(appInfo.packageName));

        newUsages.add(cv);
    }

    /**
     * Full reconciliation of both tables against getInstalledApplications. A null or empty app
     * query counts as a first run: the usage table is cleared and every non-excluded app is
     * collected for insert. Otherwise stored version codes and row ids are mapped by package, and
     * each installed app is either compared and updated or collected as new. Every visited known
     * package is removed from storedVersions, so what remains belongs to uninstalled apps and is
     * deleted. New rows are bulk-inserted and the update broadcast is sent last.
     */
    private void syncAllApps() {

        String appTable = ServiceLocator.instance.getKeyValueStore().getString(
                "CONTENT_URI_KEY_APP");

        String appUsageTable = ServiceLocator.instance.getKeyValueStore().getString(
                "CONTENT_URI_KEY_APP_USAGE");

        List<ApplicationInfo> installedAppInfos = packageManager
                .getInstalledApplications(0);

        ArrayList<ContentValues> newApps = new ArrayList<ContentValues>();

        // Left null when there is no usage URI; every later use is guarded by the same null check.
        ArrayList<ContentValues> newUsages = null;

        if (appUsageTable != null) {

            newUsages = new ArrayList<ContentValues>();
        }

        Cursor cursor = null;

        String[] projection = new String[] {
                "_id",
                "package",
                "ver_code"
        };

        cursor = context.getContentResolver().query(
                Uri.parse(appTable),
                projection,
                null, null, null);

        // A null cursor is handled like an empty table, so a failed query leads to a full rebuild.
        if (cursor == null || cursor.getCount() == 0) {

            if (cursor != null) {

                cursor.close();
                cursor = null;
            }

            if (appUsageTable != null) {

                // Deleting with no selection empties the usage table before it is refilled for
                // every collected app.
                context.getContentResolver().delete(
                        Uri.parse(appUsageTable),
                        null, null);
            }

            for (Iterator<ApplicationInfo> it = installedAppInfos.iterator(); it
                    .hasNext();) {

                ApplicationInfo appInfo = it.next();

                if (isSystemPackage(appInfo.packageName)) {

                    continue;
                }

                collectAppInfo(appInfo, newApps);

                if (appUsageTable != null) {

                    collectUsageInfo(appInfo, newUsages);
                }
            }
        } else {

            // If two rows share a package, the later row's values win in both maps.
            Map<String, Integer> storedVersions = new HashMap<String, Integer>();

            Map<String, Integer> rowIds = new HashMap<String, Integer>();

            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {

                storedVersions.put(cursor.getString(cursor.getColumnIndex("package")),
                        cursor.getInt(cursor.getColumnIndex("ver_code")));

                rowIds.put(cursor.getString(cursor.getColumnIndex("package")),
                        cursor.getInt(cursor.getColumnIndex("_id")));

                cursor.moveToNext();
            }

            for (Iterator<ApplicationInfo> it = installedAppInfos.iterator(); it
                    .hasNext();) {

                ApplicationInfo appInfo = it.next();

                if (isSystemPackage(appInfo.packageName)) {

                    continue;
                }

                Integer stored = storedVersions.get(appInfo.packageName);

                if (stored != null) {

                    try {

                        PackageInfo packageInfo = packageManager
                                .getPackageInfo(appInfo.packageName, 0);

                        // The stored Integer is unboxed for the compare. For example, stored 12
                        // and installed 13 rewrite the version columns of that row and request a
                        // new size.
                        if (packageInfo.versionCode != stored) {

                            ContentValues cv = new ContentValues();

                            if (packageInfo.versionName != null) {

                                cv.put("ver_name",
                                        packageInfo.versionName);
                            }

                            cv.put("ver_code",
                                    packageInfo.versionCode);

                            cv.put("last_update_time",
                                    packageInfo.lastUpdateTime);

                            AppSizeLoader.getInstance(context).requestSize(
                                    appInfo.packageName);

                            context.getContentResolver().update(
                                    Uri.parse(appTable + "/"
                                            + rowIds.get(appInfo.packageName))
                                    , cv, null, null);
                        }

                    } catch (PackageManager.NameNotFoundException | RuntimeException e) {

                    } finally {

                        // Runs even when the lookup or update throws, so a known package that
                        // fails here is never mistaken for an uninstalled one.
                        storedVersions.remove(appInfo.packageName);
                    }

                } else {

                    collectAppInfo(appInfo, newApps);

                    if (appUsageTable != null) {

                        collectUsageInfo(appInfo, newUsages);
                    }
                }
            }

            // Closed once the maps hold all stored data; the deletes below need only the map.
            cursor.close();

            // Whatever is left in the map is no longer installed
            if (storedVersions.size() != 0) {

                Set<String> deletedAppPackages = storedVersions.keySet();

                for (Iterator<String> it = deletedAppPackages.iterator(); it
                        .hasNext();) {

                    String packageName = it.next();

                    // Each leftover package is deleted by name from the app table and, when
                    // present, from the usage table.
                    context.getContentResolver().delete(
                            Uri.parse(appTable),
                            "package=?",
                            new String[] { packageName });

                    if (appUsageTable != null) {

                        context.getContentResolver().delete(
                                Uri.parse(appUsageTable),
                                "package=?",
                                new String[] { packageName });
                    }
                }
            }
        }

        // All new rows go in one bulkInsert; no sizes are requested for them here, so they keep
        // app_size -1 until something else fills it.
        if (newApps.size() > 0) {

            ContentValues[] newAppValues = newApps
                    .toArray(new ContentValues[newApps.size()]);

            context.getContentResolver().bulkInsert(
                    Uri.parse(ServiceLocator.instance.getKeyValueStore()
                            .getString("CONTENT_URI_KEY_APP")),
                    newAppValues);
        }

        // The null check comes first, so newUsages is never read when it was not created.
        if (appUsageTable != null && newUsages.size() > 0) {

            ContentValues[] usageValues = newUsages
                    .toArray(new ContentValues[newUsages.size()]);

            context.getContentResolver().bulkInsert(
                    Uri.parse(appUsageTable),
                    usageValues);

        }

        // Sent after all writes, even when nothing changed; SplashAppManagerActivity waits for
        // this action.
        sendLocalBroadcast(new Intent("com.gn.apk.appupdate"));
    }

    /**
     * Skips this app itself, the "android" package and any name starting with
     * com.android.providers, e.g. com.android.providers.media. Other system packages such as
     * com.android.mms are still synced.
     */
    private boolean isSystemPackage(String packageName) {

        if (packageName
                .equals(context.getPackageName())
                || packageName.equals("android")
                || packageName.startsWith("com.android.providers")) {

            return true;
        }

        return false;
    }

    /**
     * Runs the full sync on the caller's thread, with provider reads and writes for every
     * installed package.
     */
    public void start() {

        refresh();
    }

    /**
     * One-package sync: updates or inserts its app row, then adds a usage row only if the query
     * finds none, where a null cursor counts as none. It deletes nothing and sends no broadcast. A
     * package that is not installed writes nothing.
     */
    public void syncPackage(String packageName) {

        Cursor cursor = null;

        try {

            ApplicationInfo appInfo = packageManager.getApplicationInfo(
                    packageName, 0);

            syncAppInfo(appInfo);

            String appUsageTable = ServiceLocator.instance.getKeyValueStore()
                    .getString("CONTENT_URI_KEY_APP_USAGE");

            if (appUsageTable != null) {

                String[] projection = new String[] {
                        "_id",
                        "package"
                };

                String selection = "package=?";

                cursor = context.getContentResolver().query(
                        Uri.parse(appUsageTable),
                        projection,
                        selection,
                        new String[] { packageName },
                        null);

                if (cursor == null || cursor.getCount() == 0) {

                    ContentValues cv = new ContentValues();

                    cv.put("package",
                            packageName);

                    cv.put("retain",
                            retainPackages.contains(packageName));

                    context.getContentResolver().insert(
                            Uri.parse(appUsageTable),
                            cv);
                }
            }

        } catch (PackageManager.NameNotFoundException e) {

        } finally {

            if (cursor != null) {

                cursor.close();
            }
        }
    }

    /**
     * True if any receiver matched for ACTION_BOOT_COMPLETED belongs to the given package, found
     * by a linear scan; any exception during the query or scan gives false.
     */
    public boolean hasBootReceiver(String packageName) {

        Intent queryIntent = new Intent(Intent.ACTION_BOOT_COMPLETED);

        try {

            @SuppressWarnings("deprecation")
            List<ResolveInfo> matches = packageManager.queryBroadcastReceivers(
                    queryIntent, 0);

            final int numReceivers = matches.size();

            for (int i = 0; i < numReceivers; i++) {

                if (matches.get(i).activityInfo.packageName.equals(packageName)) {

                    return true;
                }
            }
        } catch (Exception ex) {

        }
        return false;
    }

}
