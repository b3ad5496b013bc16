/*
 * Tests the main screen's navigation drawer. pick runs pending looper work, finds a drawer row by
 * its exact title through a depth-first search of the view tree, clicks it and returns the intent
 * that was started. The test also checks the back key: the first press opens the drawer and shows
 * a toast, the second finishes the screen.
 */
package com.obvevan.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvevan.wifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainDrawerTest {

    @Test
    public void drawerItemsOpenTheirScreensAndBackTwiceLeaves() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(SettingsActivity.class.getName(), pick(activity, R.string.menu_settings).getComponent().getClassName());
        assertEquals(AboutActivity.class.getName(), pick(activity, R.string.menu_about).getComponent().getClassName());
        Intent feedback = pick(activity, R.string.menu_feedback);
        // The action and the data are joined into one string, so a failure shows both values
        // together.
        assertEquals(Intent.ACTION_VIEW + " http://feedback.example/form", feedback.getAction() + " " + feedback.getData());

        View drawer = activity.findViewById(R.id.navigation_view);
        // The drawer starts hidden. After the first back press and a one-second idle, it must be
        // shown.
        assertFalse(drawer.isShown());
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(drawer.isShown());
        assertEquals(activity.getString(R.string.onBackPressed_once_toast_text), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // A new activity is built because the first one is finishing. Picking the hotspot row both
        // starts HotspotActivity and finishes the main screen.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(HotspotActivity.class.getName(), pick(activity, R.string.menu_hotspot).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    // Taps the drawer's row with this title and returns the screen it starts
    private static Intent pick(MainActivity activity, int title) {
        // Idling first lets the drawer's pending work run, so its rows exist before the search.
        shadowOf(Looper.getMainLooper()).idle();
        find(activity.findViewById(R.id.navigation_view), activity.getString(title)).performClick();
        // The 300 ms idle runs work posted up to that long after the click, before the started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Searches depth-first in child order and returns the first TextView whose whole text equals
     * the title, or null. A missing title makes the click in pick throw NullPointerException.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // The instanceof check in the loop condition keeps views that are not groups from being
        // searched for children.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
