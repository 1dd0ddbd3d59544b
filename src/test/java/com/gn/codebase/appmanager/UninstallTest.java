/*
 * Tests AppUninstallActivity as reached from MainActivity's uninstall card, with two user apps and
 * one system app synced into storage. It covers grouping under counted headers and sorting by
 * update time. It also covers filling sizes from the local size broadcast, with a running total in
 * the action bar subtitle, and removing a row when the uninstall result comes back with the
 * package gone. Tapping a row opens that app's details.
 */
package com.gn.codebase.appmanager;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.gn.apkmanager.TestHost;
import com.gn.apkmanager.activity.MainActivity;
import com.gn.clean.codebase.image.AppInfoSyncer;
import com.gn.codebase.appmanager.activity.AppDetailActivity;
import com.gn.codebase.appmanager.activity.AppUninstallActivity;
import com.gn.codebase.util.DateFormatter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tall screen lets all three rows be laid out as children for getChildAt.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class UninstallTest {

    private AppUninstallActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        TestHost.resetSingletons();
        TestHost.install("com.example.beta", "Beta", 5, false);
        // Alpha is installed after Beta, so the alphabetical order checked below does not come
        // from install order.
        TestHost.install("com.example.alpha", "Alpha", 2, false);
        TestHost.install("com.example.sys", "Sys", 9, true);
        new AppInfoSyncer(TestHost.app()).start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.app_uninstall).performClick();
        // Built from the intent the card click started, so the real launch path is exercised.
        activity = Robolectric.buildActivity(AppUninstallActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        list = (RecyclerView) ((android.view.ViewGroup) activity.findViewById(R.id.container)).getChildAt(0);
        // Lets the list load before the tests read its rows.
        shadowOf(getMainLooper()).idle();
    }

    private List<String> rows(int textId) {
        return TestHost.rowTexts(list, textId);
    }

    private String header(int position) {
        return TestHost.headerText(list, position);
    }

    @Test
    public void listsUserAppsThenSystemAppsUnderCountedHeaders() {
        assertEquals(Arrays.asList("Alpha", "Beta", "Sys"), rows(R.id.list_item_primary_app));
        assertEquals("User apps (2)", header(0));
        // Beta is second in the user group and carries no header.
        assertNull(header(1));
        // Headers count their group: two user apps, then one system app.
        assertEquals("System apps (1)", header(2));
        assertEquals("Calculating size…", rows(R.id.list_item_secondary_app).get(0));
    }

    @Test
    public void sortByLastUpdateShowsTheUpdateDate() {
        shadowOf(activity).clickMenuItem(R.id.sort_by_update_time);
        shadowOf(getMainLooper()).idle();
        // Beta comes ahead of Alpha once sorted by update time, and Sys stays last in its own
        // group.
        assertEquals(Arrays.asList("Beta", "Alpha", "Sys"), rows(R.id.list_item_primary_app));
        // Compared with DateFormatter's own output for 10000 ms, so the test follows whatever
        // format the formatter produces.
        assertEquals(DateFormatter.formatInstallTime(activity, 10000L), rows(R.id.list_item_secondary_app).get(0));
    }

    @Test
    public void sizeBroadcastFillsTheRowAndTheTotalLeavesUnknownSizesOut() {
        Intent size = new Intent("APP_SIZE_ACTION");
        size.putExtra("APP_PACKAGE_EXTRA", "com.example.alpha");
        size.putExtra("APP_SIZE_EXTRA", 1000L);
        android.support.v4.content.LocalBroadcastManager.getInstance(activity).sendBroadcast(size);
        shadowOf(getMainLooper()).idle();
        // 1000 bytes show as "1000 B", while Beta, whose size is still unknown, keeps the
        // placeholder.
        assertEquals("1000 B", rows(R.id.list_item_secondary_app).get(0));
        assertEquals("Calculating size…", rows(R.id.list_item_secondary_app).get(1));
        // The subtitle sums only known sizes, so Beta's missing size adds nothing and the total is
        // 1000 B.
        assertEquals("1000 B", activity.getSupportActionBar().getSubtitle());
    }

    @Test
    public void rowGoesWhenItsUninstallReturnsWithThePackageGone() {
        // Row 1 is Beta; its button asks the system to delete that package and waits for a result.
        list.getChildAt(1).findViewById(R.id.list_item_app_btn).performClick();
        ShadowActivity.IntentForResult uninstall = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_DELETE, uninstall.intent.getAction());
        assertEquals("package:com.example.beta", uninstall.intent.getDataString());

        // The package is deleted before the result comes back, so the activity finds it gone.
        shadowOf(activity.getPackageManager()).deletePackage("com.example.beta");
        shadowOf(activity).receiveResult(uninstall.intent, Activity.RESULT_OK, null);
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("Alpha", "Sys"), rows(R.id.list_item_primary_app));
        // The user header count drops to one.
        assertEquals("User apps (1)", header(0));
    }

    @Test
    public void rowTapOpensTheDetailsOfThatPackage() {
        // Row 2 is the system app; tapping the row itself, not its button, opens the details.
        list.getChildAt(2).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppDetailActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("com.example.sys", details.getStringExtra("EXTRA_KEY_PACKAGE_ID"));
    }
}
