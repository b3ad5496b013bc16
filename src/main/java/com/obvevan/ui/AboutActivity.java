/*
 * Fills the about screen when it is created: the name view from the app_name resource and the
 * version view from this package's versionName.
 */
package com.obvevan.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.obvevan.wifi.R;

/**
 * Shows the app's name and version.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        ((TextView) findViewById(R.id.aboutAppName)).setText(R.string.app_name);
        // On NameNotFoundException the version view keeps whatever the layout gives it.
        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.aboutVersion)).setText(version);
        } catch (PackageManager.NameNotFoundException e) {
        }
    }
}
