/*
 * Checks how app sizes depend on the usage-access app op. With access allowed, storage stats
 * registered for a package pass through AppInfoSyncer into the stored app row and the
 * uninstaller's list. Without it, MainActivity shows a dialog whose positive button opens the
 * usage-access settings. Each test first resets the TestHost singletons so that state from an
 * earlier test cannot carry over.
 */
package com.gn.codebase.appmanager;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Process;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.gn.apkmanager.TestHost;
import com.gn.apkmanager.activity.MainActivity;
import com.gn.clean.codebase.image.AppInfoSyncer;
import com.gn.codebase.appmanager.activity.AppUninstallActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.util.UUID;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppSizeTest {

    @Before
    public void setUp() throws Exception {
        TestHost.resetSingletons();
    }

    /**
     * Sets the usage-stats app op mode for this app's own uid and package; each test calls it
     * before any screen is built.
     */
    private void usageAccess(int mode) {
        AppOpsManager appOps = (AppOpsManager) TestHost.app().getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, TestHost.app().getApplicationInfo().uid,
                TestHost.app().getPackageName(), mode);
    }

    @Test
    public void withUsageAccessTheStorageStatsBecomeTheListedAndStoredSize() throws Exception {
        usageAccess(AppOpsManager.MODE_ALLOWED);
        StorageManager storage = (StorageManager) TestHost.app().getSystemService(Context.STORAGE_SERVICE);
        // The primary internal volume; its UUID is the key under which the stats below are
        // registered.
        StorageVolume volume = new StorageVolumeBuilder("internal", new File("/storage/emulated/0"),
                "Internal", Process.myUserHandle(), "mounted").setIsPrimary(true).build();
        shadowOf(storage).addStorageVolume(volume);
        // A removable card volume is added too, so more than one volume is present while the stats
        // sit only on the primary one.
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("card", new File("/storage/1234-ABCD"),
                "Card", Process.myUserHandle(), "mounted").setIsRemovable(true).setFsUuid("1234-ABCD").build());
        // Code 1000 + data 200 + cache 50 = 1250 bytes, which is what the stored app_size is
        // expected to equal.
        StorageStats stats = new StorageStats();
        stats.codeBytes = 1000;
        stats.dataBytes = 200;
        stats.cacheBytes = 50;
        StorageStatsManager statsManager = (StorageStatsManager) TestHost.app().getSystemService(Context.STORAGE_STATS_SERVICE);
        shadowOf(statsManager).addStorageStats(UUID.fromString(volume.getUuid()), "com.example.big", Process.myUserHandle(), stats);
        TestHost.install("com.example.big", "Big", 1, false);
        // Runs the sync so the package already has a stored row when the uninstaller opens.
        new AppInfoSyncer(TestHost.app()).start();

        AppUninstallActivity activity = Robolectric.buildActivity(AppUninstallActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) ((ViewGroup) activity.findViewById(R.id.container)).getChildAt(0);
        // The 1250 bytes appear in the row as "1.2 KB"; this polls because the size arrives after
        // the list is first drawn.
        TestHost.waitUntil(() -> "1.2 KB".equals(TestHost.rowTexts(list, R.id.list_item_secondary_app).get(0)));

        // The stored column keeps the raw byte total, not the rounded text shown in the row.
        Cursor cursor = activity.getContentResolver().query(TestHost.APP_URI, new String[]{"app_size"}, null, null, null);
        cursor.moveToFirst();
        assertEquals(1250, cursor.getLong(0));
        cursor.close();
    }

    @Test
    public void withoutUsageAccessMainAsksAndItsButtonOpensTheSettings() {
        usageAccess(AppOpsManager.MODE_IGNORED);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The dialog is expected to be up right after setup, with no looper idling.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(TestHost.texts(dialog.getWindow().getDecorView()).contains("App Manager needs usage access to read the size of each app."));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the click's posted work run before the started activity is read back.
        shadowOf(getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settings.intent.getAction());
        // Request code 1 is the code the activity is expected to use for this settings request.
        assertEquals(1, settings.requestCode);
    }
}
