/*
 * Shows apps whose stored install location is positive, grouped under storage headers, and keeps
 * that stored location in line with where the package manager says each app now lives. Each
 * onResume reloads the list on the main thread. loadMovableApps reads the provider, asks
 * getStorageLocation about each package and writes back any changed location. It then sorts with
 * the group comparator, rebuilds the header decoration and hands the list to MoveListAdapter in a
 * posted runnable. Local broadcast receivers, registered in onCreate and removed in onDestroy, add
 * or remove single rows on install and uninstall and re-sort when app sizes arrive.
 */
package com.gn.codebase.appmanager.fragment;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.os.EnvironmentCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gn.clean.codebase.database.AppInfo;
import com.gn.codebase.appmanager.R;
import com.gn.codebase.appmanager.adapter.MoveListAdapter;
import com.gn.codebase.appmanager.adapter.StorageHeaderAdapter;
import com.gn.codebase.appmanager.sort.SortComparators;
import com.gn.codebase.core.AdManager;
import com.gn.codebase.core.ServiceLocator;
import com.gn.codebase.customview.ProgressWheel;
import com.gn.codebase.customview.decoration.ItemDecorationHeader;
import com.gn.codebase.customview.header.DecorationPosition;
import com.gn.codebase.customview.header.ItemDecorationHelper;
import com.gn.codebase.promotion.animator.AnimatorSwitcher;
import com.gn.codebase.promotion.animator.FadeItemAnimator;
import com.gn.codebase.util.DateFormatter;
import com.gn.codebase.util.ExternalStorage;
import com.gn.codebase.util.FileSizeFormatter;
import com.gn.codebase.util.PermissionRequester;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class AppMoveFragment extends Fragment {


    private RecyclerView recyclerView;
    private ProgressWheel progressWheel;
    /**
     * Created empty in onCreateView; loadMovableApps replaces its list, and both receivers edit it
     * in place.
     */
    private MoveListAdapter appAdapter;
    /**
     * Header decoration from the last load; removed and rebuilt on each reload so the headers
     * match the new list.
     */
    private ItemDecorationHeader itemDecoration;
    private AdView adView;
    private static Handler mainHandler = new Handler();
    public static AppMoveFragment newInstance(){
        return new AppMoveFragment();
    }
    private BroadcastReceiver installReceiver= new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts can arrive while the fragment is detached; those are dropped, since the
            // query needs the activity.
            if(!(isAdded())) return;
            if(getActivity() == null) return;
            /**
             * synchronize our flat and changing app list with apk data in the database.
             */
            if(recyclerView.getItemAnimator() instanceof FadeItemAnimator){
                recyclerView.setItemAnimator(new AnimatorSwitcher());/** stop default animations */
            }
            String packageName = intent.getStringExtra("com.gn.apkmanager.package");
            if (intent.getAction().equals("com.gn.apkmanager.install")) {
                String[] projections = {"_id", "package",
                        "app_name", "app_size",
                        "install_time","app_type",
                        "install_location"
                };

                // The install_location>0 condition matches the one in loadMovableApps, so an app
                // without a positive stored location is not added here either.
                Cursor cursor = getActivity().getContentResolver().query(Uri.parse(ServiceLocator.instance.getKeyValueStore().getString("CONTENT_URI_KEY_APP")), projections, "package=? AND install_location>?", new String[]{packageName,"0"}, null, null);
                if(cursor!=null && cursor.getCount()>0) {
                    cursor.moveToFirst();
                    AppInfo appInfo = new AppInfo();
                    appInfo.setPackageName(cursor.getString(cursor.getColumnIndex("package")));
                    appInfo.setAppName(cursor.getString(cursor.getColumnIndex("app_name")));
                    appInfo.setAppType(cursor.getInt(cursor.getColumnIndex("app_type")));
                    appInfo.setAppSize(cursor.getLong(cursor.getColumnIndex("app_size")));
                    appInfo.setFormattedSize(appInfo.getAppSize()<0?"":FileSizeFormatter.formatSize(appInfo.getAppSize()));
                    appInfo.setInstallTime(cursor.getLong(cursor.getColumnIndex("install_time")));
                    appInfo.setFormattedInstallTime(DateFormatter.formatInstallTime(getActivity(), appInfo.getInstallTime()));
                    appInfo.setInstallLocation(cursor.getInt(cursor.getColumnIndex("install_location")));

                    // Unlike a reload, this neither re-checks the location against the package
                    // manager nor rebuilds the headers.
                    appAdapter.addApp(appInfo);
                }

                if(cursor!=null) {
                    cursor.close();
                }
            } else if (intent.getAction().equals("com.gn.apkmanager.remove")){
                appAdapter.removeAppByPackage(packageName);
            }
        }
    };

    private BroadcastReceiver sizeReceiver= new BroadcastReceiver(){

        /** Receives app size updates and re-sorts the list.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            long size = intent.getLongExtra("APP_SIZE_EXTRA", -1);
            String packageName = intent.getStringExtra("APP_PACKAGE_EXTRA");
            // Sizes of 0 or less, including the -1 default for a missing extra, are ignored; a
            // re-sort follows only when updateAppSize returns true.
            if (size > 0 && appAdapter.updateAppSize(packageName,size)) {
                // Sorts with groupComparator, the same order loadMovableApps uses, so rows stay
                // under their storage header.
                Collections.sort(appAdapter.getApps(), SortComparators.groupComparator());
                appAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter("com.gn.apkmanager.install");
        filter.addAction("com.gn.apkmanager.remove");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(installReceiver, filter);

        IntentFilter size_filter = new IntentFilter("APP_SIZE_ACTION");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(sizeReceiver,
                size_filter);

        PermissionRequester.request(getActivity(),1008);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView=inflater.inflate(R.layout.fragment_app_move,container,false);
        progressWheel= contentView.findViewById(R.id.progress_wheel);
        recyclerView=contentView.findViewById(android.R.id.list);
        recyclerView.setLayoutManager( new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        // Attached with no list so the view has an adapter before any data; onResume loads the
        // real list.
        appAdapter=new MoveListAdapter(this,null);
        recyclerView.setAdapter(appAdapter);

        // Rows fade in over 500 ms, vanish at once and move over 300 ms; a reload or an install
        // broadcast swaps this animator out.
        recyclerView.setItemAnimator(new FadeItemAnimator());
        recyclerView.getItemAnimator().setAddDuration(500);
        recyclerView.getItemAnimator().setRemoveDuration(0);
        recyclerView.getItemAnimator().setMoveDuration(300);


        // The banner goes into the list's parent view when the GG preference is true, which is its
        // default.
        if(ServiceLocator.instance.getPreferenceStore().getBoolean("GG",true)) {
            adView = AdManager.getInstance(getActivity()).createBannerAd(((ViewGroup) recyclerView.getParent()), "KEY_APP_MANAGER_B");
            if (adView == null) {
                getActivity().finish();
            }
        }
        return contentView;
    }

    @Override
    public void onDestroy() {
        mainHandler.removeCallbacksAndMessages(null);
        if(adView != null )
            adView.destroy();
        // Mirrors the registration in onCreate, so the receivers stop touching this fragment once
        // it is destroyed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(installReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(sizeReceiver);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if(adView != null)
            adView.pause();
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up apps the user moved in system settings while away.
        if(adView != null)
            adView.resume();
        /** Refresh the list of movable apps.
         */
        loadMovableApps();

    }

    /**
     * Returns 1 if the app is on internal storage, 2 if it is on external storage,
     * -1 if no SD card is mounted or the package is not found.
     */
    private int getStorageLocation(String packageName){
        int storageLocation;
        String sdcardPath = ExternalStorage.getInstance(getContext()).getSdCardPath();

        // The mount check runs first, so with no SD path or an unmounted card every package gets
        // -1, even an installed one.
        if(sdcardPath == null || !EnvironmentCompat.getStorageState(new File(sdcardPath)).equals(Environment.MEDIA_MOUNTED) )
            return -1;

        try {
            int flags= getContext().getPackageManager().getApplicationInfo(packageName, 0).flags;
            // Tests the external-storage bit in the application flags: set gives 2, clear gives 1.
            storageLocation = (flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == ApplicationInfo.FLAG_EXTERNAL_STORAGE
                    ?2:1;
        } catch (PackageManager.NameNotFoundException e) {
            storageLocation = -1;
        }
        return storageLocation;
    }

    private void loadMovableApps(){
        // Returns early when detached, because every step below needs the activity's resolver and
        // context.
        if(getActivity() == null) return;
        int storageLocation;
        ArrayList<AppInfo> appList=null;
        String[] projections = {"_id", "package",
                "app_name", "app_size",
                "install_time","app_type",
                "install_location"
        };

        // Only rows with a positive stored location are candidates; the stored value is then
        // checked against the live one below.
        Cursor cursor=getActivity().getContentResolver().query(Uri.parse(ServiceLocator.instance.getKeyValueStore().getString("CONTENT_URI_KEY_APP")),
                projections, "install_location>0",null,null);
        // A null or empty cursor leaves appList null, which leads to the no-movable-apps snackbar
        // below.
        if(cursor!=null && cursor.getCount() > 0) {
            appList = new ArrayList<>();
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                String appPackageName=cursor.getString(cursor.getColumnIndex("package"));
                int currentStorageLocation=cursor.getInt(cursor.getColumnIndex("install_location"));
                storageLocation=getStorageLocation(appPackageName);
                // Rows whose location cannot be read are skipped. With no card mounted every row
                // is skipped, leaving an empty but non-null list that still takes the path below.
                if(storageLocation == -1) continue;
                // Brings the provider in line with the device: a row stored as 1 whose app now
                // reports 2 is rewritten to 2 through the row URI built from its _id.
                if(currentStorageLocation != storageLocation) {
                    ContentValues values = new ContentValues();
                    values.put("install_location", storageLocation);
                    getContext().getContentResolver().update(Uri.parse(ServiceLocator.instance.getKeyValueStore().getString("CONTENT_URI_KEY_APP") +
                            "/" + cursor.getInt(cursor.getColumnIndex("_id"))), values, null, null);
                }
                AppInfo appInfo = new AppInfo();
                appInfo.setPackageName(appPackageName);
                appInfo.setAppName(cursor.getString(cursor.getColumnIndex("app_name")));
                appInfo.setAppSize(cursor.getLong(cursor.getColumnIndex("app_size")));
                appInfo.setFormattedSize(appInfo.getAppSize()<0?"":FileSizeFormatter.formatSize(appInfo.getAppSize()));
                appInfo.setAppType(cursor.getInt(cursor.getColumnIndex("app_type")));
                appInfo.setInstallTime(cursor.getLong(cursor.getColumnIndex("install_time")));
                appInfo.setFormattedInstallTime(DateFormatter.formatInstallTime(getActivity(),appInfo.getInstallTime()));
                // Uses the freshly read location rather than the stored one, so grouping matches
                // the device.
                appInfo.setInstallLocation(storageLocation);
                appList.add(appInfo);
            }
        }

        if(cursor!=null)
            cursor.close();


        progressWheel.setVisibility(View.GONE);
        if(appList == null) {
            Snackbar.make(recyclerView,R.string.list_apk_no_move,Snackbar.LENGTH_LONG).setAction(null,null).show();
            return;
        }

        // groupComparator orders rows for the storage headers built next.
        Collections.sort(appList, SortComparators.groupComparator());

        // Removes the previous load's decoration before adding a new one, so headers are not drawn
        // twice; the first call passes null.
        recyclerView.removeItemDecoration(itemDecoration);

        // The header helper works from the sorted list, so the sort above must come first.
        ItemDecorationHelper itemDecorationHelper=new ItemDecorationHelper(recyclerView,new StorageHeaderAdapter(getActivity(),appList),false);
        itemDecoration= new ItemDecorationHeader(getActivity(),itemDecorationHelper,false, DecorationPosition.UnderItems);
        itemDecoration.setAdapter(appAdapter);
        recyclerView.addItemDecoration(itemDecoration);

        final ArrayList<AppInfo> finalAppList = appList;
        // The adapter swap runs in a later main-thread message; the runnable holds a final copy of
        // the list.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // The fragment may detach before the message runs; then the list is left as it
                // was.
                if(!(isAdded())) return;
                // When the adapter already shows rows, the fade animator is replaced so a reload
                // does not animate every row again.
                if(appAdapter.getApps() != null && appAdapter.getApps().size() > 0 ){
                    if(recyclerView.getItemAnimator() instanceof FadeItemAnimator ){
                        recyclerView.setItemAnimator(new AnimatorSwitcher());/** stop default animations */
                    }
                }

                // Replaces the whole list and redraws, which matches the freshly built header
                // decoration.
                appAdapter.setApps(finalAppList);
                appAdapter.notifyDataSetChanged();
            }
        });
    }

}
