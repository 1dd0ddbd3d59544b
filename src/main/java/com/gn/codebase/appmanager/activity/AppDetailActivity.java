/*
 * Shows details for one installed package whose name arrives as an intent extra. onCreate checks
 * that the package is installed, binds the views and starts a background thread that runs
 * loadAppDetails. That method joins one row from the app content provider with PackageManager data
 * into name/value rows and posts them to the list adapter on the UI thread. If the stored size is
 * not known yet, a local broadcast receiver waits for it and passes it to the adapter; onDestroy
 * unregisters that receiver. The uninstall button and menu items hand the package to system
 * screens, the store or a share sheet, and onActivityResult closes the screen with RESULT_OK once
 * the package is gone or is a system app without the updated flag.
 */
package com.gn.codebase.appmanager.activity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gn.clean.codebase.database.AppInfo;
import com.gn.clean.codebase.image.AppInfoSyncer;
import com.gn.clean.codebase.image.ImageLoader;
import com.gn.codebase.appmanager.R;
import com.gn.codebase.appmanager.adapter.AppDetailAdapter;
import com.gn.codebase.core.ServiceLocator;
import android.support.v7.widget.DividerItemDecoration;
import com.gn.codebase.util.DateFormatter;
import com.gn.codebase.util.FileSizeFormatter;

import java.util.ArrayList;
import java.util.HashMap;

/*
This activity shows details about an installed package
 */

public class AppDetailActivity extends AppCompatActivity {
    /**
     * Set once in onCreate from the intent extra, then read by the loader thread, the size
     * receiver and every menu and uninstall action.
     */
    private String packageName;
    private TextView titleView;
    private ImageView iconView;
    private RecyclerView listView;
    private FloatingActionButton uninstallButton;
    /**
     * Stays null until the loader's UI runnable builds it, so the size receiver has to check it
     * before use.
     */
    private AppDetailAdapter adapter;

    /**
     * Returns the human-readable label for a permission, or null if the lookup or label load
     * throws for any reason, such as a permission the system does not know; callers skip null
     * labels.
     */
    private String getPermissionLabel(String permissionName, PackageManager packageManager) {
        try {
            return this.getPackageManager().getPermissionInfo(permissionName, 0)
                    .loadLabel(packageManager).toString();
        } catch (Exception e) {
            return null;
        }
    }

    // retrieve info about app from db and build custom listview using adapter
    private void loadAppDetails() {
        // Runs on the background thread started in onCreate, so every view change except this icon
        // request is posted through runOnUiThread at the end.
        ImageLoader.getInstance(getApplicationContext()).displayImage(packageName, iconView);
        String[] projection = {"_id", "package", "app_name",
                "app_size", "last_update_time", "app_type",
                "install_location"};
        ContentResolver contentResolver = getContentResolver();
        // The provider URI is not fixed here; it is read from the shared key-value store under
        // CONTENT_URI_KEY_APP.
        Uri contentUri = Uri.parse(ServiceLocator.instance.getKeyValueStore().getString("CONTENT_URI_KEY_APP"));
        Cursor cursor = contentResolver.query(contentUri, projection, "package=?", new String[]{packageName}, null, null);
        // With no stored row for this package, the method returns before any view is touched,
        // leaving the title and list empty.
        if (cursor.getCount() == 0) {
            cursor.close();
            return;
        }
        cursor.moveToFirst();
        final AppInfo appInfo = new AppInfo();
        appInfo.setAppName(cursor.getString(cursor.getColumnIndex("app_name")));
        appInfo.setPackageName(cursor.getString(cursor.getColumnIndex("package")));
        appInfo.setAppSize(cursor.getLong(cursor.getColumnIndex("app_size")));
        // A size of zero or less means it has not been calculated yet, so a placeholder is shown
        // and sizeReceiver is registered to replace it when the size broadcast arrives.
        if (appInfo.getAppSize() <= 0) {
            IntentFilter ifilter = new IntentFilter("APP_SIZE_ACTION");
            LocalBroadcastManager.getInstance(AppDetailActivity.this).registerReceiver(sizeReceiver, ifilter); // wait for the size to be calculated
            appInfo.setFormattedSize(AppDetailActivity.this.getString(R.string.list_calculating_size));
        } else
            appInfo.setFormattedSize(FileSizeFormatter.formatSize(appInfo.getAppSize()));
        appInfo.setAppType(cursor.getInt(cursor.getColumnIndex("app_type")));
        appInfo.setLastUpdateTime(cursor.getLong(cursor.getColumnIndex("last_update_time")));
        appInfo.setFormattedInstallTime(DateFormatter.formatInstallTime(this, appInfo.getLastUpdateTime()));
        appInfo.setInstallLocation(cursor.getInt(cursor.getColumnIndex("install_location")));
        cursor.close();
        try {
            // read package manager to get app info
            PackageManager packageManager = getPackageManager();
            PackageInfo info = packageManager
                    .getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            // publicSourceDir is the path of the package's public APK, which is shown as the
            // install path row.
            String installPath = info.applicationInfo.publicSourceDir;
            String appPermissions = "";
            if (info.requestedPermissions != null) {
                // The first label starts the string and each later one is added after a comma and
                // newline. For example, labels A, B and C give "A,\nB,\nC", and a null label for B
                // gives "A,\nC".
                String permissionName = info.requestedPermissions[0],
                        label = getPermissionLabel(permissionName, packageManager);
                /** first permission */
                if (label != null)
                    appPermissions = label;
                for (int i = 1; i < info.requestedPermissions.length; ++i) {
                    permissionName = info.requestedPermissions[i];
                    label = getPermissionLabel(permissionName, packageManager);
                    if (label != null)
                        appPermissions += ",\n" + label;
                }
            }
            AppInfoSyncer syncer = new AppInfoSyncer(getApplicationContext());
            boolean isBootEnabled = syncer.hasBootReceiver(packageName);
            // Each component type comes from its own getPackageInfo call with a single flag, and
            // info is overwritten each time. The version code and name shown later therefore come
            // from the last call, the GET_CONFIGURATIONS one.
            info = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            String appActivities = "";
            // The activity, service, provider and feature lists use the same join as permissions.
            // Each list stays an empty string when the array is null or has no entries.
            if (info.activities != null && info.activities.length > 0) {
                appActivities = info.activities[0].name;
                for (int i = 1; i < info.activities.length; ++i)
                    appActivities += ",\n" + info.activities[i].name;
            }
            info = packageManager.getPackageInfo(packageName, PackageManager.GET_SERVICES);
            String appServices = "";
            if (info.services != null && info.services.length > 0) {
                appServices = info.services[0].name;
                for (int i = 1; i < info.services.length; ++i)
                    appServices += ",\n" + info.services[i].name;
            }
            info = packageManager.getPackageInfo(packageName, PackageManager.GET_PROVIDERS);
            String appProviders = "";
            if (info.providers != null && info.providers.length > 0) {
                appProviders = info.providers[0].name;
                for (int i = 1; i < info.providers.length; ++i)
                    appProviders += ",\n" + info.providers[i].name;
            }
            info = packageManager.getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);
            String appFeatures = "";
            if (info.reqFeatures != null && info.reqFeatures.length > 0) {
                appFeatures = info.reqFeatures[0].name;
                for (int i = 1; i < info.reqFeatures.length; ++i)
                    appFeatures += ",\n" + info.reqFeatures[i].name;
            }
            // keys and strings are parallel arrays of 16 entries each, paired by index below. A
            // row added to one must be added at the same position in the other. A "header" key
            // marks a section heading whose text is the matching strings entry.
            String[] keys = new String[]{"header",
                    getString(R.string.app_detail_package_name),
                    getString(R.string.app_detail_version_code),
                    getString(R.string.app_detail_version_name),
                    getString(R.string.app_detail_size),
                    getString(R.string.app_detail_app_type),
                    getString(R.string.app_detail_autoboot),
                    getString(R.string.app_detail_install_time),
                    getString(R.string.app_detail_install_location),
                    getString(R.string.app_detail_install_path),
                    "header",
                    getString(R.string.app_detail_app_permissions),
                    getString(R.string.app_detail_app_activities),
                    getString(R.string.app_detail_app_services),
                    getString(R.string.app_detail_app_providers),
                    getString(R.string.app_detail_app_features)};
            String[] strings = new String[]{
                    getString(R.string.app_detail_header_basic),
                    appInfo.getPackageName(),
                    info.versionCode + "",
                    info.versionName,
                    appInfo.getFormattedSize(),
                    (appInfo.getAppType() == 0 ? getString(R.string.list_header_user_apps)
                            : getString(R.string.list_header_system_apps)),
                    (isBootEnabled ? getString(R.string.app_detail_app_features_yes) : getString(R.string.app_detail_app_features_no)),
                    appInfo.getFormattedInstallTime(),
                    (appInfo.getInstallLocation() == 0 || appInfo.getInstallLocation() == 1 ? getString(R.string.list_header_phone_storage) : getString(R.string.list_header_sd_storage)),
                    installPath,
                    getString(R.string.app_detail_header_advance),
                    appPermissions, appActivities, appServices, appProviders, appFeatures};
            // Each row is a map with a "name" key and a "value" key, the form the rows are handed
            // to AppDetailAdapter in.
            ArrayList<HashMap<String, String>> results = new ArrayList<>();
            for (int i = 0; i < keys.length; ++i) {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("name", keys[i]);
                hashMap.put("value", strings[i]);
                results.add(hashMap);
            }
            // Copied into a final local so the anonymous Runnable can capture it.
            final ArrayList<HashMap<String, String>> rows = results;
            // View changes must happen on the UI thread, and this method runs on a worker thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    titleView.setText(appInfo.getAppName());
                    adapter = new AppDetailAdapter(AppDetailActivity.this, rows);
                    listView.setAdapter(adapter);
                }
            });
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
        }
    }

    /**
     * Registered only when the stored size is unknown. It reacts only to a positive size for this
     * activity's package, then unregisters itself so later broadcasts are ignored.
     */
    private BroadcastReceiver sizeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing size extra defaults to -1, which fails the size > 0 check.
            long received_size = intent.getLongExtra("APP_SIZE_EXTRA", -1);
            String received_package = intent.getStringExtra("APP_PACKAGE_EXTRA");
            if (received_size > 0 && packageName != null && packageName.equals(received_package)) {
                LocalBroadcastManager.getInstance(AppDetailActivity.this).unregisterReceiver(sizeReceiver); // stop this receiver
                // If the broadcast arrives before the loader has posted the adapter, the receiver
                // is already unregistered and this size is not shown.
                if (adapter != null) { // update list
                    adapter.setPrimaryValue(FileSizeFormatter.formatSize(received_size));
                }
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Above KITKAT_WATCH (API 21 and later) the activity finishes through its shared-element
        // transition; older versions finish with an explicit slide-out animation.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH)
            supportFinishAfterTransition();
        else {
            finish();
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checks every returned result, whatever the request code, to see whether the package
        // still exists.
        try {
            PackageInfo packageInfo = this.getPackageManager()
                    .getPackageInfo(packageName, 0);
            // The screen closes when the package is a system app that does not carry the
            // updated-system-app flag.
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                    && (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0) {
                setResult(RESULT_OK);
                finish();
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The package no longer exists, so the uninstall went through; RESULT_OK tells the
            // caller and the screen closes.
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        packageName = getIntent().getStringExtra("EXTRA_KEY_PACKAGE_ID");
        // The installed check runs before the layout is inflated. An uninstalled package shows a
        // toast and returns right away, so no views are bound and no loader thread starts.
        try {
            getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(this, R.string.app_is_not_installed, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setContentView(R.layout.activity_app_detail);
        setSupportActionBar(findViewById(R.id.toolbar));
        iconView = findViewById(R.id.app_icon);
        titleView = findViewById(R.id.app_title);
        listView = findViewById(android.R.id.list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // The floating button asks the system to uninstall the package by sending ACTION_DELETE
        // with a package: URI. onActivityResult handles the outcome, and any launch failure is
        // only printed.
        uninstallButton = findViewById(R.id.uninstall_fab);
        uninstallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Uri packageUri = Uri.parse("package:" + packageName);
                    Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
                    startActivityForResult(uninstallIntent, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The database query and the PackageManager calls run off the UI thread. The views are
        // bound above first, because loadAppDetails uses them.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadAppDetails();
            }
        }).start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_app_detail, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // The receiver is only registered when the size was unknown and unregisters itself after a
        // match, so unregistering here is wrapped to ignore any failure.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(sizeReceiver);
        } catch (Exception e) {
        }
        super.onDestroy();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_launch) {
            // Returns null for packages with no launchable activity; in that case the item does
            // nothing but is still consumed.
            Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent != null)
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                }
            return true;
        }
        if (id == R.id.menu_app_settings) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName));
            startActivity(intent);
            return true;
        }
        if (id == R.id.menu_store) {
            Intent intent;
            // Tries a market: URI first and falls back to the web store page when no app handles
            // it; if neither resolves, nothing happens.
            try {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
                try {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                }
            }
            return true;
        }
        if (id == R.id.menu_share) {
            // Shares the web store link for the package as plain text through the system chooser
            // flow.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=" + packageName);
            intent.setType("text/plain");
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
