package com.gn.codebase.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.gn.codebase.R;
import com.gn.codebase.core.ServiceLocator;

/**
 * Explains that the SD card's root must be picked, then opens the document tree picker. The
 * picked tree gets a persisted read and write grant and is saved as preference "SD_URI".
 */
public class PermissionDialog extends DialogFragment {

    private static final String EXTRA_SD_CARD_PATH = "EXTRA_SD_CARD_PATH";
    private static final int REQUEST_OPEN_DOCUMENT_TREE = 42;

    public static PermissionDialog newInstance(String sdCardPath) {
        PermissionDialog dialog = new PermissionDialog();
        Bundle args = new Bundle();
        args.putString(EXTRA_SD_CARD_PATH, sdCardPath);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle(R.string.permission_explanation_title)
                .setMessage(getString(R.string.permission_sd_card_message,
                        getArguments().getString(EXTRA_SD_CARD_PATH)))
                .setPositiveButton(R.string.permission_understand, null)
                .setNegativeButton(R.string.permission_deny, null)
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set here so the click does not close the dialog: the picker's result comes back to
        // this fragment, which must still be there.
        ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE),
                                REQUEST_OPEN_DOCUMENT_TREE);
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_OPEN_DOCUMENT_TREE) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            Uri treeUri = data.getData();
            getActivity().getContentResolver().takePersistableUriPermission(treeUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            ServiceLocator.instance.getPreferenceStore().putString("SD_URI", treeUri.toString());
        }
        dismissAllowingStateLoss();
    }
}
