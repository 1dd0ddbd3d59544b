package com.gn.codebase.appmanager;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.gn.apkmanager.TestHost;
import com.gn.codebase.appmanager.activity.ContainerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tall screen lets every row be laid out as a child view, so getChildAt(i) can index rows
 * directly.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ApkFilesTest {

    private ContainerActivity activity;
    private RecyclerView list;
    private File download;

    @Before
    public void setUp() throws Exception {
        // Shared state is cleared before each test so that files, installs and grants from one
        // test don't carry into the next.
        TestHost.resetSingletons();
        // Reading external storage is granted up front so the scan can run without asking for
        // permission.
        shadowOf(TestHost.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File root = Environment.getExternalStorageDirectory();
        download = new File(root, "Download");
        // Two APKs for packages that aren't installed sit directly in Download, and one installed
        // package sits in a subfolder. Only these three are expected in the list, so the files
        // under .hidden and Music must not be picked up.
        TestHost.makeApk(download, "com.example.aa", "Aa", 1);
        // Sorted by name this APK comes after Aa, but sorted by size it comes before Aa; the long
        // label is what makes it larger.
        TestHost.makeApk(download, "com.example.zz", "Zzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzz", 1);
        TestHost.makeApk(new File(download, "old"), "com.example.in", "Installed", 3);
        TestHost.makeApk(new File(root, ".hidden"), "com.example.hidden", "Hidden", 1);
        TestHost.makeApk(new File(root, "Music"), "com.example.music", "Music", 1);
        // Installing the same package and version as the APK in Download/old puts that row under
        // "Installed" with an Uninstall button.
        TestHost.install("com.example.in", "Installed", 3, false);
        // The card APK appears only when the test runs with SdCardApp, as the SD-card delete test
        // does; the other tests see just three rows.
        TestHost.makeApk(new File(TestHost.SdCardApp.SD_CARD, "Download"), "com.example.card", "Card", 1);

        Intent intent = new Intent(TestHost.app(), ContainerActivity.class).putExtra("EXTRA_KEY_FRAGMENT", 1);
        activity = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
        list = (RecyclerView) activity.findViewById(android.R.id.list);
        // The list fills in asynchronously, so the test waits until the three rows are laid out.
        TestHost.waitUntil(() -> list.getAdapter() != null && list.getChildCount() >= 3);
    }

    private String header(int position) {
        return TestHost.headerText(list, position);
    }

    /**
     * Runs whatever was posted to the main looper within 100 ms, such as list updates after a
     * click or broadcast.
     */
    private void settle() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void groupsFoundApksByInstalledStateAndSortsBySize() {
        assertEquals(Arrays.asList("Aa", "Zzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzz", "Installed"),
                TestHost.rowTexts(list, R.id.list_item_primary_app));
        assertEquals(Arrays.asList("Install", "Install", "Uninstall"),
                TestHost.rowTexts(list, R.id.list_item_app_btn));
        assertEquals("Not installed", header(0));
        // Only the first row of a group carries a header, so the second "Not installed" row has
        // none.
        assertNull(header(1));
        assertEquals("Installed", header(2));

        shadowOf(activity).clickMenuItem(R.id.sort_by_size);
        settle();
        assertEquals(Arrays.asList("Zzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzz", "Aa", "Installed"),
                TestHost.rowTexts(list, R.id.list_item_primary_app));
    }

    @Test
    public void rowButtonInstallsAndAnInstallBroadcastMovesTheRow() {
        list.getChildAt(0).findViewById(R.id.list_item_app_btn).performClick();
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(new File(download, "com.example.aa.apk").getPath(), install.getData().getPath());

        // The broadcast carries only the package name, so the package is installed before the
        // broadcast is sent.
        TestHost.install("com.example.aa", "Aa", 1, false);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(
                new Intent("com.gn.apkmanager.install").putExtra("com.gn.apkmanager.package", "com.example.aa"));
        settle();
        // Aa has moved under "Installed" and sorts before "Installed" there, leaving Zzz alone in
        // the "Not installed" group.
        assertEquals(Arrays.asList("Zzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzz", "Aa", "Installed"),
                TestHost.rowTexts(list, R.id.list_item_primary_app));
        assertEquals("Installed", header(1));
    }

    @Test
    public void deleteInTheRowDialogRemovesTheFileAndTheRow() {
        // Tapping a row opens its dialog, and that dialog's negative button deletes the file.
        list.getChildAt(0).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertFalse(new File(download, "com.example.aa.apk").exists());
        assertEquals(Arrays.asList("Zzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzz", "Installed"),
                TestHost.rowTexts(list, R.id.list_item_primary_app));
    }

    @Test
    @Config(application = TestHost.SdCardApp.class)
    public void deletingOnTheSdCardFirstAsksForTheCardsTreeAndKeepsTheGrant() {
        int row = TestHost.rowTexts(list, R.id.list_item_primary_app).indexOf("Card");
        list.getChildAt(row).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        // The first delete on the card leaves the file in place, because there is no grant for the
        // card's tree yet.
        assertTrue(new File(TestHost.SdCardApp.SD_CARD, "Download/com.example.card.apk").exists());

        AlertDialog permission = (AlertDialog) ShadowDialog.getLatestDialog();
        // The permission dialog names the card's path so the user can pick the right tree.
        assertTrue(TestHost.texts(permission.getWindow().getDecorView()).toString().contains(TestHost.SdCardApp.SD_CARD.getPath()));
        permission.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());

        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/1234-5678%3A");
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));
        // The chosen tree is stored under "SD_URI" and also persisted as a write grant, so later
        // deletes don't have to ask again.
        assertEquals(tree.toString(), PreferenceManager.getDefaultSharedPreferences(activity).getString("SD_URI", null));
        assertEquals(tree, activity.getContentResolver().getPersistedUriPermissions().get(0).getUri());
        assertTrue(activity.getContentResolver().getPersistedUriPermissions().get(0).isWritePermission());
        assertFalse(permission.isShowing());
    }
}
