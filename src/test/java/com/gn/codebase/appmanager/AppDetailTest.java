package com.gn.codebase.appmanager;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import com.gn.apkmanager.TestHost;
import com.gn.clean.codebase.image.AppInfoSyncer;
import com.gn.codebase.appmanager.activity.AppDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tall screen lays out all sixteen detail rows, which lets the text lookups below reach every
 * row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class AppDetailTest {

    @Before
    public void setUp() throws Exception {
        TestHost.resetSingletons();
    }

    /**
     * The adapter is waited for only when a list exists, because a package that isn't installed
     * closes the screen.
     */
    private AppDetailActivity open(String packageName) throws InterruptedException {
        Intent intent = new Intent(TestHost.app(), AppDetailActivity.class).putExtra("EXTRA_KEY_PACKAGE_ID", packageName);
        AppDetailActivity activity = Robolectric.buildActivity(AppDetailActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(android.R.id.list);
        if (list != null) {
            TestHost.waitUntil(() -> list.getAdapter() != null);
        }
        return activity;
    }

    @Test
    public void showsSixteenRowsOfARealPackageAndFinishesWhenUninstalled() throws Exception {
        // The returned PackageInfo is changed and then installed again, so the package manager
        // reports the camera permission and the main activity.
        PackageInfo info = TestHost.install("com.example.cam", "Cam", 4, false);
        info.requestedPermissions = new String[]{"android.permission.CAMERA"};
        ActivityInfo main = new ActivityInfo();
        main.name = "com.example.cam.MainActivity";
        main.packageName = info.packageName;
        main.applicationInfo = info.applicationInfo;
        info.activities = new ActivityInfo[]{main};
        shadowOf(TestHost.app().getPackageManager()).installPackage(info);
        PermissionInfo camera = new PermissionInfo();
        camera.name = "android.permission.CAMERA";
        camera.nonLocalizedLabel = "take pictures";
        // With a permission label registered, the Permissions row shows "take pictures" instead of
        // the permission name.
        shadowOf(TestHost.app().getPackageManager()).addPermissionInfo(camera);
        new AppInfoSyncer(TestHost.app()).syncPackage("com.example.cam");

        AppDetailActivity activity = open("com.example.cam");
        RecyclerView list = (RecyclerView) activity.findViewById(android.R.id.list);
        assertEquals(16, list.getAdapter().getItemCount());
        List<String> texts = TestHost.texts(list);
        assertEquals("Cam", TestHost.texts(activity.findViewById(R.id.app_title)).get(0));
        // Each label is followed directly by its value in the collected texts.
        assertEquals(texts.get(texts.indexOf("Package name") + 1), "com.example.cam");
        assertEquals(texts.get(texts.indexOf("Version code") + 1), "4");
        // No size is computed in this setup, so the placeholder text remains.
        assertEquals(texts.get(texts.indexOf("Size") + 1), "Calculating size…");
        assertEquals(texts.get(texts.indexOf("Type") + 1), "User apps");
        assertEquals(texts.get(texts.indexOf("Install location") + 1), "Phone storage");
        assertEquals(texts.get(texts.indexOf("Permissions") + 1), "take pictures");
        assertEquals(texts.get(texts.indexOf("Activities") + 1), "com.example.cam.MainActivity");
        assertTrue(texts.contains("Basic") && texts.contains("Advanced"));

        activity.findViewById(R.id.uninstall_fab).performClick();
        ShadowActivity.IntentForResult uninstall = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("package:com.example.cam", uninstall.intent.getDataString());
        shadowOf(activity.getPackageManager()).deletePackage("com.example.cam");
        // The result is RESULT_CANCELED, yet the screen finishes with RESULT_OK because the
        // package was deleted before the result came back.
        shadowOf(activity).receiveResult(uninstall.intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void menuOpensTheStorePageOrTheWebPageWhenNoStoreTakesIt() throws Exception {
        TestHost.install("com.example.cam", "Cam", 4, false);
        new AppInfoSyncer(TestHost.app()).syncPackage("com.example.cam");
        AppDetailActivity activity = open("com.example.cam");
        // With activity checks on, only the web URL resolves to an activity, so opening the store
        // page falls back to the browser.
        shadowOf(TestHost.app()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=com.example.cam")), browser);
        shadowOf(activity).clickMenuItem(R.id.menu_store);
        assertEquals("http://play.google.com/store/apps/details?id=com.example.cam",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void aPackageThatIsNotInstalledGivesTheToastAndCloses() throws Exception {
        AppDetailActivity activity = open("com.example.gone");
        assertEquals("The app is not installed", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
