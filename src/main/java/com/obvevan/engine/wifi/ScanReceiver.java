/*
 * Forwards every broadcast it receives, whatever its action, to its scanner by calling
 * scanInBackground on that WifiScanner.
 */
package com.obvevan.engine.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ScanReceiver extends BroadcastReceiver {
    final WifiScanner scanner;

    ScanReceiver(WifiScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.scanner.scanInBackground();
    }
}
