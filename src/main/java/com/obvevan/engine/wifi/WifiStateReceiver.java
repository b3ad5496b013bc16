/*
 * Tracks Wi-Fi connection changes for a WifiMonitorService by reading supplicant-state and
 * connectivity broadcasts and writing the results into the service's shared fields:
 * networkAvailable, connectCount, currentMacAddress and networkCallback. Once connectivity is
 * reported, updateConnection runs on the service executor and builds an Accesspoint that is
 * published to AccesspointRegistry. Supplicant events drive first-connect notification,
 * authentication-failure cleanup and a full teardown in disconnect. Two handlers hold deferred
 * work: recheckHandler re-runs updateConnection after 5 s, and retryHandler runs RetryTask every
 * 30 s. disconnect clears both handlers so no deferred work outlives the connection.
 */
package com.obvevan.engine.wifi;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.ConnectivityManager;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Process;
import android.support.v4.content.LocalBroadcastManager;

import com.obvevan.engine.utils.Accesspoint;
import com.obvevan.engine.utils.AccesspointRegistry;
import com.obvevan.engine.utils.ConnectionUtils;

import java.lang.reflect.Field;

class WifiStateReceiver extends BroadcastReceiver {
    final WifiMonitorService service;

    WifiStateReceiver(WifiMonitorService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        if (action == null) {
            return;
        }

        // Reset first so only a CONNECTIVITY_ACTION broadcast can set it true again; after any
        // supplicant broadcast it stays false, so control falls through to the connectCount branch
        // below.
        service.networkAvailable = false;

        if (action.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
            SupplicantState state = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);

            switch (state) {
                case COMPLETED:
                    // Counted so that only the first COMPLETED since the last disconnect triggers
                    // onWifiConnected: 0→1 notifies, 1→2 does not.
                    service.connectCount++;
                    break;
                case INACTIVE:
                    service.networkAvailable = false;
                    break;
                case DISCONNECTED:
                    disconnect(context);
                    break;
                default:
                    break;
            }

            // -1 is the default when the broadcast carries no error, and it lands in the default
            // case.
            int errorCode = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
            switch (errorCode) {
                case WifiManager.ERROR_AUTHENTICATING:
                    WifiInfo startingInfo = service.wifiManager.getConnectionInfo();
                    // "disableReason" is not public API on every platform version, so it is read via reflection
                    Field fld = null;
                    try {
                        fld = WifiConfiguration.class.getField("disableReason");
                    } catch (Exception ignored) {
                    }

                    // Removes saved networks to clear the failed credentials; each config is
                    // tested separately, and fld stays null when the field is missing.
                    for (WifiConfiguration config : service.wifiManager.getConfiguredNetworks()) {
                        int disableReason = -1;
                        if (fld != null) {
                            try {
                                disableReason = fld.getInt(config);
                            } catch (Exception ignored) {
                            }
                        }

                        // A config is kept unless disableReason equals 3, or unless the reason
                        // could not be read (-1) and the config is DISABLED with an SSID matching
                        // the current connection while the supplicant is DISCONNECTED.
                        if (disableReason != 3 &&
                                (disableReason != -1 ||
                                        config.status != WifiConfiguration.Status.DISABLED ||
                                        !startingInfo.getSSID().equals(config.SSID) ||
                                        startingInfo.getSupplicantState() != SupplicantState.DISCONNECTED)) {
                            continue;
                        }

                        // -1 is the platform's invalid network id, so such a config has nothing to
                        // remove.
                        if (config.networkId > -1) {
                            service.wifiManager.removeNetwork(config.networkId);
                        }
                    }
                    break;
                default:
                    break;
            }
        } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            // Only this branch can make networkAvailable true, so only connectivity broadcasts
            // lead to updateConnection.
            service.networkAvailable = ConnectionUtils.isNetworkConnected(service);
            if (!service.networkAvailable) {
                // Tears down only when Wi-Fi is switched off and a network was being tracked; an
                // empty currentMacAddress means disconnect already ran.
                if (!service.wifiManager.isWifiEnabled() && !service.currentMacAddress.isEmpty()) {
                    disconnect(context);
                }
            }
        }

        // When the network is up, any pending recheck is dropped and the update runs on the
        // executor thread at background priority instead of on the broadcast thread.
        WifiInfo info = service.wifiManager.getConnectionInfo();
        if (service.networkAvailable && info != null && info.getSSID() != null) {
            cancelRecheck();
            service.executor.execute(new Runnable() {
                @Override
                public void run() {
                    android.os.Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    updateConnection();
                }
            });
        } else if (service.connectCount == 1 && info != null && info.getSSID() != null) {
            String title = new String();
            // SSIDs come back quoted when they are UTF-8 names, so "\"Home\"" becomes "Home"; a
            // value of length 2 or less, or one without a leading quote, is kept as is.
            if (info.getSSID().length() > 2 && info.getSSID().substring(0, 1).equals("\"")) {
                title = info.getSSID().substring(1, info.getSSID().length() - 1);
            } else {
                title = info.getSSID();
            }

            service.onWifiConnected(title, info.getBSSID());

            // getAllNetworks needs API 21; more than one network means the Wi-Fi link may not be
            // the active one yet, so updateConnection is tried again later.
            if (Build.VERSION.SDK_INT >= 21) {
                Network[] networks = service.wifiHelper.getConnectivityManager().getAllNetworks();
                if (networks != null && networks.length > 1) {
                    scheduleRecheck();
                }
            }
        } else {
            if (service.networkAvailable && info != null) {
            }
        }
    }

    /**
     * Reverses everything a connection set up: the receiver registration, notification id 1, the
     * registry's current point, the shared counters and both handlers' queues. It then tells local
     * listeners through a broadcast.
     */
    protected void disconnect(Context context) {
        try {
            service.unregisterReceiver(service.stateReceiver);
        } catch (Exception ignored) {
        }

        NotificationManager mgr = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        mgr.cancel(1);

        AccesspointRegistry.getInstance().setCurrent(null);

        service.currentMacAddress = "";
        service.networkAvailable = false;
        service.connectCount = 0;
        // Pending RetryTask and recheck runnables would otherwise fire against a connection that
        // no longer exists.
        service.retryHandler.removeCallbacksAndMessages(null);
        service.recheckHandler.removeCallbacksAndMessages(null);
        service.stopMonitoring();

        if (Build.VERSION.SDK_INT >= 21) {
            if (service.networkCallback != null) {
                try {
                    // networkCallback is only set by RetryTask on API 21+, so it is unregistered
                    // here and cleared to allow a fresh request.
                    service.wifiHelper.getConnectivityManager().unregisterNetworkCallback(service.networkCallback);
                    service.networkCallback = null;
                } catch (Exception ignored) {
                    // Exception occurred unregistering the network callback
                }
            }
        }

        Intent disconnectIntent = new Intent();
        disconnectIntent.setAction("com.obvevan.intent.disconnected");
        LocalBroadcastManager.getInstance(service.getApplicationContext()).sendBroadcast(disconnectIntent);
    }

    /**
     * Keeps at most one pending recheck: earlier ones are removed before posting a new one that
     * runs after 5000 ms.
     */
    private void scheduleRecheck() {
        service.recheckHandler.removeCallbacksAndMessages(null);
        service.recheckHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Guards against the service having dropped its helper or executor during the 5 s
                // delay.
                if (service.wifiHelper == null || service.executor == null) {
                    return;
                }

                // Connecting is accepted too, so a link still coming up is refreshed.
                NetworkInfo networkInfo = service.wifiHelper.getWifiNetworkInfo();
                if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                    service.executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            android.os.Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                            updateConnection();
                        }
                    });

                }
            }

            ;
        }, 5000);
    }

    private void cancelRecheck() {
        service.recheckHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Builds the point for the current connection, records it as current and notifies the service,
     * except when its name already matches currentMacAddress.
     */
    protected void updateConnection() {
        WifiInfo info = service.wifiManager.getConnectionInfo();
        if (info == null || info.getSSID() == null) {
            return;
        }

        Accesspoint point = buildAccesspoint(info);
        // Deduplicates repeated connectivity broadcasts for the same network: macAddress holds the
        // unquoted network name, so the same network returns early.
        if (service.currentMacAddress.equals(point.macAddress)) {
            return;
        }

        service.currentMacAddress = point.macAddress;

        boolean allowConnect = shouldAutoReconnect(point);

        // This runs only while the network is up, so the point is connected.
        point.connected = true;
        // With shouldAutoReconnect returning false here, every new connection schedules a
        // RetryTask.
        if (allowConnect == false && point.connected) {
            scheduleRetry(point);
        }

        AccesspointRegistry.getInstance().setCurrent(point);

        service.onWifiConnectionUpdated(info.getSSID(), info.getBSSID(), allowConnect);
        service.notifyChanged();
    }

    /**
     * Starts from the saved configuration when one is found and overlays live values from
     * WifiInfo. It returns null only when info is null.
     */
    protected Accesspoint buildAccesspoint(WifiInfo info) {
        Accesspoint point = null;
        if (info != null) {
            String title = new String();
            if (info.getSSID().length() > 2 && info.getSSID().substring(0, 1).equals("\"")) {
                title = info.getSSID().substring(1, info.getSSID().length() - 1);
            } else {
                title = info.getSSID();
            }

            // Falls back to a lookup by the quoted SSID when the service has no current
            // configuration.
            WifiConfiguration config = service.getCurrentConfiguration();
            if (config == null) {
                config = WifiMonitorService.findConfiguration(service, info.getSSID());
            }

            if (config != null) {
                point = WifiHelper.toAccesspoint(config);
            }

            if (point == null) {
                point = new Accesspoint();
            }

            // ssid receives the BSSID and macAddress the unquoted name; updateConnection and
            // RetryTask compare against macAddress.
            point.rssi = info.getRssi();
            point.ssid = info.getBSSID();
            point.hidden = info.getHiddenSSID();
            point.identifier = "";
            point.macAddress = title;

            if (point.securityType == null || point.securityType.isEmpty()) {
                point.securityType = "";
                point.saved = 3;
            } else {
                // parseInt throws NumberFormatException on a non-numeric value. For example "1"
                // gives saved 3 and "4" gives saved 2; an empty type also gives 3.
                if (Integer.parseInt(point.securityType) < 3) {
                    point.saved = 3;
                } else {
                    point.saved = 2;
                }
            }
        }

        return point;
    }

    /**
     * Each call queues a new task on retryHandler that runs after 30000 ms.
     */
    protected void scheduleRetry(Accesspoint point) {
        RetryTask task = new RetryTask(this, point);
        service.retryHandler.postDelayed(task, 30000);
    }

    /**
     * Always false here; being protected, it can be overridden to allow reconnection.
     */
    protected boolean shouldAutoReconnect(Accesspoint point) {
        return false;
    }

    /**
     * Deferred check that re-asks shouldAutoReconnect for the same point and reschedules itself
     * every 30 s while the name still matches and accesspoint.connected stays true.
     */
    static class RetryTask implements Runnable {
        final WifiStateReceiver owner;

        Accesspoint accesspoint;

        public RetryTask(WifiStateReceiver owner, Accesspoint point) {
            this.owner = owner;
            this.accesspoint = point;
        }

        @Override
        public void run() {
            WifiInfo info = owner.service.wifiManager.getConnectionInfo();
            String title = info.getSSID();

            // Strips quotes the same way as buildAccesspoint, so the comparison below sees "Home"
            // rather than "\"Home\"".
            if (title != null && title.length() > 2 && title.startsWith("\"")) {
                title = title.substring(1, title.length() - 1);
            }

            // Stops retrying once the device is on a different network.
            if (title.equals(accesspoint.macAddress) == false) {
                return;
            }

            boolean allowConnect = owner.shouldAutoReconnect(accesspoint);
            if (allowConnect) {
                if (Build.VERSION.SDK_INT >= 21) {
                    NetworkRequest.Builder builder = new NetworkRequest.Builder();
                    builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);

                    // The callback is stored on the service so disconnect can unregister it later.
                    owner.service.networkCallback = new ConnectivityManager.NetworkCallback();
                    owner.service.wifiHelper.getConnectivityManager().requestNetwork(builder.build(), owner.service.networkCallback);

                    try {
                        Thread.sleep(500);
                    } catch (Exception ignored) {
                    }
                }
            } else if (accesspoint.connected) {
                // Keeps the retry chain going; disconnect ends it by clearing retryHandler.
                owner.scheduleRetry(accesspoint);
            }

            // Reports the SSID as WifiInfo returns it, possibly quoted, along with the decision.
            owner.service.onWifiConnectionUpdated(info.getSSID(), info.getBSSID(), allowConnect);
        }
    }
}
