/*
 * Lists scanned APKs, each with its icon, label, size and version code, and a button to install or
 * uninstall it. A click on the button goes through onItemClick to installOrUninstall, which
 * records the package as selectedPackage. It then starts either the system uninstall screen or a
 * package-installer view of the APK file. Tapping the row opens a dialog with the package's name,
 * version and path, offering install or uninstall, cancel, and deletion of the APK file, after
 * which the row is removed. The adapter works on the caller's list and uses the fragment for
 * context, strings and starting activities.
 */
package com.gn.codebase.appmanager.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gn.clean.codebase.image.ImageLoader;
import com.gn.codebase.appmanager.R;
import com.gn.codebase.appmanager.scanner.ApkScanner.ApkInfo;
import com.gn.codebase.promotion.BaseRecyclerAdapter;
import com.gn.codebase.util.ExternalStorage;

import java.io.File;
import java.util.ArrayList;

public class AppListAdapter extends BaseRecyclerAdapter implements ItemActionListener {

    private LayoutInflater inflater;
    private ArrayList<ApkInfo> apps;
    /**
     * Package of the last app sent to install or uninstall; callers read it with
     * getSelectedPackage and reset it with clearSelectedPackage.
     */
    private String selectedPackage;
    private Fragment fragment;

    public AppListAdapter(Fragment fragment, ArrayList<ApkInfo> apps) {
        this.fragment = fragment;
        this.inflater = LayoutInflater.from(this.fragment.getActivity());
        this.apps = apps;
        this.setHasStableIds(true);
    }

    static class AppViewHolder extends RecyclerView.ViewHolder {

        ImageView iconView;
        TextView primaryText;
        TextView secondaryText;
        Button actionButton;

        /**
         * Points back to the adapter, which receives the clicks as onItemClick and
         * onItemLongClick.
         */
        private ItemActionListener listener;

        public AppViewHolder(View itemView, AppListAdapter adapter) {
            super(itemView);

            listener = adapter;

            iconView = itemView.findViewById(R.id.list_item_icon_app);
            primaryText = itemView.findViewById(R.id.list_item_primary_app);
            secondaryText = itemView.findViewById(R.id.list_item_secondary_app);
            actionButton = itemView.findViewById(R.id.list_item_app_btn);

            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // NO_POSITION means the holder is detached or its item was just removed,
                    // so the click is dropped.
                    if (AppViewHolder.this.getAdapterPosition() == RecyclerView.NO_POSITION)
                        return;
                    listener.onItemClick(AppViewHolder.this.getAdapterPosition());
                }
            });

            // A plain tap on the row goes to onItemLongClick, which shows the details dialog.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppViewHolder.this.getAdapterPosition() == RecyclerView.NO_POSITION)
                        return;
                    listener.onItemLongClick(getAdapterPosition());
                }
            });
        }
    }

    public ArrayList<ApkInfo> getApps() {
        return apps;
    }

    /**
     * Ignores NO_POSITION. Otherwise it drops the entry from the shared list and animates only
     * that row out.
     */
    public void removeApp(int index) {
        if (index == RecyclerView.NO_POSITION)
            return;

        apps.remove(index);
        notifyItemRemoved(index);

        // When the last app goes, the activity's options menu is prepared again for the empty
        // list.
        if (apps.size() == 0)
            fragment.getActivity().invalidateOptionsMenu();
    }

    public String getSelectedPackage() {
        return selectedPackage;
    }

    @Override
    public void onItemClick(int position) {
        installOrUninstall(position);
    }

    private void installOrUninstall(int position) {
        // Recorded before either branch, so it stays set even if starting the activity then fails.
        selectedPackage = apps.get(position).getPackageName();

        if (apps.get(position).isInstalled()) { // Uninstall APK
            try {
                // ACTION_DELETE with a "package:" URI names the installed app whose uninstall
                // screen should open.
                Uri packageURI = Uri.parse("package:" + apps.get(position).getPackageName());
                Intent intent = new Intent(Intent.ACTION_DELETE, packageURI);
                fragment.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else { // Install APK
            Intent installIntent = new Intent(Intent.ACTION_VIEW);
            // A file URI to the APK's source path with the APK MIME type lets the system package
            // installer handle it.
            installIntent.setDataAndType(Uri.fromFile(new File(apps.get(position).getSourcePath())), "application/vnd.android.package-archive");
            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                fragment.startActivity(installIntent);
            } catch (Exception e) {
            }
        }
    }

    public void clearSelectedPackage() {
        selectedPackage = null;
    }

    /**
     * Builds a dialog for the app at position. The icon comes from the image loader's cache and
     * the label is the title. The message holds package name, version (or N/A) and source path.
     * Its buttons reuse installOrUninstall, do nothing, or delete the APK file. The callbacks use
     * the position captured when the dialog was built.
     */
    @Override
    public void onItemLongClick(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity(), R.style.AppCompatAppManagerAlertDialogStyle);

        String versionName = apps.get(position).getVersionName();
        versionName = versionName == null ? "N/A" : versionName;
        builder.setIcon(ImageLoader.getInstance(fragment.getActivity().getApplicationContext()).getCachedDrawable(apps.get(position).getPackageName()))
                .setTitle(apps.get(position).getLabel())
                .setMessage(fragment.getResources().getString(R.string.dialog_package_name) + apps.get(position).getPackageName() + "\n\n"
                        + fragment.getResources().getString(R.string.dialog_package_ver) + versionName + "\n\n"
                        + fragment.getResources().getString(R.string.dialog_package_path) + apps.get(position).getSourcePath())
                .setPositiveButton(apps.get(position).isInstalled() ? R.string.dialog_uninstall : R.string.dialog_install, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        installOrUninstall(position);
                    }
                })
                .setNeutralButton(R.string.dialog_cancel, null)
                .setNegativeButton(R.string.dialog_delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String sourcePath = apps.get(position).getSourcePath();
                        File archive;
                        // For a path on the SD card where hasSdCardFile holds, deletion goes
                        // through findDocumentFile. If restoreSdUri fails, the permission dialog
                        // is shown and the method returns before removing the row. Every other
                        // path is deleted with File.delete.
                        if (ExternalStorage.getInstance(fragment.getActivity().getApplicationContext()).isOnSdCard(sourcePath)) {
                            if (ExternalStorage.getInstance(fragment.getActivity().getApplicationContext()).hasSdCardFile()) {
                                if (!ExternalStorage.getInstance(fragment.getActivity().getApplicationContext()).restoreSdUri()) {
                                    ExternalStorage.getInstance(fragment.getActivity().getApplicationContext()).showPermissionDialog((AppCompatActivity) fragment.getActivity());
                                    return;
                                } else {
                                    ExternalStorage.getInstance(fragment.getActivity().getApplicationContext()).findDocumentFile(fragment.getActivity().getApplicationContext(), sourcePath).delete();
                                }
                            } else {
                                archive = new File(sourcePath);
                                archive.delete();
                            }
                        } else {
                            archive = new File(sourcePath);
                            archive.delete();
                        }
                        // The row is removed whatever the delete call returned.
                        removeApp(position);
                    }
                });

        builder.create().show();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return apps == null ? 0 : apps.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the item's hashCode, so it follows the ApkInfo object rather than its
        // position.
        return apps.get(position).hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AppViewHolder) {
            AppViewHolder viewHolder = (AppViewHolder) holder;
            viewHolder.primaryText.setText(apps.get(position).getLabel());
            // The secondary line is the size label, two spaces, then the localized version prefix
            // and the version code.
            viewHolder.secondaryText.setText(apps.get(position).getSizeLabel() + "  " + fragment.getString(R.string.list_apk_ver) + apps.get(position).getVersionCode());
            // The button text matches the action installOrUninstall will take for this item.
            viewHolder.actionButton.setText(apps.get(position).isInstalled() ? fragment.getString(R.string.dialog_uninstall) : fragment.getString(R.string.dialog_install));
            // The icon is loaded from the APK at the source path, with the package name passed
            // alongside.
            ImageLoader.getInstance(fragment.getActivity().getApplicationContext()).displayApkIcon(apps.get(position).getSourcePath(), apps.get(position).getPackageName(), viewHolder.iconView);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppViewHolder(inflater.inflate(R.layout.layout_list_item_app, parent, false), this);
    }
}
