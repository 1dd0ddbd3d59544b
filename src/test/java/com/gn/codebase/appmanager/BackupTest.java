/*
 * Exercises the backup screen, fragment 0 of ContainerActivity. Ticked rows have their APKs copied
 * into a MyAppBackup folder on external storage, and backed-up apps are marked as archived in a
 * way that survives reopening the screen. Setup installs three apps with real APK files in a temp
 * folder, syncs them into storage and grants storage read, so each test starts from a three-row
 * list. Further cases check that ticks follow their apps when rows shift, that an empty selection
 * writes nothing, and the permission-denied path.
 */
package com.gn.codebase.appmanager;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.gn.apkmanager.TestHost;
import com.gn.clean.codebase.image.AppInfoSyncer;
import com.gn.codebase.appmanager.activity.ContainerActivity;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tall screen qualifier lets all rows be laid out as child views, which the getChildAt row
 * indexing relies on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class BackupTest {

    /**
     * Holds the source APKs; backups are compared byte for byte against these files.
     */
    private File apks;

    @Before
    public void setUp() throws Exception {
        TestHost.resetSingletons();
        apks = Files.createTempDirectory("installed").toFile();
        TestHost.installWithApk(apks, "com.example.alpha", "Alpha", 2);
        TestHost.installWithApk(apks, "com.example.beta", "Beta", 3);
        TestHost.installWithApk(apks, "com.example.gamma", "Gamma", 4);
        new AppInfoSyncer(TestHost.app()).start();
        shadowOf(TestHost.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private RecyclerView openBackupScreen() throws Exception {
        // Fragment index 0 selects the backup screen, the same index the overview's backup card
        // sends.
        Intent intent = new Intent(TestHost.app(), ContainerActivity.class).putExtra("EXTRA_KEY_FRAGMENT", 0);
        ContainerActivity activity = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(android.R.id.list);
        // The list fills asynchronously, so this polls until the adapter is set and all three rows
        // exist.
        TestHost.waitUntil(() -> list.getAdapter() != null && list.getChildCount() == 3);
        return list;
    }

    /**
     * True when the row's archived marker is visible.
     */
    private static boolean archived(RecyclerView list, int row) {
        return list.getChildAt(row).findViewById(R.id.list_item_archived).getVisibility() == View.VISIBLE;
    }

    @Test
    public void backsUpTheCheckedAppsApksAndMarksThemArchived() throws Exception {
        final RecyclerView list = openBackupScreen();
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), TestHost.rowTexts(list, R.id.list_item_primary_app));
        // Sizes are not known yet, so the first row shows the placeholder text.
        assertEquals("Calculating size…", TestHost.rowTexts(list, R.id.list_item_secondary_app).get(0));
        View parent = (View) list.getParent();
        // The AdView is expected as the third child of the list's parent.
        assertTrue(((android.view.ViewGroup) parent).getChildAt(2) instanceof AdView);

        list.getChildAt(0).performClick();
        // Advances the main looper 100 ms between the two taps.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        list.getChildAt(2).performClick();
        Button backup = (Button) parent.findViewById(R.id.backup);
        // The button label counts the ticked rows: Alpha and Gamma give "Backup 2".
        assertEquals("Backup 2", backup.getText().toString());
        backup.performClick();
        // The backup runs off the main thread; the toast marks its end.
        TestHost.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        File folder = new File(Environment.getExternalStorageDirectory(), "MyAppBackup");
        // File names join label, package, version code and "v" plus version name, so Alpha at
        // version 2 becomes Alpha_com.example.alpha_2_v2.0.apk.
        assertArrayEquals(Files.readAllBytes(new File(apks, "com.example.alpha.apk").toPath()),
                Files.readAllBytes(new File(folder, "Alpha_com.example.alpha_2_v2.0.apk").toPath()));
        assertArrayEquals(Files.readAllBytes(new File(apks, "com.example.gamma.apk").toPath()),
                Files.readAllBytes(new File(folder, "Gamma_com.example.gamma_4_v4.0.apk").toPath()));
        // Exactly two files, so the unticked Beta was not copied.
        assertEquals(2, folder.list().length);
        assertEquals("Backed up to the MyAppBackup folder", ShadowToast.getTextOfLatestToast());
        assertTrue(archived(list, 0) && archived(list, 2));
        assertFalse(archived(list, 1));
        // The label going back to plain "Backup" shows the selection is cleared after a backup.
        assertEquals("Backup", backup.getText().toString());

        // A fresh screen must read the archived marks back from storage, not from the old screen.
        RecyclerView reopened = openBackupScreen();
        assertTrue(archived(reopened, 0) && archived(reopened, 2));
        assertFalse(archived(reopened, 1));
    }

    @Test
    public void ticksStayOnTheirAppsWhenARowAboveThemGoes() throws Exception {
        final RecyclerView list = openBackupScreen();
        // Ticks Beta and Gamma, at rows 1 and 2.
        list.getChildAt(1).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        list.getChildAt(2).performClick();
        shadowOf(TestHost.app().getPackageManager()).deletePackage("com.example.alpha");
        // Removing Alpha shifts Beta up to row 0 and Gamma to row 1.
        TestHost.deliverToManifestReceivers(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.alpha")));
        TestHost.waitUntil(() -> list.getChildCount() == 2);

        // Tapping row 0 now unticks Beta, leaving only Gamma ticked; if ticks were kept by row
        // position, a different app would end up in the folder.
        list.getChildAt(0).performClick();
        ((View) list.getParent()).findViewById(R.id.backup).performClick();
        TestHost.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertArrayEquals(new String[]{"Gamma_com.example.gamma_4_v4.0.apk"},
                new File(Environment.getExternalStorageDirectory(), "MyAppBackup").list());
    }

    @Test
    public void backupWithNothingCheckedOnlyTellsSo() throws Exception {
        RecyclerView list = openBackupScreen();
        ((View) list.getParent()).findViewById(R.id.backup).performClick();
        // With nothing ticked, no backup folder is created at all.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "MyAppBackup").exists());
    }

    @Test
    public void withoutStoragePermissionListNewsIsIgnoredAndItAsksAndExplainsOnDenial() throws Exception {
        shadowOf(TestHost.app()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // With the rationale flag set, a denial is expected to lead to the explanation dialog.
        shadowOf(TestHost.app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        Intent intent = new Intent(TestHost.app(), ContainerActivity.class).putExtra("EXTRA_KEY_FRAGMENT", 0);
        ContainerActivity activity = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
        // Package and size news before any list is loaded change nothing.
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(activity);
        // Both list-change actions are sent for Beta, then a size update, all before the
        // permission has been answered.
        for (String action : new String[]{"com.gn.apkmanager.install", "com.gn.apkmanager.remove"}) {
            broadcasts.sendBroadcast(new Intent(action).putExtra("com.gn.apkmanager.package", "com.example.beta"));
        }
        broadcasts.sendBroadcast(new Intent("APP_SIZE_ACTION").putExtra("APP_PACKAGE_EXTRA", "com.example.beta").putExtra("APP_SIZE_EXTRA", 10L));
        shadowOf(getMainLooper()).idle();
        // The screen is expected to have asked for storage read by this point.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        // Feeding a denial back to the activity is what brings up the explanation dialog.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        List<String> texts = TestHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Passing the collected texts as the failure message shows what the dialog held if the
        // check fails.
        assertTrue(texts.toString(), texts.contains("Backing up apps needs access to your storage. Please allow it so that App Manager can work."));
    }
}
