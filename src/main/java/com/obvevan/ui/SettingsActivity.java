/*
 * Shows settings by placing a SettingsFragment over the whole content area with the platform
 * fragment manager and records a Settings screen view. It enters with the right animations and
 * leaves with the left ones.
 */
package com.obvevan.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.obvevan.app.Analytics;
import com.obvevan.wifi.R;

public class SettingsActivity extends BaseActivity {

    private FirebaseAnalytics analytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.right_enter, R.anim.right_exit);
        setupActionBar();

        // Replacing android.R.id.content puts the fragment in the activity's root content view, so
        // no layout is set.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new SettingsFragment())
                .commit();

        analytics = FirebaseAnalytics.getInstance(this);
        Analytics.trackScreen(this, "Settings");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Checked so the exit animation is applied only when the activity is closing, not when it
        // is just covered.
        if (isFinishing()) {
            overridePendingTransition(R.anim.left_enter, R.anim.left_exit);
        }
    }

    protected void setupActionBar() {
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
            ab.setTitle(getString(R.string.menu_settings));
            ab.setElevation(2.0f);
        }
    }

}
