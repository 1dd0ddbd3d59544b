package com.gn.apkmanager;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import com.gn.apkmanager.activity.MainActivity;
import com.gn.apkmanager.activity.SplashAppManagerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        TestHost.resetSingletons();
    }

    @Test
    public void splashWaitsForScanAndDelayThenOpensMainWithTheOtherPackagesStored() {
        TestHost.install("com.example.notes", "Notes", 3, false);
        TestHost.install("com.example.maps", "Maps", 7, false);

        SplashAppManagerActivity splash = Robolectric.buildActivity(SplashAppManagerActivity.class).setup().get();
        TestHost.runStartedScanService();
        shadowOf(getMainLooper()).idle();
        assertEquals("main opened before the delay", null, shadowOf(splash).peekNextStartedActivity());

        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Arrays.asList("com.example.maps", "com.example.notes"), TestHost.storedPackages());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void splashLogoShowsOnItsBackground() {
        SplashAppManagerActivity splash = Robolectric.buildActivity(SplashAppManagerActivity.class).setup().get();
        Bitmap logo = ((BitmapDrawable) ((ImageView) splash.findViewById(R.id.splash_logo)).getDrawable()).getBitmap();
        int background = ((ColorDrawable) splash.findViewById(R.id.splash_bg).getBackground()).getColor();
        assertNotEquals(background, logo.getPixel(logo.getWidth() / 2, logo.getHeight() / 2));
    }
}
