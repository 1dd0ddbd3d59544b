package com.gn.clean.codebase.service;

import android.app.IntentService;
import android.content.Intent;

import com.gn.clean.codebase.image.AppInfoSyncer;

/**
 * Mirrors the installed packages into the app table off the main thread; the syncer ends with the
 * "com.gn.apk.appupdate" broadcast.
 */
public class AppListScanService extends IntentService {

    public AppListScanService() {
        super("AppListScanService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        new AppInfoSyncer(this).start();
    }
}
