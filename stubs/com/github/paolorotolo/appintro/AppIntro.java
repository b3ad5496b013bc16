package com.github.paolorotolo.appintro;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * Stand-in for AppIntro's intro screen (com.github.paolorotolo.appintro). A compat activity that
 * shows its slides one at a time, with a button at the bottom: Next moves to the next slide, and on
 * the last slide Done calls onDonePressed(current slide). Built in code, no resources.
 */
public class AppIntro extends android.support.v7.app.AppCompatActivity {

    // A fixed id (a stand-in has no resources), so that slides the framework restores after a
    // configuration change find their container again.
    private static final int CONTAINER_ID = 0x0a990001;

    private final ArrayList<Fragment> slides = new ArrayList<Fragment>();
    private int current = 0;
    private boolean fade = false;
    private Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout root = new FrameLayout(this);
        FrameLayout container = new FrameLayout(this);
        container.setId(CONTAINER_ID);
        root.addView(container, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        nextButton = new Button(this, null, android.R.attr.borderlessButtonStyle);
        nextButton.setTextColor(Color.WHITE);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (current < slides.size() - 1) {
                    showSlide(current + 1);
                } else if (!slides.isEmpty()) {
                    onDonePressed(slides.get(current));
                }
            }
        });
        root.addView(nextButton, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END));

        setContentView(root);
    }

    // the first slide added is shown
    public void addSlide(Fragment slide) {
        slides.add(slide);
        if (slides.size() == 1) {
            showSlide(0);
        } else {
            updateButton();
        }
    }

    // slides fade into each other
    public void setFadeAnimation() {
        fade = true;
    }

    public void onDonePressed(Fragment currentSlide) {
    }

    private void showSlide(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (fade) {
            transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
        }
        transaction.replace(CONTAINER_ID, slides.get(index));
        transaction.commit();
        current = index;
        updateButton();
    }

    private void updateButton() {
        nextButton.setText(current < slides.size() - 1 ? "NEXT" : "DONE");
    }
}
