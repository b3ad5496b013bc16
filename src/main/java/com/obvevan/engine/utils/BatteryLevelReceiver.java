/*
 * Turns the hotspot off when the system reports low battery, if the user has enabled that
 * preference, and tells the user with a toast.
 */
package com.obvevan.engine.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.obvevan.engine.wifi.HotspotManager;
import com.obvevan.wifi.R;

public class BatteryLevelReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getAction() != null && intent.getAction().equals(Intent.ACTION_BATTERY_LOW)) {
            // The "hotspotbattery" preference defaults to false, so nothing happens until it is
            // stored as true.
            if (PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getBoolean("hotspotbattery", false)) {
                // HotspotManager's constructor throws if the reflective hotspot methods are
                // missing. That failure, like any other here, is swallowed and leaves the hotspot
                // untouched.
                try {
                    HotspotManager hotspotManager = new HotspotManager(context);
                    if (hotspotManager.isHotspotEnabled()) {
                        hotspotManager.setHotspotEnabled(hotspotManager.getHotspotConfiguration(), false);
                        // The toast appears whenever the hotspot was on, whatever
                        // setHotspotEnabled returned.
                        Toast.makeText(context, context.getString(R.string.notify_battery_low_message), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                }
            }
        }
    }
}
