/*
 * Drives the manifest package-change receiver with added and removed broadcasts and checks what
 * follows. That covers the stored app rows, the local install and remove broadcasts the list
 * screens listen for, and a notification offering to move a new app to the SD card. A local
 * receiver registered in setup records each relayed action with its package, so the tests compare
 * that log with what they expect. Other tests open the backup, move and uninstall lists to check
 * that they pick up a new app or keep an updated one. The app's own package, system apps and an
 * intent without a package must get no offer.
 */
package com.gn.codebase.appmanager;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.gn.apkmanager.TestHost;
import com.gn.apkmanager.activity.MainActivity;
import com.gn.clean.codebase.image.AppInfoSyncer;
import com.gn.codebase.appmanager.activity.AppUninstallActivity;
import com.gn.codebase.appmanager.activity.ContainerActivity;
import com.gn.codebase.appmanager.receiver.ReceiverAppMangerAppChange;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * SdCardApp is used so that moving to the card is on offer, and the tall screen lets all rows be
 * laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestHost.SdCardApp.class, qualifiers = "h1200dp")
public class PackageChangeTest {

    /**
     * Log of relayed local broadcasts, one "action package" string each.
     */
    private final List<String> local = new ArrayList<>();
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        TestHost.resetSingletons();
        notifications = (NotificationManager) TestHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        IntentFilter filter = new IntentFilter("com.gn.apkmanager.install");
        filter.addAction("com.gn.apkmanager.remove");
        // One receiver handles both local actions and appends the action and package name to the
        // log.
        LocalBroadcastManager.getInstance(TestHost.app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                local.add(intent.getAction() + " " + intent.getStringExtra("com.gn.apkmanager.package"));
            }
        }, filter);
    }

    private void packageEvent(String action, String packageName) throws Exception {
        // Exactly one manifest receiver must accept each package intent; the looper is then idled
        // so its posted work runs.
        assertEquals(1, TestHost.deliverToManifestReceivers(new Intent(action, Uri.parse("package:" + packageName))));
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void installAddsTheRowTellsTheListsAndOffersTheMove() throws Exception {
        TestHost.install("com.example.fresh", "Fresh", 1, false);
        packageEvent(Intent.ACTION_PACKAGE_ADDED, "com.example.fresh");
        // The local broadcast comes after background work, so the test polls for it.
        TestHost.waitUntil(() -> !local.isEmpty());

        // The stored rows hold just the new package.
        assertEquals(Collections.singletonList("com.example.fresh"), TestHost.storedPackages());
        assertEquals(Collections.singletonList("com.gn.apkmanager.install com.example.fresh"), local);
        Notification offer = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Fresh can be moved to the SD card", shadowOf(offer).getContentText());
        // The offer opens a back stack with MainActivity under the move screen (fragment 2), so
        // Back from the move screen lands on the overview.
        List<Intent> stack = Arrays.asList(shadowOf(offer.contentIntent).getSavedIntents());
        assertEquals(MainActivity.class.getName(), stack.get(0).getComponent().getClassName());
        assertEquals(ContainerActivity.class.getName(), stack.get(1).getComponent().getClassName());
        assertEquals(2, stack.get(1).getIntExtra("EXTRA_KEY_FRAGMENT", -1));
    }

    @Test
    public void removalDeletesTheRowAndTellsTheLists() throws Exception {
        // Stored directly, with no installed package behind it.
        TestHost.insertApp("com.example.old", "Old", 0, 10, 1);
        packageEvent(Intent.ACTION_PACKAGE_REMOVED, "com.example.old");
        assertEquals(Collections.emptyList(), TestHost.storedPackages());
        assertEquals(Collections.singletonList("com.gn.apkmanager.remove com.example.old"), local);
    }

    private RecyclerView openList(int fragment) {
        Intent intent = new Intent(TestHost.app(), ContainerActivity.class).putExtra("EXTRA_KEY_FRAGMENT", fragment);
        return (RecyclerView) Robolectric.buildActivity(ContainerActivity.class, intent).setup().get().findViewById(android.R.id.list);
    }

    private RecyclerView openUninstaller() {
        AppUninstallActivity activity = Robolectric.buildActivity(AppUninstallActivity.class).setup().get();
        return (RecyclerView) ((ViewGroup) activity.findViewById(R.id.container)).getChildAt(0);
    }

    @Test
    public void installShowsTheNewRowOnTheOpenListScreens() throws Exception {
        TestHost.install("com.example.alpha", "Alpha", 1, false);
        new AppInfoSyncer(TestHost.app()).start();
        shadowOf(TestHost.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        final RecyclerView backup = openList(0);
        final RecyclerView move = openList(2);
        RecyclerView uninstall = openUninstaller();
        // Waits for the backup and move lists to show Alpha; the uninstaller is only checked after
        // the new install.
        TestHost.waitUntil(() -> backup.getChildCount() == 1 && move.getChildCount() == 1);

        TestHost.install("com.example.fresh", "Fresh", 1, false);
        packageEvent(Intent.ACTION_PACKAGE_ADDED, "com.example.fresh");
        // Every open screen must come to show Fresh; each is polled because the updates arrive
        // asynchronously.
        for (RecyclerView list : new RecyclerView[]{backup, move, uninstall}) {
            TestHost.waitUntil(() -> TestHost.rowTexts(list, R.id.list_item_primary_app).contains("Fresh"));
        }
        for (RecyclerView list : new RecyclerView[]{backup, move}) {
            assertEquals(Arrays.asList("Alpha", "Fresh"), TestHost.rowTexts(list, R.id.list_item_primary_app));
            // New rows get the size placeholder, and Fresh sits second after Alpha.
            assertEquals("Calculating size…", TestHost.rowTexts(list, R.id.list_item_secondary_app).get(1));
        }
    }

    @Test
    public void anUpdateLeavesTheAppInTheUninstaller() throws Exception {
        TestHost.install("com.example.alpha", "Alpha", 1, false);
        new AppInfoSyncer(TestHost.app()).start();
        RecyclerView uninstall = openUninstaller();

        TestHost.install("com.example.alpha", "Alpha", 2, false);
        // An update arrives as a removal followed by an addition, both flagged as replacing.
        for (String action : new String[]{Intent.ACTION_PACKAGE_REMOVED, Intent.ACTION_PACKAGE_ADDED}) {
            TestHost.deliverToManifestReceivers(new Intent(action, Uri.parse("package:com.example.alpha"))
                    .putExtra(Intent.EXTRA_REPLACING, true));
        }
        // Both local broadcasts must be relayed before the list is checked.
        TestHost.waitUntil(() -> local.size() == 2);
        shadowOf(getMainLooper()).idle();
        // Alpha is listed once: not dropped by the removal half and not added twice.
        assertEquals(Collections.singletonList("Alpha"), TestHost.rowTexts(uninstall, R.id.list_item_primary_app));
    }

    @Test
    public void ownPackageSystemAppsAndBroadcastsWithoutPackageGetNoOffer() throws Exception {
        // An intent with no package data is handed straight to the receiver.
        new ReceiverAppMangerAppChange().onReceive(TestHost.app(), new Intent(Intent.ACTION_PACKAGE_ADDED));
        packageEvent(Intent.ACTION_PACKAGE_ADDED, TestHost.app().getPackageName());
        TestHost.install("com.example.sys", "Sys", 1, true);
        packageEvent(Intent.ACTION_PACKAGE_ADDED, "com.example.sys");
        // Waiting for the system app's row to be stored ensures its event was handled before
        // notifications are counted.
        TestHost.waitUntil(() -> TestHost.storedPackages().contains("com.example.sys"));
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }
}
