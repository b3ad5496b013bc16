package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for Google Analytics' Tracker. Offline: each hit sent to it goes to the log.
 */
public class Tracker {

    private static final String TAG = "Tracker";

    public void send(Map<String, String> params) {
        Log.i(TAG, "hit " + params);
    }
}
