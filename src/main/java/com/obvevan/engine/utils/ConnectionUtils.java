package com.obvevan.engine.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obvevan.engine.wifi.WifiHelper;

/**
 * Checks on the platform's networks.
 */
public class ConnectionUtils {

    /**
     * True when the active network is Wi-Fi and connected.
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI && info.isConnected();
    }

    /**
     * True when an active network of any type is connected.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True when the Wi-Fi network itself is connected, whether or not it is the active network.
     */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = new WifiHelper(context).getWifiNetworkInfo();
        return info != null && info.isConnected();
    }
}
