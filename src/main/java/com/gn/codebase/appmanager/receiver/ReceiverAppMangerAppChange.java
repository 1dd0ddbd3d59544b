/*
 * Relays package install and removal broadcasts inside the app, and suggests moving newly
 * installed apps to the SD card. onReceive lets the PackageChangeReceiver superclass handle the
 * intent first, then reads the inherited packageName. onPackageEvent re-sends added and removed
 * actions as local broadcasts that carry that package name. For a fresh install, onReceive posts a
 * notification through showMoveNotification only when all of these hold: the move preference is
 * on, an SD card is mounted, and the app is a non-system app whose install location allows
 * external storage.
 */
package com.gn.codebase.appmanager.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.os.EnvironmentCompat;

import com.gn.clean.codebase.receiver.PackageChangeReceiver;
import com.gn.codebase.appmanager.R;
import com.gn.codebase.appmanager.activity.ContainerActivity;
import com.gn.codebase.core.ServiceLocator;
import com.gn.codebase.util.ExternalStorage;

import java.io.File;

public class ReceiverAppMangerAppChange extends PackageChangeReceiver {
    /**
     * Builds an auto-cancelling notification whose text is the app label followed by a localized
     * suffix; the small icon depends on whether the device runs Lollipop or later.
     */
    private void showMoveNotification(Context context, String appName) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(
                        (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ?
                                R.drawable.ic_notification_app_move :
                                R.drawable.ic_app_app_manager)
                .setContentTitle(context.getString(R.string.app_name_app_manager))
                .setContentText(appName + context.getString(R.string.app_notification_can_move))
                .setTicker(appName + context.getString(R.string.app_notification_can_move))
                .setOngoing(false)
                .setAutoCancel(true);

        Intent intent = new Intent(context, ContainerActivity.class);
        intent.putExtra("EXTRA_KEY_FRAGMENT", 2);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        // addNextIntentWithParentStack builds a back stack from ContainerActivity's declared
        // parent. Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes
        // its extras on each call.
        PendingIntent pendingIntent = TaskStackBuilder.create(context).addNextIntentWithParentStack(intent)
                .getPendingIntent(1, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 1008 makes each new install replace the previous notification instead of
        // adding another.
        manager.notify(1008, builder.build());
    }

    @Override
    protected void onPackageEvent(Context context, String action) {
        String localAction = null;

        if (action.equals(Intent.ACTION_PACKAGE_ADDED))
            localAction = "com.gn.apkmanager.install";
        else if (action.equals(Intent.ACTION_PACKAGE_REMOVED))
            localAction = "com.gn.apkmanager.remove";
        else
            return;

        Intent intent = new Intent(localAction);
        intent.putExtra("com.gn.apkmanager.package", packageName);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass handles the intent before the inherited packageName is checked below.
        super.onReceive(context, intent);
        // Events that name no package, or this app itself, are ignored.
        if (null == packageName || packageName.equals(context.getPackageName()))
            return;
        String action = intent.getAction();
        if (action == null)
            return;
        if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
            // The default of true means the move suggestion stays active until the user turns the
            // preference off.
            boolean moveToSD = ServiceLocator.instance.getPreferenceStore().getBoolean(
                    context.getString(R.string.pref_key_move_to_sd), true);
            if (moveToSD) {
                // EXTRA_REPLACING is true when an existing app is updated, so only first installs
                // are considered.
                if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false))
                    return;

                String path = ExternalStorage.getInstance(context).getSdCardPath();

                // With no SD path, or a card that is not in the MEDIA_MOUNTED state, there is
                // nowhere to move to, so nothing is shown.
                if (path == null || !EnvironmentCompat.getStorageState(new File(path)).equals(Environment.MEDIA_MOUNTED))
                    return;

                try {
                    PackageManager packageManager = context.getPackageManager();
                    ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, 0);

                    PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);

                    // skip system apps, internal-only apps and apps without an install location (-1)
                    if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM &&
                            packageInfo.installLocation != PackageInfo.INSTALL_LOCATION_INTERNAL_ONLY &&
                            packageInfo.installLocation != -1) {
                        String appName = appInfo.loadLabel(packageManager).toString();
                        showMoveNotification(context, appName);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
