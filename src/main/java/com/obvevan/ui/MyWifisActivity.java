package com.obvevan.ui;

import android.content.res.Configuration;
import android.os.Bundle;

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
        android.support.v7.a.a ab = g();
        if (ab != null) {
            ab.a(true);
            ab.b(true);
            ab.a(getString(R.string.app_name));
            ab.a(0.0f);
        }
    }
}
