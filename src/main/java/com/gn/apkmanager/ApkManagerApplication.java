package com.gn.apkmanager;

import android.app.Application;

import com.gn.codebase.core.ServiceLocator;

/**
 * Sets up the service locator before any screen, service or receiver runs, and points the app
 * table at this app's own provider. No usage URI is stored: the provider serves app_info only.
 */
public class ApkManagerApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        ServiceLocator.init(this);
        ServiceLocator.instance.getKeyValueStore().putValue("CONTENT_URI_KEY_APP",
                "content://com.gn.apkmanager.standalone.provider/app_info");
    }
}
