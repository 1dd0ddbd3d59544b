/*
 * Checks MainActivity's overview cards and the PieChart view. Setup registers fake file-system
 * stats for the system and data directories and inserts three stored apps directly. From these
 * known numbers come the storage card's sizes and percentages and the SD card's movable-app count.
 * One test swaps in ApkManagerApplication to check the card's text and its inert click when no
 * card is mounted; another draws the chart into a bitmap and reads pixels.
 */
package com.gn.codebase.appmanager;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.TextView;

import com.gn.apkmanager.TestHost;
import com.gn.apkmanager.activity.MainActivity;
import com.gn.codebase.appmanager.activity.AppUninstallActivity;
import com.gn.codebase.appmanager.activity.ContainerActivity;
import com.gn.codebase.customview.PieChart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import static android.os.Looper.getMainLooper;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestHost.SdCardApp.class)
public class OverviewTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestHost.resetSingletons();
        // With 4096-byte blocks, as the 4 GB figures imply, 1 << 20 blocks are 4 GB, so the system
        // partition is 4 GB and fully used.
        ShadowStatFs.registerStats(Environment.getRootDirectory(), 1 << 20, 0, 0);
        // Data has 3 << 20 blocks (12 GB) with 1 << 20 (4 GB) free, leaving 8 GB used by apps.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 3 << 20, 1 << 20, 1 << 20);
        TestHost.insertApp("com.example.a", "A", 0, 10, 1);
        TestHost.insertApp("com.example.b", "B", 0, 10, 1);
        // A and B share the last argument 1 while C has 2; the SD card text below counts two
        // movable apps.
        TestHost.insertApp("com.example.c", "C", 0, 10, 2);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
    }

    private String text(CardView card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @Test
    public void cardsShowTheirTitlesAndOpenTheirScreens() {
        int[] cards = {R.id.app_uninstall, R.id.app_backup,
                R.id.apk_manager, R.id.move_to_sd};
        String[] titles = {"Uninstall apps", "Back up apps", "APK files", "Move to SD card"};
        for (int i = 0; i < cards.length; i++) {
            CardView card = (CardView) activity.findViewById(cards[i]);
            assertEquals(titles[i], text(card, R.id.card_row_primary));
            card.performClick();
            // Each click is read back at once, so every card must start its activity
            // synchronously.
            Intent started = shadowOf(activity).getNextStartedActivity();
            // The uninstall card opens its own activity with no fragment extra; the others open
            // ContainerActivity with index i - 1, giving backup 0, APK files 1 and move to SD 2.
            if (i == 0) {
                assertEquals(AppUninstallActivity.class.getName(), started.getComponent().getClassName());
                assertFalse(started.hasExtra("EXTRA_KEY_FRAGMENT"));
            } else {
                assertEquals(ContainerActivity.class.getName(), started.getComponent().getClassName());
                assertEquals(i - 1, started.getIntExtra("EXTRA_KEY_FRAGMENT", -1));
            }
        }
        CardView sdCard = (CardView) activity.findViewById(R.id.move_to_sd);
        assertEquals("2 apps can move. Free phone storage by moving apps", text(sdCard, R.id.card_row_secondary));
    }

    @Test
    public void storageUsageShowsSizesAndPercentages() {
        // Of the 16 GB total, the system's 4 GB is 25.0%, apps' 8 GB is 50.0% and the free 4 GB is
        // 25.0%, each shown with one decimal.
        assertEquals("System: 4 GB (25.0%)", ((TextView) activity.findViewById(R.id.card_row_secondary_system)).getText().toString());
        assertEquals("Apps: 8 GB (50.0%)", ((TextView) activity.findViewById(R.id.card_row_secondary_app)).getText().toString());
        assertEquals("Free: 4 GB (25.0%)", ((TextView) activity.findViewById(R.id.card_row_secondary_free)).getText().toString());
    }

    /**
     * Overrides the class-level SdCardApp for this test only.
     */
    @Test
    @Config(application = com.gn.apkmanager.ApkManagerApplication.class)
    public void withoutCardTheSdCardCardSaysSoAndDoesNotOpen() {
        CardView sdCard = (CardView) activity.findViewById(R.id.move_to_sd);
        assertEquals("No SD card is mounted", text(sdCard, R.id.card_row_secondary));
        sdCard.performClick();
        // Tapping the card with no SD card mounted starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Native graphics mode is needed so real pixels are drawn into the bitmap.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pieChartDrawsNothingBeforeItsDataThenEachSliceInItsColour() {
        PieChart chart = new PieChart(activity, null);
        int size = View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY);
        chart.measure(size, size);
        chart.layout(0, 0, 100, 100);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bitmap));
        // Without data nothing is painted, so the top-right pixel stays fully transparent.
        assertEquals(0, bitmap.getPixel(75, 25));

        chart.setData(new float[]{25, 25, 25, 25}, new int[]{Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW});
        chart.setAngle(360);
        chart.draw(new Canvas(bitmap));
        // Four equal slices at a 360 angle fill the quadrants clockwise from twelve o'clock:
        // top-right red, bottom-right green, bottom-left blue and top-left yellow.
        assertEquals(Arrays.asList(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW), Arrays.asList(bitmap.getPixel(75, 25),
                bitmap.getPixel(75, 75), bitmap.getPixel(25, 75), bitmap.getPixel(25, 25)));
    }
}
