package com.gn.codebase.appmanager.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.gn.codebase.activity.BaseInterstitialActivity;
import com.gn.codebase.appmanager.R;
import com.gn.codebase.appmanager.fragment.ApkInstallFragment;
import com.gn.codebase.appmanager.fragment.AppBackupFragment;
import com.gn.codebase.appmanager.fragment.AppMoveFragment;

/**
 * Hosts the screen that EXTRA_KEY_FRAGMENT picks: 0 backup, 1 APK files, 2 move to SD card.
 */
public class ContainerActivity extends BaseInterstitialActivity {

    @Override
    protected String getLastShownPrefKey() {
        return "KEY_APP_MANAGER_I_LAST";
    }

    @Override
    protected String getAdUnitPrefKey() {
        return "KEY_APP_MANAGER_I";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_container_with_static_tb);
        setSupportActionBar(findViewById(R.id.toolbar));

        Fragment fragment;
        switch (getIntent().getIntExtra("EXTRA_KEY_FRAGMENT", 0)) {
            case 1:
                setTitle(R.string.card_row_apk_primary);
                fragment = ApkInstallFragment.newInstance();
                break;
            case 2:
                setTitle(R.string.card_row_sd_primary);
                fragment = AppMoveFragment.newInstance();
                break;
            default:
                setTitle(R.string.card_row_app_backup);
                fragment = AppBackupFragment.newInstance();
                break;
        }

        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, fragment, "FRAGMENT_CONTAINER")
                    .commit();
        }
    }
}
