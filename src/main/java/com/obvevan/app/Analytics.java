package com.obvevan.app;

import android.content.Context;

import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's analytics tracker, shared by every screen.
 */
public class Analytics {

    private static Tracker tracker;

    public static synchronized Tracker getTracker(Context context) {
        if (tracker == null) {
            tracker = new Tracker();
        }
        return tracker;
    }

    // Sends a screen view hit for the named screen
    public static void trackScreen(Context context, String screenName) {
        Map<String, String> hit = new HashMap<String, String>();
        hit.put("&t", "screenview");
        hit.put("&cd", screenName);
        getTracker(context).send(hit);
    }
}
