package com.gn.codebase;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.gn.apkmanager.R;
import com.gn.apkmanager.TestHost;
import com.gn.apkmanager.activity.MainActivity;
import com.gn.codebase.activity.PromotionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class PromotionTest {

    @Test
    public void listsPromotedAppsThatAreNotInstalledAndOpensTheirStorePage() throws Exception {
        TestHost.resetSingletons();
        TestHost.install("com.gn.droid_files", "Droid Files", 1, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_promotion);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(PromotionActivity.class.getName(), open.getComponent().getClassName());

        PromotionActivity activity = Robolectric.buildActivity(PromotionActivity.class, open).setup().get();
        RecyclerView list = (RecyclerView) ((ViewGroup) activity.findViewById(R.id.container)).getChildAt(0);
        List<String> names = TestHost.rowTexts(list, R.id.list_item_primary_promotion);
        assertEquals(10, names.size());
        assertEquals("Play", names.get(0));
        assertFalse(names.contains("Droid Files"));
        assertFalse(names.contains("App Manager"));
        assertEquals("Download", TestHost.rowTexts(list, R.id.list_item_download).get(0));

        list.getChildAt(0).findViewById(R.id.list_item_download).performClick();
        assertEquals("market://details?id=com.gn.play", shadowOf(activity).getNextStartedActivity().getDataString());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(R.anim.scale_in, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
    }
}
