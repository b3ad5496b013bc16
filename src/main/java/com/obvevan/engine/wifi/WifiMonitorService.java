package com.obvevan.engine.wifi;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.TrafficStats;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.obvevan.engine.utils.Accesspoint;
import com.obvevan.engine.utils.AccesspointRegistry;
import com.obvevan.ui.CurrentWifiActivity;
import com.obvevan.wifi.R;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Follows the Wi-Fi connection. Its WifiStateReceiver writes the connection state straight into
 * the fields below; the service keeps the session values of the current connection in the
 * session preferences, shows the connection notification and tells the screens of changes.
 */
public class WifiMonitorService extends Service {
    boolean networkAvailable = false;
    int connectCount = 0;
    String currentMacAddress = "";

    WifiManager wifiManager = null;
    WifiHelper wifiHelper = null;
    ExecutorService executor = null;
    Handler retryHandler = null;
    Handler recheckHandler = null;
    ConnectivityManager.NetworkCallback networkCallback = null;
    WifiStateReceiver stateReceiver = null;

    @Override
    public void onCreate() {
        super.onCreate();
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        wifiHelper = new WifiHelper(this);
        executor = Executors.newSingleThreadExecutor();
        retryHandler = new Handler();
        recheckHandler = new Handler();

        stateReceiver = new WifiStateReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(stateReceiver, filter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // The receiver's disconnect has already unregistered it when it ended the service.
        try {
            unregisterReceiver(stateReceiver);
        } catch (Exception ignored) {
        }
        retryHandler.removeCallbacksAndMessages(null);
        recheckHandler.removeCallbacksAndMessages(null);
        executor.shutdown();
        super.onDestroy();
    }

    /**
     * Ends the service. The 5-minute alarm starts it again.
     */
    void stopMonitoring() {
        stopSelf();
    }

    /**
     * First COMPLETED of a connection: starts the session and posts the notification.
     */
    void onWifiConnected(String title, String bssid) {
        // The data counters start from the Wi-Fi bytes so far, the total less the mobile ones.
        SharedPreferences.Editor editor = getSessionPrefs().edit();
        editor.putLong("stime", System.currentTimeMillis());
        editor.putLong("drx", TrafficStats.getTotalRxBytes() - TrafficStats.getMobileRxBytes());
        editor.putLong("dtx", TrafficStats.getTotalTxBytes() - TrafficStats.getMobileTxBytes());
        editor.putBoolean("istatus", false);
        editor.putBoolean("cportal", false);
        editor.commit();

        showNotification(title, getString(R.string.notif_status_connected));
    }

    /**
     * The network is up: stores whether it reaches the internet or waits for a captive-portal
     * login, as the platform validated it, and shows the matching status.
     */
    void onWifiConnectionUpdated(String ssid, String bssid, boolean allowConnect) {
        boolean online = false;
        boolean portal = false;
        if (Build.VERSION.SDK_INT >= 23) {
            ConnectivityManager cm = wifiHelper.getConnectivityManager();
            Network network = WifiHelper.findWifiNetwork(cm);
            NetworkCapabilities caps = network != null ? cm.getNetworkCapabilities(network) : null;
            if (caps != null) {
                online = caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
                portal = caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL);
            }
        }

        SharedPreferences.Editor editor = getSessionPrefs().edit();
        editor.putBoolean("istatus", online);
        editor.putBoolean("cportal", portal);
        editor.commit();

        // The registry's access point is the one of this connection, and it is now connected.
        Accesspoint current = AccesspointRegistry.getInstance().getCurrentAccesspoint();
        if (current != null) {
            current.connected = true;
        }

        String title = ssid;
        if (ssid != null && ssid.length() > 2 && ssid.startsWith("\"")) {
            title = ssid.substring(1, ssid.length() - 1);
        }

        // Same priority as the current Wi-Fi screen: online, then login, then connected.
        int status = R.string.notif_status_connected;
        if (online) {
            status = R.string.notif_status_online;
        } else if (portal) {
            status = R.string.notif_status_login;
        }
        showNotification(title, getString(status));
    }

    /**
     * Tells the screens that the connection changed.
     */
    void notifyChanged() {
        Intent intent = new Intent();
        intent.setAction("com.obvevan.intent.connected");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * The configured network with the network id of the current connection, or null.
     */
    WifiConfiguration getCurrentConfiguration() {
        WifiInfo info = wifiManager.getConnectionInfo();
        List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
        if (info != null && list != null) {
            for (WifiConfiguration config : list) {
                if (config.networkId == info.getNetworkId()) {
                    return config;
                }
            }
        }
        return null;
    }

    /**
     * The configured network whose SSID equals the given one as written, quotes included, or null.
     */
    static WifiConfiguration findConfiguration(Context context, String ssid) {
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> list = manager.getConfiguredNetworks();
        if (list != null) {
            for (WifiConfiguration config : list) {
                if (config.SSID != null && config.SSID.equals(ssid)) {
                    return config;
                }
            }
        }
        return null;
    }

    private SharedPreferences getSessionPrefs() {
        return getApplicationContext().getSharedPreferences("JoikuWifiSession", Context.MODE_PRIVATE);
    }

    /**
     * Posts notification 1, the one the receiver's disconnect cancels. It opens the current Wi-Fi
     * screen in close mode.
     */
    private void showNotification(String title, String status) {
        Intent intent = new Intent(this, CurrentWifiActivity.class);
        intent.putExtra("close", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

        Notification notification = new Notification.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(status)
                .setContentIntent(pendingIntent)
                .build();

        NotificationManager mgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mgr.notify(1, notification);
    }
}
