/*
 * Shows a splash screen for splashDelay milliseconds and then finishes itself from a Timer thread.
 * Intent extras pick the look: startftu recolors it and shows the tutorial text, starthotspot
 * switches to the hotspot colors and logo. The same choice also picks the exit animation in
 * onPause.
 */
package com.obvevan.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.obvevan.wifi.R;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity{

    /**
     * Read from the startftu extra; it takes precedence over the hotspot extra.
     */
    boolean startFtu = false; //True if is triggered by FTU button
    boolean showingHotspot = false;
    /**
     * In milliseconds, so the splash stays for one second.
     */
    int splashDelay = 1000;
    Timer timer = null;
    TimerTask timerTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        startFtu = getIntent().getBooleanExtra("startftu", false);
        overridePendingTransition(R.anim.splash_in, R.anim.splash_out);
        setContentView(R.layout.activity_splash);

        if (startFtu) {
            findViewById(R.id.splasMainLayout).setBackgroundResource(R.color.themeGenericColor);
            ((ImageView) findViewById(R.id.appLogo)).setImageResource(R.drawable.app_logo);
            ((ImageView) findViewById(R.id.appName)).setImageResource(R.drawable.app_name);
            findViewById(R.id.ftutext).setVisibility(View.VISIBLE);
        } else if (getIntent().hasExtra("starthotspot") && getIntent().getBooleanExtra("starthotspot", false)) {
            showingHotspot = true;
            findViewById(R.id.splasMainLayout).setBackgroundResource(R.color.hotspotColor);
            ((ImageView) findViewById(R.id.appLogo)).setImageResource(R.drawable.app_logo);
            ((ImageView) findViewById(R.id.appName)).setImageResource(R.drawable.app_name_hotspot);
        }

        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                finish();
                // Cancelling the timer from its own task ends the timer thread after this single
                // run.
                timer.cancel();
            }
        };
        timer.schedule(timerTask, splashDelay);

    }

    @Override
    public void onBackPressed() {
        // Back is swallowed, so the splash can only end through the timer or by pausing.
        return;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A pause without finishing, such as leaving the app, finishes the splash at once instead
        // of returning to it later.
        if (isFinishing()) {
            if (startFtu) {
                overridePendingTransition(R.anim.splash_in, R.anim.splash_out);
            } else if (showingHotspot) {
                overridePendingTransition(R.anim.up_enter, R.anim.up_exit);
            } else {
                overridePendingTransition(R.anim.down_enter, R.anim.down_exit);
            }
        } else {
            finish();
        }
    }

}
