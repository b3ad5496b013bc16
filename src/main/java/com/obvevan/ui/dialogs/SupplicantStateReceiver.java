/*
 * Turns Wi-Fi supplicant broadcasts into calls on a WifiConnectionMonitor for one target network.
 * It reports a connection only when the current network id equals the monitor's networkId. It
 * passes authentication failures on and shows each new supplicant state in the monitor's status
 * text. It also keeps the monitor's retry counter, raised on each COMPLETED state and reset to 0
 * on DISCONNECTED.
 */
package com.obvevan.ui.dialogs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

class SupplicantStateReceiver extends BroadcastReceiver {

    final WifiConnectionMonitor monitor;

    SupplicantStateReceiver(WifiConnectionMonitor monitor) {

        this.monitor = monitor;

    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {

            // The extra defaults to false, so a broadcast without it takes the error-and-state
            // path below.
            if (intent.getBooleanExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, false)) {

                WifiInfo currentWifi = this.monitor.wifiManager.getConnectionInfo();

                if (currentWifi != null && currentWifi.getNetworkId() == this.monitor.networkId) {

                    this.monitor.handleConnected();

                }

            } else {

                // -1 stands for a missing error extra; only ERROR_AUTHENTICATING counts as an
                // error, and it is passed on as handleSupplicantError(true).
                int error = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);

                if (error == WifiManager.ERROR_AUTHENTICATING) {

                    monitor.handleSupplicantError(true);

                } else {

                    SupplicantState state = (SupplicantState) intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);

                    this.monitor.statusText.setText(android.net.wifi.WifiInfo.getDetailedStateOf(state).toString());

                    switch (state) {

                        case COMPLETED:

                            WifiInfo completedWifi = this.monitor.wifiManager.getConnectionInfo();

                            if (completedWifi != null && completedWifi.getNetworkId() == this.monitor.networkId) {

                                this.monitor.handleConnected();

                            }
                            // Incremented on every COMPLETED state, whether or not the network id
                            // matched; states other than COMPLETED and DISCONNECTED leave the
                            // counter alone.
                            this.monitor.retryCount.incrementAndGet();

                            break;

                        case DISCONNECTED:

                            this.monitor.retryCount.set(0);

                            break;

                    }

                }

            }

        }

    }

}
