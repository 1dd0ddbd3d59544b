/*
 * Tests the move-to-SD screen, fragment 2 of ContainerActivity, under TestHost.SdCardApp. Rows are
 * grouped under phone and SD card headers by where the package manager now says each app lives,
 * and a stale stored install location is expected to be corrected. Each row's button opens the
 * system app details page, and a local remove broadcast drops that app's row. Setup syncs three
 * apps, then moves Gamma to the card without syncing again.
 */
package com.gn.codebase.appmanager;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;

import com.gn.apkmanager.TestHost;
import com.gn.clean.codebase.image.AppInfoSyncer;
import com.gn.codebase.appmanager.activity.ContainerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tall screen lets all rows be laid out as children for getChildAt.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestHost.SdCardApp.class, qualifiers = "h1200dp")
public class MoveTest {

    private ContainerActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        TestHost.resetSingletons();
        TestHost.install("com.example.alpha", "Alpha", 1, false);
        TestHost.install("com.example.beta", "Beta", 1, false);
        PackageInfo gamma = TestHost.install("com.example.gamma", "Gamma", 1, false);
        new AppInfoSyncer(TestHost.app()).start();
        // Gamma has since moved to the card: the stored location is stale.
        gamma.applicationInfo.flags |= ApplicationInfo.FLAG_EXTERNAL_STORAGE;
        // Reinstalling the changed info updates only the package manager; the stored row keeps the
        // old location.
        shadowOf(TestHost.app().getPackageManager()).installPackage(gamma);

        Intent intent = new Intent(TestHost.app(), ContainerActivity.class).putExtra("EXTRA_KEY_FRAGMENT", 2);
        activity = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
        list = (RecyclerView) activity.findViewById(android.R.id.list);
        // Gives the list 100 ms of main looper time to load its rows.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private String header(int position) {
        return TestHost.headerText(list, position);
    }

    @Test
    public void movableAppsSitUnderTheirStorageAndOpenTheirSettings() {
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), TestHost.rowTexts(list, R.id.list_item_primary_app));
        // Button text follows the current location: the two phone apps offer "Move to SD", while
        // Gamma on the card offers "Move to phone".
        assertEquals(Arrays.asList("Move to SD", "Move to SD", "Move to phone"), TestHost.rowTexts(list, R.id.list_item_app_btn));
        assertEquals("Phone storage", header(0));
        // Only the first row of each section carries a header, so Beta's row has none.
        assertNull(header(1));
        assertEquals("SD card storage", header(2));
        Cursor cursor = activity.getContentResolver().query(TestHost.APP_URI, new String[]{"install_location"},
                "package=?", new String[]{"com.example.gamma"}, null);
        cursor.moveToFirst();
        // Gamma's stored install_location is expected to read 2 after the screen opens, although
        // the syncer stored it before the move to the card.
        assertEquals(2, cursor.getInt(0));
        cursor.close();

        // Row 1 is Beta; its button leads to that package's settings page rather than moving
        // anything itself.
        list.getChildAt(1).findViewById(R.id.list_item_app_btn).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.example.beta", settings.getDataString());
    }

    @Test
    public void removeBroadcastDropsTheRow() {
        LocalBroadcastManager.getInstance(activity).sendBroadcast(
                new Intent("com.gn.apkmanager.remove").putExtra("com.gn.apkmanager.package", "com.example.alpha"));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        // Beta moves up to the first row and so takes over the phone header.
        assertEquals(Arrays.asList("Beta", "Gamma"), TestHost.rowTexts(list, R.id.list_item_primary_app));
        assertEquals("Phone storage", header(0));
    }
}
