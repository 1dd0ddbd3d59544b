/*
 * Runtime permission helpers for support fragments. showRationaleDialog opens a dialog that cannot
 * be dismissed by tapping outside, and only when the system says a rationale should be shown. Its
 * positive button requests the permission again through the fragment, so the result is delivered
 * to that fragment; its negative button just closes the dialog. A null return means no dialog was
 * shown.
 */
package com.gn.codebase.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import com.gn.codebase.R;

public class PermissionHelper {
    public static AlertDialog showRationaleDialog(final Fragment fragment, final String permission, final int requestCode, String value) {
        if (fragment.shouldShowRequestPermissionRationale(permission)) {
            AlertDialog dialog = new AlertDialog.Builder(fragment.getActivity(), R.style.AppCompatAlertDialogStyle)
                    .setTitle(R.string.permission_explanation_title)
                    .setMessage(buildRationaleMessage(fragment.getContext(), value))
                    .setPositiveButton(R.string.permission_understand, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            fragment.requestPermissions(new String[] { permission }, requestCode);
                        }
                    })
                    .setNegativeButton(R.string.permission_deny, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .create();
            // Together with setCanceledOnTouchOutside(false), the dialog closes only through one
            // of its two buttons.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            return dialog;
        }

        return null;
    }

    /**
     * Returns true only when ContextCompat reports PERMISSION_GRANTED for the permission.
     */
    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Puts the caller's text in front of a formatted explanation that includes the app label. It
     * reads the label through labelRes, so the application label must be a string resource.
     */
    private static String buildRationaleMessage(Context context, String value) {
        return value + String.format(context.getString(R.string.permission_explanation_message),
                context.getString(context.getApplicationInfo().labelRes));
    }
}
