/*
 * Splash screen for the app manager that opens MainActivity once loading is done. onCreate
 * registers two local receivers, sets the title and logo, and starts AppListScanService. One
 * receiver hears the base splash's animation-done action. The other hears com.gn.apk.appupdate,
 * which AppInfoSyncer.syncAllApps sends when it finishes. Each receiver navigates only if
 * isSplashFinished() is true when its broadcast arrives.
 */
package com.gn.apkmanager.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.gn.apkmanager.R;
import com.gn.clean.codebase.service.AppListScanService;
import com.gn.codebase.activity.SplashActivity;

public class SplashAppManagerActivity extends SplashActivity {

    private BroadcastReceiver animDoneReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            
            // This receiver changes no state; it only checks whether the splash may end now.
            if (isSplashFinished()) {

                navigateToMain();
            }
        }
    };

    private BroadcastReceiver appUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Recorded before the check so the scan result is already marked ready when
            // isSplashFinished() is asked.
            contentReady = true;

            if (isSplashFinished()) {

                navigateToMain();
            }
        }
    };

    private void navigateToMain() {

        Intent intent = new Intent(SplashAppManagerActivity.this, MainActivity.class);
        startActivity(intent);
        // Finishing removes the splash from the back stack, so Back from MainActivity does not
        // return here.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Both receivers are registered before the scan service starts, so an early update
        // broadcast is not missed.
        LocalBroadcastManager.getInstance(this).registerReceiver(animDoneReceiver,
                new IntentFilter("com.gn.codebase.anim.done"));

        LocalBroadcastManager.getInstance(this).registerReceiver(appUpdateReceiver,
                new IntentFilter("com.gn.apk.appupdate"));

        TextView tvAppName = findViewById(R.id.splash_title);
        tvAppName.setText(getString(R.string.app_name_app_manager));

        logoView.setImageResource(R.drawable.ic_splash);

        Intent intent = new Intent(this, AppListScanService.class);
        startService(intent);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Pairs with the two registrations in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(appUpdateReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(animDoneReceiver);

    }

}
