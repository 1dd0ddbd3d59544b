/*
 * Base splash screen that marks its minimum display time as over after 1.5 seconds and broadcasts
 * a local "anim.done" intent. Subclasses set contentReady, and the splash counts as finished only
 * when both flags hold.
 */
package com.gn.codebase.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.gn.codebase.R;

public abstract class SplashActivity extends AppCompatActivity {

    /**
     * Static, so it is shared by every splash instance; onDestroy clears all of its pending
     * callbacks.
     */
    protected static Handler splashHandler = new Handler();
    protected ImageView logoView;
    protected View backgroundView;
    private int splashDelayMs = 1500;
    protected boolean animationDone, contentReady;

    protected boolean isSplashFinished() {
        return animationDone && contentReady;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_spash);
        backgroundView = findViewById(R.id.splash_bg);
        logoView = findViewById(R.id.splash_logo);
        // The runnable runs on the main thread after splashDelayMs. Receivers of the broadcast can
        // then check isSplashFinished, because contentReady may still be false.
        splashHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animationDone = true;
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.gn.codebase.anim.done"));
            }
        }, splashDelayMs);
    }

    @Override
    public void onDestroy() {
        // Passing null removes every pending callback and message, so the broadcast is not sent
        // after the activity is gone.
        splashHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
