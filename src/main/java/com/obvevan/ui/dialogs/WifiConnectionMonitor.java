/*
 * start shows a cancelable dialog and registers a SupplicantStateReceiver built with this monitor.
 * When connectNow is set, start also enables the network and reconnects. The follow ends through
 * handleConnected, through handleSupplicantError or when the user cancels the dialog, and each
 * path goes through stop, which unregisters the receiver and dismisses the dialog. stop needs
 * start to have run first, because the dialog and receiver fields are only set there.
 */
package com.obvevan.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.view.Window;
import android.widget.TextView;

import com.obvevan.engine.utils.Accesspoint;
import com.obvevan.ui.CurrentWifiActivity;
import com.obvevan.wifi.R;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Follows a join with a "connecting" dialog until the supplicant reports the connection or
 * refuses the password.
 */
public class WifiConnectionMonitor {
    final Context context;
    final Accesspoint accesspoint;
    final int networkId;
    final boolean connectNow;
    final WifiManager wifiManager;
    final AtomicInteger retryCount = new AtomicInteger(0);
    TextView statusText;

    private Dialog dialog;
    private SupplicantStateReceiver receiver;

    public WifiConnectionMonitor(Context context, Accesspoint accesspoint, int networkId, boolean connectNow) {
        this.context = context;
        this.accesspoint = accesspoint;
        this.networkId = networkId;
        this.connectNow = connectNow;
        this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    public void start() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_connecting);
        ((TextView) dialog.findViewById(R.id.connectingName)).setText(accesspoint.macAddress);
        statusText = (TextView) dialog.findViewById(R.id.connectingStatus);
        // Cancelling the dialog stops following the join.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                stop();
            }
        });
        dialog.show();

        receiver = new SupplicantStateReceiver(this);
        // Registered before enableNetwork, so the supplicant changes caused by the join reach the
        // receiver.
        context.registerReceiver(receiver, new IntentFilter(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION));

        if (connectNow) {
            // Passing true also disables every other configured network, leaving networkId as the
            // supplicant's only choice; when connectNow is false, no join starts here and the
            // monitor only watches.
            wifiManager.enableNetwork(networkId, true);
            wifiManager.reconnect();
        }
    }

    /**
     * The join succeeded: stops following and opens the current Wi-Fi screen.
     */
    void handleConnected() {
        stop();
        // Runs after stop, so the connecting dialog is gone before the current Wi-Fi screen opens.
        context.startActivity(new Intent(context, CurrentWifiActivity.class));
    }

    /**
     * The supplicant refused the password: stops following and, when asked, tells the user.
     */
    void handleSupplicantError(boolean showError) {
        stop();
        if (showError) {
            DialogHelper.showErrorDialog(context, context.getString(R.string.error_wifi_title),
                    context.getString(R.string.error_wifi_password));
        }
    }

    private void stop() {
        context.unregisterReceiver(receiver);
        dialog.dismiss();
    }
}
