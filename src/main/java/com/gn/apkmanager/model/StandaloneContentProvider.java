/*
 * Extends DataProvider by mapping the standalone authority's path app_info to match code 1 and
 * app_info/<numeric id> to code 2, added after the base setup.
 */
package com.gn.apkmanager.model;

import com.gn.clean.codebase.database.DataProvider;

public class StandaloneContentProvider extends DataProvider {

    @Override
    public boolean onCreate() {
        super.onCreate();

        uriMatcher.addURI(
                "com.gn.apkmanager.standalone.provider", "app_info",
                1);
        uriMatcher.addURI("com.gn.apkmanager.standalone.provider",
                "app_info/#", 2);

        return true;
    }

}
