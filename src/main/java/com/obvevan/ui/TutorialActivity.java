/*
 * Shows a one-slide tutorial built with the AppIntro library, using a fade transition. A frommenu
 * intent action marks a launch from the menu, which skips recording the Tutorial screen view.
 * Pressing done or back finishes the activity.
 */
package com.obvevan.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.github.paolorotolo.appintro.AppIntro;
import com.github.paolorotolo.appintro.AppIntroFragment;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.obvevan.app.Analytics;
import com.obvevan.wifi.R;

public class TutorialActivity extends AppIntro {

    boolean fromMenu = false;
    private FirebaseAnalytics analytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Comparing the action against frommenu is false for a null action, so launches without an
        // action count as not from the menu.
        fromMenu = getIntent().getAction()!=null && getIntent().getAction().equals("frommenu");

        // Adds a slide with a title, a description, an image and a background color.
        addSlide(AppIntroFragment.newInstance(getResources().getString(R.string.ftu_title_3), getResources().getString(R.string.ftu_text_3), R.drawable.comic_share, ContextCompat.getColor(this, R.color.currentApColor)));

        setFadeAnimation();

        if (!fromMenu) {
            analytics = FirebaseAnalytics.getInstance(this);
            Analytics.trackScreen(this, "Tutorial");
        }

    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back closes the whole tutorial instead of stepping to a previous slide.
        finish();
    }

}
