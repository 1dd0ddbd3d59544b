/*
 * Checks whether this app holds the usage-stats app-op and, when it does not, can show a dialog
 * that sends the user to the system usage access settings. checkUsageAccess is the entry point and
 * calls showUsageAccessDialog only after a failed check with showDialog set.
 */
package com.gn.clean.codebase.usage;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;

import com.gn.clean.codebase.R;
import com.gn.codebase.core.ServiceLocator;

public class UsageAccessHelper {

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static void showUsageAccessDialog(final Context context, @StringRes int messageRes, int theme, boolean withThemeId) {

        // With withThemeId false, the theme saved under KEY_DIALOG_THEME is used, and the theme
        // argument only serves as the default when none is saved.
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, withThemeId ? theme : ServiceLocator.instance.getPreferenceStore().getInt("KEY_DIALOG_THEME", theme));
        builder.setTitle(R.string.permission_usage_access_title)
                .setMessage(String.format(context.getString(messageRes), context.getApplicationInfo().loadLabel(context.getPackageManager())))
                .setPositiveButton(R.string.dialog_usage_access_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            // From an Activity the settings screen is started for a result with
                            // request code 1; other contexts just start it, and any exception from
                            // either start is swallowed.
                            if (context instanceof Activity) {
                                ((Activity) context).startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), 1);
                            } else
                                context.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
                        } catch (Exception ignored) {
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null);

        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean checkUsageAccess(Context context, boolean showDialog, @StringRes int messageRes, int theme, boolean withThemeId) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            final AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // The op is checked for this app's own uid and package; any mode other than
            // MODE_ALLOWED counts as denied.
            final int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, applicationInfo.uid, applicationInfo.packageName);
            if (mode != AppOpsManager.MODE_ALLOWED) {
                if (showDialog) {
                    showUsageAccessDialog(context, messageRes, theme, withThemeId);
                }
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

        return true;
    }
}
