package com.obvevan.engine.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wi-Fi values kept in the app-data preferences.
 */
public class WifiPrefs {

    // Stores the SSID of the network last joined from a link or QR code.
    public static void saveLastSsid(Context context, String ssid) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("JoikuWifiAppData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("lastssid", ssid);
        editor.commit();
    }
}
