/*
 * Tests WebViewActivity. It loads the URI it was opened with, reloads on a pull-down or a
 * "connected" local broadcast, steps back through its history on the back key, and hands the page
 * to an outside browser from its menu. It closes when it has no URI, when it gets a "disconnected"
 * broadcast, or when back is pressed with no history. open keeps every controller in a list, so
 * the @After method can pause each screen the test built.
 */
package com.obvevan.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.obvevan.wifi.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {
    private static final String PAGE = "http://www.portal.example/start";
    /**
     * Each test runs on a new instance, so the list starts empty and holds only that test's
     * screens.
     */
    private final List<ActivityController<WebViewActivity>> opened = new ArrayList<>();

    @Test
    public void loadsRefreshesAndHandsThePageOn() {
        WebViewActivity activity = open(PAGE);
        // Reads the activity's webView field directly and wraps it in its shadow.
        ShadowWebView web = shadowOf(activity.webView);
        assertEquals(PAGE, web.getLastLoadedUrl());

        View pull = activity.findViewById(R.id.swipeRefreshLayout);
        long now = SystemClock.uptimeMillis();
        // A synthetic drag that keeps x at 100, goes down at y 10, moves to 200 and then 600, and
        // lifts at 600, all stamped with the same time. It is a long pull-down on the refresh
        // layout.
        for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_MOVE, 600}, {MotionEvent.ACTION_UP, 600}}) {
            pull.dispatchTouchEvent(MotionEvent.obtain(now, now, step[0], 100, step[1], 0));
        }
        // The one-second idle lets the refresh run, which must give exactly one reload.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(1, web.getReloadInvocations());
        broadcast("com.obvevan.intent.connected");
        // The "connected" broadcast adds a second reload.
        assertEquals(2, web.getReloadInvocations());

        // Marking history as available makes the back key call goBack instead of closing the
        // screen.
        web.setCanGoBack(true);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        shadowOf(activity).clickMenuItem(R.id.menu_launch_browser);
        Intent outside = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals(PAGE, outside.getDataString());
        // Handing the page to the browser also finishes the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closesWithoutUriOnDisconnectAndAtTheFirstPage() {
        // With no data URI, the screen finishes during setup.
        assertTrue(open(null).isFinishing());

        WebViewActivity activity = open(PAGE);
        broadcast("com.obvevan.intent.disconnected");
        assertTrue(activity.isFinishing());

        activity = open(PAGE);
        activity.onBackPressed();
        // With no history set, back closes the screen without a goBack call.
        assertEquals(0, shadowOf(activity.webView).getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    @After
    public void pause() {
        for (ActivityController<WebViewActivity> screen : opened) {
            screen.pause();
        }
    }

    private WebViewActivity open(String uri) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        if (uri != null) {
            intent.setData(Uri.parse(uri));
        }
        opened.add(Robolectric.buildActivity(WebViewActivity.class, intent).setup());
        // Returns the activity of the controller just added.
        return opened.get(opened.size() - 1).get();
    }

    private static void broadcast(String action) {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent(action));
        // Idling delivers the local broadcast before the caller checks its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
