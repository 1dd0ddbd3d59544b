/*
 * Reacts to package-change broadcasts by deleting the changed package's rows from one or two
 * content URIs read from the key-value store, then handing control to a subclass through
 * onPackageEvent. A removal calls the hook at once on the receiving thread. Any other action first
 * resyncs the package with AppInfoSyncer on a new thread and calls the hook from there, skipping
 * it for an added system app that has not been updated.
 */
package com.gn.clean.codebase.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.gn.clean.codebase.image.AppInfoSyncer;
import com.gn.codebase.core.ServiceLocator;

public abstract class PackageChangeReceiver extends BroadcastReceiver {

    /**
     * Set from the intent's data in onReceive and read afterwards by the background thread and by
     * subclasses inside onPackageEvent.
     */
    protected String packageName;

    /**
     * Called once the stored data of the changed package has been cleaned up.
     *
     * @param context
     * @param action
     */
    protected abstract void onPackageEvent(final Context context, String action);

    @Override
    public void onReceive(final Context context, Intent intent) {

        final String action = intent.getAction();

        if (null == action) {
            return;
        }

        if (null != intent.getDataString()) {
            // Strips the scheme prefix, so data "package:com.example.app" yields
            // "com.example.app".
            packageName = intent.getDataString().substring("package:".length(), intent.getDataString().length());
        }

        final String contentUriApp = ServiceLocator.instance.getKeyValueStore().getString("CONTENT_URI_KEY_APP");
        final String contentUriAppUsage = ServiceLocator.instance.getKeyValueStore().getString("CONTENT_URI_KEY_APP_USAGE");

        // A broadcast that names no package, and changes to this app's own package, are ignored,
        // so its own rows are never deleted or resynced.
        if (null == packageName || packageName.equals(context.getPackageName())) {
            return;
        }

        context.getContentResolver().delete(Uri.parse(contentUriApp), "package=?", new String[]{packageName});

        // The usage URI may be absent from the store, so its delete is guarded; the app URI is
        // deleted once this point is reached.
        if (null != contentUriAppUsage) {
            context.getContentResolver().delete(Uri.parse(contentUriAppUsage), "package=?", new String[]{packageName});
        }

        if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
            onPackageEvent(context, action);
        } else {
            // Syncing and the package lookup run off the receiving thread, and the hook is then
            // called from this new thread rather than the one that received the broadcast.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    new AppInfoSyncer(context).syncPackage(packageName);
                    // check if it's a user application (no system applications)
                    if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                        try {
                            final ApplicationInfo ai = context.getPackageManager().getApplicationInfo(packageName, 0);

                            final boolean isSystemApp = (ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                            final boolean isUpdatedSystemApp = (ai.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
                            if (isSystemApp && !isUpdatedSystemApp) {
                                return;
                            }
                        } catch (PackageManager.NameNotFoundException ignored) {
                        }
                    }
                    onPackageEvent(context, action);
                }
            }).start();
        }
    }
}
