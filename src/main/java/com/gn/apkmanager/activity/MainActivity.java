package com.gn.apkmanager.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.gn.apkmanager.R;
import com.gn.clean.codebase.usage.UsageAccessHelper;
import com.gn.codebase.activity.PromotionActivity;
import com.gn.codebase.appmanager.fragment.OverviewFragment;

/**
 * Home screen: the overview cards under the toolbar. From Android O on, app sizes need usage
 * access, so it is asked for here when missing.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_container_with_static_tb);
        setSupportActionBar(findViewById(R.id.toolbar));

        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, OverviewFragment.newInstance(), "FRAGMENT_OVERVIEW")
                    .commit();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            UsageAccessHelper.checkUsageAccess(this, true, R.string.permission_usage_access_message,
                    R.style.AppCompatAlertDialogStyle, true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_promotion) {
            startActivity(new Intent(this, PromotionActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
