package com.gn.codebase;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.gn.apkmanager.TestHost;
import com.gn.codebase.appmanager.activity.AppUninstallActivity;
import com.gn.codebase.appmanager.activity.ContainerActivity;
import com.gn.codebase.core.PreferenceStore;
import com.gn.codebase.core.ServiceLocator;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private PreferenceStore preferences;

    @Before
    public void setUp() throws Exception {
        TestHost.resetSingletons();
        preferences = ServiceLocator.instance.getPreferenceStore();
    }

    private long lastShown() {
        return preferences.getLong("KEY_APP_MANAGER_I_LAST", 0L);
    }

    @Test
    public void interstitialShowsFromTheThirdScreenAndNotAgainWithinEightHours() {
        preferences.putString("KEY_APP_MANAGER_I", "stored-unit");
        Robolectric.buildActivity(AppUninstallActivity.class).setup();
        Robolectric.buildActivity(AppUninstallActivity.class).setup();
        assertEquals(0L, lastShown());

        long before = System.currentTimeMillis();
        ActivityController<AppUninstallActivity> third = Robolectric.buildActivity(AppUninstallActivity.class).setup();
        assertTrue(lastShown() >= before);

        long sevenHoursAgo = System.currentTimeMillis() - Duration.ofHours(7).toMillis();
        preferences.putLong("KEY_APP_MANAGER_I_LAST", sevenHoursAgo);
        third.pause().resume();
        assertEquals(sevenHoursAgo, lastShown());

        long nineHoursAgo = System.currentTimeMillis() - Duration.ofHours(9).toMillis();
        preferences.putLong("KEY_APP_MANAGER_I_LAST", nineHoursAgo);
        third.pause().resume();
        assertTrue(lastShown() >= before);
    }

    @Test
    public void bannerSitsUnderTheListWhileTheSettingAllowsIt() {
        Intent move = new Intent(TestHost.app(), ContainerActivity.class).putExtra("EXTRA_KEY_FRAGMENT", 2);
        ViewGroup parent = (ViewGroup) Robolectric.buildActivity(ContainerActivity.class, move).setup().get()
                .findViewById(android.R.id.list).getParent();
        View last = parent.getChildAt(parent.getChildCount() - 1);
        assertTrue(last instanceof AdView && last.getVisibility() == View.VISIBLE);

        PreferenceManager.getDefaultSharedPreferences(TestHost.app()).edit().putBoolean("GG", false).commit();
        parent = (ViewGroup) Robolectric.buildActivity(ContainerActivity.class, move).setup().get()
                .findViewById(android.R.id.list).getParent();
        assertFalse(parent.getChildAt(parent.getChildCount() - 1) instanceof AdView);
    }
}
