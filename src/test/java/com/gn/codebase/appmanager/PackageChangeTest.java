package com.gn.codebase.appmanager;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import com.gn.apkmanager.TestHost;
import com.gn.apkmanager.activity.MainActivity;
import com.gn.codebase.appmanager.activity.ContainerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestHost.SdCardApp.class)
public class PackageChangeTest {

    private final List<String> local = new ArrayList<>();
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        TestHost.resetSingletons();
        notifications = (NotificationManager) TestHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        IntentFilter filter = new IntentFilter("com.gn.apkmanager.install");
        filter.addAction("com.gn.apkmanager.remove");
        LocalBroadcastManager.getInstance(TestHost.app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                local.add(intent.getAction() + " " + intent.getStringExtra("com.gn.apkmanager.package"));
            }
        }, filter);
    }

    private void packageEvent(String action, String packageName) throws Exception {
        assertEquals(1, TestHost.deliverToManifestReceivers(new Intent(action, Uri.parse("package:" + packageName))));
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void installAddsTheRowTellsTheListsAndOffersTheMove() throws Exception {
        TestHost.install("com.example.fresh", "Fresh", 1, false);
        packageEvent(Intent.ACTION_PACKAGE_ADDED, "com.example.fresh");
        TestHost.waitUntil(() -> !local.isEmpty());

        assertEquals(Collections.singletonList("com.example.fresh"), TestHost.storedPackages());
        assertEquals(Collections.singletonList("com.gn.apkmanager.install com.example.fresh"), local);
        Notification offer = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Fresh can be moved to the SD card", shadowOf(offer).getContentText());
        List<Intent> stack = Arrays.asList(shadowOf(offer.contentIntent).getSavedIntents());
        assertEquals(MainActivity.class.getName(), stack.get(0).getComponent().getClassName());
        assertEquals(ContainerActivity.class.getName(), stack.get(1).getComponent().getClassName());
        assertEquals(2, stack.get(1).getIntExtra("EXTRA_KEY_FRAGMENT", -1));
    }

    @Test
    public void removalDeletesTheRowAndTellsTheLists() throws Exception {
        TestHost.insertApp("com.example.old", "Old", 0, 10, 1);
        packageEvent(Intent.ACTION_PACKAGE_REMOVED, "com.example.old");
        assertEquals(Collections.emptyList(), TestHost.storedPackages());
        assertEquals(Collections.singletonList("com.gn.apkmanager.remove com.example.old"), local);
    }

    @Test
    public void ownPackageAndSystemAppsGetNoOffer() throws Exception {
        packageEvent(Intent.ACTION_PACKAGE_ADDED, TestHost.app().getPackageName());
        TestHost.install("com.example.sys", "Sys", 1, true);
        packageEvent(Intent.ACTION_PACKAGE_ADDED, "com.example.sys");
        TestHost.waitUntil(() -> TestHost.storedPackages().contains("com.example.sys"));
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }
}
