/*
 * Shows the saved networks layout under an action bar titled with the app name, entering with the
 * left animations. When it finishes, onPause applies the right animations instead.
 */
package com.obvevan.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.ActionBar;

import com.obvevan.wifi.R;

public class MyWifisActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.left_enter, R.anim.left_exit);
        setContentView(R.layout.activity_saved_network);
        setupActionBar();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isFinishing()) {
            overridePendingTransition(R.anim.right_enter, R.anim.right_exit);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    protected void setupActionBar() {
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
            ab.setTitle(getString(R.string.app_name));
            // Zero elevation leaves the action bar without a shadow.
            ab.setElevation(0.0f);
        }
    }
}
