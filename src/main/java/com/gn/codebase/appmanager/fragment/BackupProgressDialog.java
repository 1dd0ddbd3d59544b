/*
 * Shows a non-cancelable progress dialog while a background task copies the APK of each package in
 * the given SparseArray into a "MyAppBackup" folder under the storage root. onCreateDialog builds
 * the dialog and starts the task, which looks up each package's label in the app content provider,
 * names the copy from it and publishes progress to the bar and status text. The task ends by
 * dismissing the dialog, or the Cancel button cancels it and dismisses. onDismiss then hands the
 * list of copied package names to the target fragment through OnBackupListener.
 */
package com.gn.codebase.appmanager.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.gn.codebase.appmanager.R;
import com.gn.codebase.core.ServiceLocator;
import com.gn.codebase.util.ExternalStorage;
import com.gn.file.codebase.view.numberprogressbar.NumberProgressBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.io.IOUtils;

@SuppressLint("ValidFragment")
public class BackupProgressDialog extends DialogFragment {

    /**
     * Values are the package names to copy; keys are ignored by the task.
     */
    private SparseArray<String> packageNames;
    private NumberProgressBar progressBar;
    private TextView statusText;
    /**
     * Created in onPreExecute, so it stays null if the task never ran.
     */
    private ArrayList<String> backedUpPackages;

    OnBackupListener listener;

    /**
     * Leaves packageNames null, so onCreateDialog shows the dialog but never starts the backup.
     */
    public BackupProgressDialog() {
        super();
    }

    public BackupProgressDialog(SparseArray<String> packageNames) {
        super();
        this.packageNames = packageNames;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The listener is the target fragment, not the activity; a null target gives a null
            // listener, so onDismiss reports nothing.
            listener = (OnBackupListener) (getTargetFragment());
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnBackupListener");
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAppManagerAlertDialogStyle);

        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.layout_backup, null);

        progressBar = layout.findViewById(R.id.backup_progress);
        statusText = layout.findViewById(R.id.current_backed_up);

        builder.setTitle(R.string.backup_dialog_title)
                .setView(layout)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The worker checks isCancelled once per package and once per copied
                        // chunk, so it stops soon after this. A cancelled AsyncTask skips
                        // onPostExecute, which is why the dialog is dismissed here.
                        backupTask.cancel(true);
                        dismiss();
                    }
                });

        // Create the AlertDialog object and return it
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        // Together with the key listener, which consumes the back key, this leaves the Cancel
        // button as the only way to close the dialog before the task ends.
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });

        //begin task
        if (packageNames != null) backupTask.execute();

        return dialog;
    }

    @Override
    public void onDestroy() {
        // Stops the copy if the fragment is destroyed.
        backupTask.cancel(true);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs for both a Cancel and a finished task; the list holds only packages whose copy
        // passed the length check.
        if (listener != null) listener.onBackupFinished(false, backedUpPackages);
        super.onDismiss(dialog);
    }

    /**
     * AsyncTask that copies the APK of each selected package into the backup folder.
     */
    private AsyncTask<Void, String, Void> backupTask = new AsyncTask<Void, String, Void>() {

        // Counts packages handled so far, including skipped ones, and drives the progress bar.
        // The worker and the main thread both count, so the count is atomic.
        final AtomicInteger progress = new AtomicInteger();

        // Set on the worker thread in doInBackground.
        File backupDir;

        // Taken while the dialog is attached, so the worker never asks a detached fragment.
        Context context;

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the main thread inside execute(), which onCreateDialog calls
            // while the fragment has its activity.
            context = getActivity().getApplicationContext();
            progress.set(0);
            // One step per selected package; skipped packages step through the worker, the others
            // through onProgressUpdate.
            progressBar.setMax(packageNames.size());
            progressBar.setProgress(0);

            backedUpPackages = new ArrayList<>();

        }

        @Override
        protected Void doInBackground(Void... voids) {

            backupDir = new File(ExternalStorage.getInstance(context).getStorageRoot(), "MyAppBackup");
            if (!backupDir.exists()) {
                // mkdir creates only the last folder level; if it fails, the task ends with
                // nothing copied and onPostExecute still dismisses.
                if (!backupDir.mkdir()) return null;
            }

            PackageManager pm = context.getPackageManager();

            for (int i = 0; i < packageNames.size(); i++) {
                if (isCancelled()) return null;
                String packageName = packageNames.valueAt(i); //e.g. com.xx.ooo
                PackageInfo targetInfo;
                try {
                    targetInfo = pm.getPackageInfo(packageName, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    // A package that is no longer installed is counted and skipped.
                    progress.incrementAndGet();
                    continue;
                }

                //get App Name through db
                String[] projection = new String[]{
                        "_id",
                        "app_name",
                        "install_location"
                };
                String selection = "package=?";
                String[] selArgs = new String[]{packageName};
                // The content URI is read from the key-value store at each step; the row for this
                // package supplies the label used in the file name.
                Cursor cursor = context.getContentResolver().query(Uri.parse(ServiceLocator.instance.getKeyValueStore().getString("CONTENT_URI_KEY_APP")),
                        projection,
                        selection,
                        selArgs,
                        null,
                        null);

                // A package missing from the app table is counted and skipped without a copy.
                if (cursor.getCount() == 0) {
                    cursor.close();
                    progress.incrementAndGet();
                    continue;
                }
                cursor.moveToFirst();
                String appName = cursor.getString(cursor.getColumnIndex("app_name"));
                cursor.close();


                String sourceDir = targetInfo.applicationInfo.publicSourceDir; //e.g. xx/com.xx.ooo-1.apk
                // Sent before the copy, so the bar advances even when the copy then fails.
                publishProgress(appName);

                // File name is appName_package_versionCode with an optional _vVersionName, for
                // example Foo_com.xx.ooo_12_v1.2.apk; an existing file with that name is
                // overwritten. A path separator in the label becomes "_", so the file stays in
                // the backup folder.
                File outputFile = new File(backupDir, appName.replace(File.separatorChar, '_') + "_" + packageName + "_" + targetInfo.versionCode + ((targetInfo.versionName == null) ? "" : ("_v" + targetInfo.versionName)) + ".apk");
                try {
                    copyFile(new File(sourceDir), outputFile);
                } catch (IOException e) {
                    // A failed or cancelled copy leaves the package out of backedUpPackages.
                    continue;
                }

                backedUpPackages.add(packageName);
            }

            return null;
        }

        /**
         * Copies srcFile to destFile in chunks of up to 2 MB, stopping early when the task is cancelled.
         * Throws if the copy is incomplete.
         */
        private void copyFile(File srcFile, File destFile) throws IOException {
            if (destFile.exists() && destFile.isDirectory()) {
                throw new IOException("Destination '" + destFile + "' exists but is a directory");
            }

            FileInputStream fis = null;
            FileOutputStream fos = null;
            FileChannel input = null;
            FileChannel output = null;
            try {
                fis = new FileInputStream(srcFile);
                fos = new FileOutputStream(destFile);
                input = fis.getChannel();
                output = fos.getChannel();
                long size = input.size();
                long pos = 0;
                long count = 0;
                while (pos < size) {
                    if (isCancelled()) break;
                    // 2 << 20 is 2,097,152 bytes. For a 5 MB file the requests are 2 MB, 2 MB,
                    // then 1 MB; pos advances by what transferFrom actually moved, so a short
                    // transfer is retried from there.
                    count = size - pos > (2 << 20) ? (2 << 20) : size - pos;
                    pos += output.transferFrom(input, pos, count);
                }
            } finally {
                // Each close happens even if an open or transfer threw; closeQuietly ignores nulls
                // and close errors.
                IOUtils.closeQuietly(output);
                IOUtils.closeQuietly(fos);
                IOUtils.closeQuietly(input);
                IOUtils.closeQuietly(fis);
            }

            // A cancel mid-copy leaves destFile shorter than srcFile, so it also ends here as an
            // IOException.
            if (srcFile.length() != destFile.length()) {
                throw new IOException("Failed to copy full contents from '" +
                        srcFile + "' to '" + destFile + "'");
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            progressBar.setProgress(progress.incrementAndGet());
            statusText.setText(getString(R.string.backing_up) + values[0]);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The task can finish after the fragment is removed; dismissAllowingStateLoss avoids
            // failing if the state was already saved.
            if (BackupProgressDialog.this.isAdded()) {
                BackupProgressDialog.this.dismissAllowingStateLoss();
            }
        }

    };

    /**
     * Implemented by the target fragment to receive the packages that were backed up.
     */
    public interface OnBackupListener {
        /**
         * completed is false from this dialog's onDismiss; backedUp can be null if the backup
         * never started.
         */
        void onBackupFinished(boolean completed, ArrayList<String> backedUp);
    }

}
