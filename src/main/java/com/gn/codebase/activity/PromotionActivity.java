/*
 * Hosts a single PromotionFragment built from the intent's EXTRA_PROMOTION string under a static
 * toolbar, and closes with a scale and pull-down animation on back.
 */
package com.gn.codebase.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.gn.codebase.R;
import com.gn.codebase.fragment.PromotionFragment;

public class PromotionActivity extends AppCompatActivity {

    @Override
    public void onBackPressed() {
        finish();
        // Called right after finish() so the custom exit animation replaces the default one.
        overridePendingTransition(R.anim.scale_in, R.anim.pull_down_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_container_with_static_tb);
        setSupportActionBar(findViewById(R.id.toolbar));

        // On re-creation the fragment manager restores the existing fragment, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container,
                            PromotionFragment.newInstance(this.getIntent().getStringExtra(PromotionFragment.EXTRA_PROMOTION)),
                            "FRAGMENT_PROMOTION")
                    .commit();
        }
    }
}
