/*
 * Lists apps that can be backed up, lets the user tick them, and hands the ticked ones to a backup
 * progress dialog. Loading starts only once permission to read external storage is held.
 * BackupListTask then queries the app content provider off the main thread and builds the adapter.
 * It also scans the MyAppBackup folder for APKs whose version code matches the installed app and
 * passes those packages to the adapter as excluded. onDone, updateBackupButton and
 * onBackupFinished keep the adapter, the select-all box and the backup button in step. Local
 * broadcast receivers, registered in onCreate and removed in onDestroy, add or remove rows on
 * install and uninstall and re-sort the list when sizes arrive.
 */
package com.gn.codebase.appmanager.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.gn.clean.codebase.database.AppInfo;
import com.gn.codebase.appmanager.R;
import com.gn.codebase.appmanager.adapter.BackupListAdapter;
import com.gn.codebase.appmanager.sort.SortComparators;
import com.gn.codebase.core.AdManager;
import com.gn.codebase.core.ServiceLocator;
import com.gn.codebase.customview.ProgressWheel;
import android.support.v7.widget.DividerItemDecoration;
import com.gn.codebase.promotion.Callback;
import com.gn.codebase.promotion.animator.AnimatorSwitcher;
import com.gn.codebase.promotion.animator.FadeItemAnimator;
import com.gn.codebase.util.ExternalStorage;
import com.gn.codebase.util.FileSizeFormatter;
import com.gn.codebase.util.PermissionHelper;
import com.gn.codebase.util.ThemeDrawables;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class AppBackupFragment extends Fragment implements Callback, BackupProgressDialog.OnBackupListener {

    private RecyclerView recyclerView;
    private LinearLayout listContainer;
    private ProgressWheel progressWheel;
    private CheckBox selectAllBox;
    private Button backupButton;
    /**
     * Held so onDestroy can cancel a load still running; replaced each time a load starts, from
     * onActivityCreated or after the permission is granted.
     */
    private BackupListTask loadTask;
    // Made on the load task's thread and read on the main thread; null until the list is loaded.
    private volatile BackupListAdapter backupAdapter;
    /**
     * Rationale dialog shown after a denied request; kept so onDestroy can dismiss it if it is
     * still showing.
     */
    private AlertDialog permissionDialog;
    private DialogFragment progressDialog;
    /**
     * Created only when the GG preference is true and stays null otherwise, so the destroy, pause
     * and resume calls on it are each null-guarded.
     */
    private AdView adView;
    public static AppBackupFragment newInstance(){
        return new AppBackupFragment();
    }


    /**
     * Appends the checked count to the backup label: 3 ticked rows give the label followed by "
     * 3", while 0 leaves the bare label. Needs the adapter to exist.
     */
    private void updateBackupButton() {
        int checkedCount = backupAdapter.getCheckedCount();
        backupButton.setText(getString(R.string.backup) +( checkedCount > 0 ? " "+checkedCount : ""));
    }

    /**
     * Re-syncs the select-all box with the adapter's all-checked state and refreshes the button
     * count; the adapter receives this fragment as its Callback when it is built in
     * loadBackupList.
     */
    @Override
    public void onDone() {
        selectAllBox.setChecked(backupAdapter.isAllChecked());
        updateBackupButton();
    }

    @Override
    public void onBackupFinished(boolean showAd,ArrayList<String> backedPackages) {
        if(backedPackages.size()>0) {
            Toast.makeText(getActivity(), String.format(getString(R.string.backup_success), "MyAppBackup"), Toast.LENGTH_LONG).show();
            backupAdapter.setExcludedPackages(backedPackages);
            backupAdapter.selectAllItems(false);
            selectAllBox.setChecked(false);
            updateBackupButton();
        }


    }

    /**
     * doInBackground runs on a worker thread, the other hooks on the main thread. A cancel leads
     * to onCancelled instead of onPostExecute, whether it comes from loadBackupList on an empty
     * app list or from onDestroy.
     */
    private class BackupListTask extends AsyncTask<Void,Void,ArrayList<String>> {

        @Override
        protected void onCancelled() {
            // A cancel from onDestroy finds the fragment gone and shows nothing.
            if (isAdded()) Snackbar.make(recyclerView, R.string.no_app_can_backup, Snackbar.LENGTH_SHORT).setAction(null, null).show();
        }

        @Override
        protected void onPostExecute(ArrayList<String> appPackageList) {
            showBackupList(appPackageList);

        }

        @Override
        protected ArrayList<String> doInBackground(Void... params) {
            return loadBackupList(params);
        }

        @Override   /*Shows the progress wheel while loading*/
        protected void onPreExecute() {
            progressWheel.setVisibility(View.VISIBLE);
            listContainer.setVisibility(View.GONE);
        }


        /*************************************************
         * Loads the app list and checks existing backups
         *
         * @return packages whose backup matches the installed version
         */

        protected ArrayList<String> loadBackupList(Void... params){
            // Returns at once if the task was cancelled before work began.
            if(isCancelled()) return null;
            String[] projections={"_id", "package",
                    "ver_name", "app_name", "app_size"
            };

            // With the show-system-apps preference off (its default), only rows with app_type 0
            // are listed; with it on, the null selection returns every row.
            String selection=ServiceLocator.instance.getPreferenceStore().getBoolean(getString(R.string.pref_key_backup_show_system_app),false)?null: "app_type=0";

            // Rows arrive sorted by app name ignoring case, so the list's first order is
            // alphabetical. The provider URI is read from the key-value store.
            Cursor cursor= getActivity().getContentResolver().query(Uri.parse(ServiceLocator.instance.getKeyValueStore().getString("CONTENT_URI_KEY_APP")),projections,selection,null, "app_name COLLATE NOCASE ASC");
            ArrayList<AppInfo> appPackages=new ArrayList<>();
            appPackages.clear();

            for (cursor.moveToFirst();!cursor.isAfterLast();cursor.moveToNext()){
                AppInfo appInfo=new AppInfo();
                appInfo.setPackageName(cursor.getString(cursor.getColumnIndex("package")));
                appInfo.setVersionName(cursor.getString(cursor.getColumnIndex("ver_name")));
                appInfo.setAppName(cursor.getString(cursor.getColumnIndex("app_name")));
                appInfo.setAppSize(cursor.getLong(cursor.getColumnIndex("app_size")));
                // A negative stored size means the size is not known yet and shows as an empty
                // string; sizeReceiver fills it in later.
                appInfo.setFormattedSize(appInfo.getAppSize()<0?"":FileSizeFormatter.formatSize(appInfo.getAppSize()));
                appPackages.add(appInfo);
            }
            cursor.close();
            // With no apps at all the task cancels itself, so onCancelled shows the no-app
            // snackbar instead of a list.
            if(appPackages.size() == 0){
                cancel(true);
                return null;
            }

            // Fill the application list
            backupAdapter = new BackupListAdapter(getActivity(), appPackages,AppBackupFragment.this);

            // Read backups list
            File dir=new File (ExternalStorage.getInstance(getActivity().getApplicationContext()).getStorageRoot()
                    +File.separator+"MyAppBackup");


            // A null result means no exclusions. This covers a missing backup folder as well as a
            // folder with no APK files.
            ArrayList<String> backupApkPaths;
            if(dir.exists()) {
                backupApkPaths=ExternalStorage.getInstance(getActivity().getApplicationContext()).listApkFiles(dir);
                if(backupApkPaths.size() == 0) return null;

                ArrayList<String> backupApkPackages=new ArrayList<>();


                PackageManager pm;
                PackageInfo pi;
                pm = getActivity().getPackageManager();
                for(String backupApkPath: backupApkPaths){
                    if(isCancelled()) return null;
                    // Reads the package name and version code from the APK file itself; a file it
                    // cannot parse yields null and is skipped.
                    pi=pm.getPackageArchiveInfo(backupApkPath, 0);
                    if(pi!=null){
                        try {
                            PackageInfo installedPackageInfo=pm.getPackageInfo(pi.packageName,0);
                            // Only an exact version match counts as backed up. A saved APK with
                            // versionCode 12 against an installed versionCode 13 leaves the app
                            // selectable.
                            if(installedPackageInfo.versionCode == pi.versionCode) {
                                backupApkPackages.add(pi.packageName);
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            // A backup of an app that is no longer installed ends up here and is
                            // left out of the exclusions.
                            e.printStackTrace();
                        }
                    }
                }
                return backupApkPackages;
            }
            return null;
        }



        /*************************************************
         * Show backup list
         *
         * @param backupPackages - packages already backed up, or null
         */

        protected void showBackupList(ArrayList<String> backupPackages){
            // Swaps the spinner for the list and resets select-all before the adapter is attached.
            progressWheel.setVisibility(View.GONE);
            listContainer.setVisibility(View.VISIBLE);
            selectAllBox.setVisibility(View.VISIBLE);
            selectAllBox.setChecked(false);
            // Null, meaning no folder, no APKs or no matches, leaves the adapter without
            // exclusions.
            if(backupPackages!=null)
                backupAdapter.setExcludedPackages(backupPackages);

            // Attaches the adapter in a later main-thread message rather than inside
            // onPostExecute. The banner goes into the list's parent view.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.setAdapter(backupAdapter);
                    backupAdapter.notifyDataSetChanged();

                    if(ServiceLocator.instance.getPreferenceStore().getBoolean("GG",true)) {
                        adView =AdManager.getInstance(getActivity()).createBannerAd(((ViewGroup) recyclerView.getParent()), "KEY_APP_MANAGER_B");
                        if (adView == null) {
                            getActivity().finish();
                        }
                    }
                }
            });


        }

    }




    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list is loaded only with read access to external storage, because the backup folder
        // is scanned there.
        if(PermissionHelper.hasPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)){
            loadTask=new BackupListTask();
            loadTask.execute();
        }
        else {
            // Request code 101 is matched in onRequestPermissionsResult, which starts the load on
            // a grant.
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},101);
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Both actions share installReceiver, which tells them apart by action string. Registering
        // here pairs with unregistering in onDestroy, so the receivers outlive view recreation.
        IntentFilter filter = new IntentFilter("com.gn.apkmanager.install");
        filter.addAction("com.gn.apkmanager.remove");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(installReceiver, filter);

        IntentFilter size_filter = new IntentFilter("APP_SIZE_ACTION");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(sizeReceiver,
                size_filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View mContentView= inflater.inflate(R.layout.fragment_app_backup,container,false);




        ///////////////////////////////
        // Setup layout resources
        listContainer=mContentView.findViewById(R.id.backup_list);
        progressWheel=mContentView.findViewById(R.id.progress_wheel);

        recyclerView=mContentView.findViewById(android.R.id.list);
        recyclerView.setLayoutManager( new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);

        // Rows fade in over 500 ms, vanish at once and move over 300 ms; the first install or
        // removal broadcast replaces this animator.
        recyclerView.setItemAnimator(new FadeItemAnimator());
        recyclerView.getItemAnimator().setAddDuration(500);
        recyclerView.getItemAnimator().setRemoveDuration(0);
        recyclerView.getItemAnimator().setMoveDuration(300);

        // Divider
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

        selectAllBox=mContentView.findViewById(R.id.select_all);
        selectAllBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectAllItems returns how many rows ended up checked. When that is 0, for
                // example because every row is excluded, the box is unticked again so it does not
                // claim a selection.
                int numChecked=backupAdapter.selectAllItems(((CheckBox) v).isChecked());
                if (numChecked == 0) {
                    selectAllBox.setChecked(false);
                }
                updateBackupButton();
            }
        });

        backupButton=mContentView.findViewById(R.id.backup);
        backupButton.setBackground(ThemeDrawables.getButtonBackground(getActivity()));
        backupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before the load has built the adapter, a tap counts as zero selected and only
                // shows the snackbar.
                int count=backupAdapter ==null?0: backupAdapter.getCheckedCount();
                if(count == 0) {
                    Snackbar.make(recyclerView, R.string.no_app_selected,Snackbar.LENGTH_SHORT).setAction(null,null).show();
                    return;
                }
                progressDialog=new BackupProgressDialog(backupAdapter.getCheckedItems());
                // Sets this fragment as the dialog's target, which the dialog can reach through
                // getTargetFragment.
                progressDialog.setTargetFragment(AppBackupFragment.this,0);
                progressDialog.show(getFragmentManager(),"backupdialog");
            }
        });

        return mContentView;
    }

    @Override
    public void onDestroy() {
        if(adView != null) {
            adView.destroy();
        }

        // Cancelling with interrupt lets loadBackupList stop at its next isCancelled check;
        // onCancelled then finds the fragment detached and shows nothing.
        if(loadTask!=null)
            loadTask.cancel(true);

        if(permissionDialog!=null && permissionDialog.isShowing()){
            permissionDialog.dismiss();
            permissionDialog=null;
        }
        // Mirrors the registration in onCreate, so no receiver keeps a reference to this fragment
        // after it is destroyed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(installReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(sizeReceiver);

        super.onDestroy();
    }

    @Override
    public void onPause() {
        if(adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        // An empty result array, as for an interrupted request, is ignored and nothing loads.
        if (grantResults == null || grantResults.length == 0) {
            return;
        }

        switch (requestCode) {
            case 101:
                // Only the first result is read, since request 101 asks for a single permission.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadTask = new BackupListTask();
                    loadTask.execute();
                } else {
                    // On denial the list stays hidden and a rationale dialog explains why backup
                    // needs storage access.
                    permissionDialog = PermissionHelper.showRationaleDialog(this, Manifest.permission.READ_EXTERNAL_STORAGE,
                            101, getString(R.string.permission_explanation_external_storage_back_up));
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(adView !=null) {
            adView.resume();
        }
    }
    /***
     Broadcast receiver monitors package installation and removal
     add and remove apk from the list.
     ***/
    private BroadcastReceiver installReceiver= new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            /**
             * synchronize our flat and changing app list with apk data in the database.
             */
            // Before the list is loaded there is nothing to change; the load reads the database.
            if (backupAdapter == null) return;
            // Swaps the fade animator out once, on the first broadcast; later broadcasts find the
            // replacement and skip this.
            if(recyclerView.getItemAnimator() instanceof FadeItemAnimator) {
                recyclerView.setItemAnimator(new AnimatorSwitcher());/** stop default animations */
            }
            String packageName = intent.getStringExtra("com.gn.apkmanager.package");
            if (intent.getAction().equals("com.gn.apkmanager.install")) {
                String[] projections = {"_id", "package",
                        "app_name", "ver_name",
                        "app_size"

                };

                // Looks up only the changed package's row. Unlike the first load, it applies no
                // app_type selection and appends the row at the end rather than in name order.
                Cursor cursor = getActivity().getContentResolver().query(Uri.parse(ServiceLocator.instance.getKeyValueStore().getString("CONTENT_URI_KEY_APP")), projections, "package=?", new String[]{packageName}, null, null);
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    AppInfo appInfo = new AppInfo();
                    appInfo.setPackageName(cursor.getString(cursor.getColumnIndex("package")));
                    appInfo.setAppName(cursor.getString(cursor.getColumnIndex("app_name")));
                    appInfo.setVersionName(cursor.getString(cursor.getColumnIndex("ver_name")));
                    appInfo.setAppSize(cursor.getLong(cursor.getColumnIndex("app_size")));
                    appInfo.setFormattedSize(appInfo.getAppSize()<0?"":FileSizeFormatter.formatSize(appInfo.getAppSize()));
                    backupAdapter.getItems().add(appInfo);
                    backupAdapter.notifyItemInserted(backupAdapter.getItems().size() - 1);
                    // A newly added row means the list is no longer fully checked, so the box is
                    // unticked.
                    selectAllBox.setChecked(false);
                }
                cursor.close();
            } else if (intent.getAction().equals("com.gn.apkmanager.remove")) {
                // The removal is matched by package name inside the adapter.
                backupAdapter.removeItem(packageName);
            }
        }
    };

    private BroadcastReceiver sizeReceiver= new BroadcastReceiver(){

        /** Receives app size updates and re-sorts the list.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as -1, and any size of 0 or less is ignored.
            long size = intent.getLongExtra("APP_SIZE_EXTRA", -1);
            String packageName = intent.getStringExtra("APP_PACKAGE_EXTRA");
            if (size > 0 && backupAdapter != null && backupAdapter.updateItemSize(packageName,size)) {
                // Re-sorts by name only when updateItemSize returns true, which skips needless
                // refreshes for unknown packages.
                Collections.sort(backupAdapter.getItems(), SortComparators.itemNameComparator());
                // Runs after the sort and before the refresh, so the adapter sees the new order
                // when it remaps its checked items.
                backupAdapter.remapCheckedItems();
                backupAdapter.notifyDataSetChanged();
            }
        }
    };


}
