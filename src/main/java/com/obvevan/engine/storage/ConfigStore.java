package com.obvevan.engine.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Per-network values kept in the app-data preferences: the password typed or edited for a
 * network, and the mark that keeps a network from being shared. Keys carry the network's SSID.
 */
public class ConfigStore {
    private static ConfigStore instance = null;

    public static synchronized ConfigStore getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigStore();
        }
        return instance;
    }

    /**
     * Returns null when no password is stored for the network.
     */
    public String getPassword(Context context, String ssid) {
        return getPrefs(context).getString("password_" + ssid, null);
    }

    public void savePassword(Context context, String ssid, String password) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString("password_" + ssid, password);
        editor.commit();
    }

    /**
     * Marks the network as not to be shared.
     */
    public static void markPrivate(Context context, String ssid) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean("private_" + ssid, true);
        editor.commit();
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("JoikuWifiAppData", Context.MODE_PRIVATE);
    }
}
