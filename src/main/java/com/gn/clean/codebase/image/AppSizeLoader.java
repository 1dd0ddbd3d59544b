/*
 * Measures an installed package's storage size on a background thread and publishes the result. A
 * single shared loader starts one AsyncTask per package, and pendingPackages drops requests for a
 * package that is already being measured. Below Android O the task calls the hidden
 * getPackageSizeInfo through reflection and gets its answer in a binder callback. On O and later
 * it sums StorageStatsManager figures across storage volumes. reportSize then writes the size into
 * the app_size column of the rows for that package, using a content URI read from the key-value
 * store, and sends an APP_SIZE_ACTION local broadcast carrying the package and the size.
 */
package com.gn.clean.codebase.image;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Process;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.support.v4.content.LocalBroadcastManager;

import com.gn.clean.codebase.usage.UsageAccessHelper;
import com.gn.codebase.core.ServiceLocator;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.RejectedExecutionException;

public class AppSizeLoader {
    /**
     * Built from the first context passed to getInstance; contexts passed on later calls are
     * ignored.
     */
    private static AppSizeLoader instance;

    private Context context;
    private PackageManager packageManager;
    /**
     * Touched from the caller's thread, the task's worker thread and the stats callback, which is
     * why it is wrapped in a synchronized set.
     */
    private Set<String> pendingPackages;

    private AppSizeLoader(Context context) {
        this.pendingPackages = Collections.synchronizedSet(new HashSet<String>());
        this.context = context;
        this.packageManager = context.getPackageManager();
    }

    /**
     * Synchronized, so concurrent first calls still create a single instance.
     */
    public synchronized static AppSizeLoader getInstance(Context context) {
        if (instance==null) {
            instance = new AppSizeLoader(context);
        }
        return instance;
    }

    public void requestSize(final String packageName) {
        // add returns false when the package is already pending, so a repeated request is dropped
        // until the earlier one clears it.
        if (!pendingPackages.add(packageName)) return;
        final SizeTask task = new SizeTask(packageName);
        try {
            // The pool executor lets several packages be measured in parallel, not one after
            // another as with plain execute.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (OutOfMemoryError | RejectedExecutionException e) {
            // the task could not be started, so a later request may retry it
            pendingPackages.remove(packageName);
        }
    }

    private class SizeTask extends AsyncTask<Void, Object, Long> {
        private final String packageName;

        public SizeTask(final String packageName) {
            this.packageName = packageName;
        }

        protected Long doInBackground(final Void... tasks) {
            if (Build.VERSION.SDK_INT <Build.VERSION_CODES.O) {
                try {
                    Method method = packageManager.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                    // The size arrives later in this callback; doInBackground returns at once, so
                    // the task's own result is always null.
                    method.invoke(packageManager, packageName, new IPackageStatsObserver.Stub(){
                        @Override
                        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
                            // On this path the package stays pending until the stats arrive, so
                            // duplicate requests made in the meantime are ignored.
                            pendingPackages.remove(packageName);
                            // Only code size is counted here. When it is 0, the length of the
                            // public source file is used instead; if the package is not found, 0
                            // is reported.
                            long size = pStats.codeSize;
                            if(size == 0)
                            {
                                try {
                                    ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
                                    File file = new File(info.publicSourceDir);
                                    size = file.length();
                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                            reportSize(size);
                        }
                    });
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            } else
            {
                // Cleared before measuring, so a new request for the same package can start while
                // this one is still running.
                pendingPackages.remove(packageName);

                // When the usage-access check fails, the task ends without reporting any size.
                if(!UsageAccessHelper.checkUsageAccess(context, false, -1, -1, false))
                    return null;

                final StorageStatsManager storageStatsManager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
                StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
                if (storageManager == null || storageStatsManager==null) {
                    return null;
                }
                List<StorageVolume> storageVolumes = storageManager.getStorageVolumes();
                // Stats are queried for the user that this process runs as.
                UserHandle userHandle = Process.myUserHandle();
                // -1 means that no volume has answered yet.
                long totalSize = -1;
                for (StorageVolume volume : storageVolumes) {
                    try {
                        String uuidStr = volume.getUuid();
                        // A volume with no UUID is the primary shared volume and maps to
                        // UUID_DEFAULT; a card's short id is no UUID, and that volume is skipped.
                        UUID uuid = uuidStr == null ? StorageManager.UUID_DEFAULT : UUID.fromString(uuidStr);
                        StorageStats storageStats = storageStatsManager.queryStatsForPackage(
                                uuid, packageName, userHandle);
                        // Cache, data and app bytes are summed across every volume that answers;
                        // -1 stays only when none does. A volume that fails adds nothing.
                        totalSize = Math.max(totalSize, 0) + storageStats.getCacheBytes();
                        totalSize += storageStats.getDataBytes();
                        totalSize += storageStats.getAppBytes();
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        // volumes that cannot be queried are skipped
                    }
                }
                // Reports -1 when no volume could be queried.
                reportSize(totalSize);
            }
            return null;
        }

        private void reportSize(final long size) {
            ContentValues packageValues = new ContentValues();
            packageValues.put("app_size", size);
            // Any exception from the URI lookup or the update is caught and printed, so the
            // broadcast below is still sent.
            try {
                Uri uri = Uri.parse(ServiceLocator.instance.getKeyValueStore().getString("CONTENT_URI_KEY_APP"));
                // Updates every row whose package column equals this package, whichever provider
                // the stored URI points to.
                context.getContentResolver().update(uri,
                        packageValues, "package=?", new String[]{packageName});
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            Intent sizeChangedIntent = new Intent("APP_SIZE_ACTION");
            sizeChangedIntent.putExtra("APP_PACKAGE_EXTRA", packageName);
            sizeChangedIntent.putExtra("APP_SIZE_EXTRA", size);
            // A local broadcast reaches only receivers registered with LocalBroadcastManager
            // inside this app's process.
            LocalBroadcastManager.getInstance(context).sendBroadcast(sizeChangedIntent);
        }

    }
}
