/*
 * Runs as a started service that triggers Wi-Fi scans and turns their results into cached
 * Accesspoint lists. A start intent with the com.obvevan.wifi.scan action calls startScan, and a
 * ScanReceiver is registered in onCreate for the system's scan-results broadcast.
 * processScanResults converts each scan entry with WifiHelper, splits open networks from the rest,
 * deduplicates each group and stores both in AccesspointCache. Listeners hear of each outcome
 * through the same local scan-complete broadcast, which carries an error extra of -1 only when a
 * scan couldn't start.
 */
package com.obvevan.engine.wifi;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.obvevan.engine.utils.Accesspoint;
import com.obvevan.engine.utils.AccesspointCache;

import java.util.ArrayList;
import java.util.List;

public class WifiScanner extends Service {
    private WifiManager wifiManager = null;
    private WifiHelper converter = null;
    private ScanReceiver scanResultsReceiver = null;
    private ConnectivityManager.NetworkCallback networkCallback = null;

    @Override
    public void onCreate() {
        super.onCreate();
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        converter = new WifiHelper(this);

        scanResultsReceiver = new ScanReceiver(this);
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // service.
        registerReceiver(scanResultsReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // A START_STICKY restart can deliver a null intent, hence the check; any other action just
        // keeps the service running.
        String action = intent != null ? intent.getAction() : null;
        if (action != null && action.equals("com.obvevan.wifi.scan")) {
            startScan();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (scanResultsReceiver != null) {
            unregisterReceiver(scanResultsReceiver);
        }
    }

    public boolean startScan() {
        // The scan is not requested while Wi-Fi is off. On failure the scan-complete action is
        // broadcast at once with error -1, so listeners learn of it through the same action they
        // wait on for results.
        boolean started = (wifiManager.isWifiEnabled()) && wifiManager.startScan();
        if (!started) {
            Intent intent = new Intent();
            intent.setAction("com.obvevan.intent.scan.complete");
            intent.putExtra("com.obvevan.intent.error", -1);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }
        return started;
    }

    protected void scanInBackground() {
        // AsyncTask.execute runs the work off the main thread on AsyncTask's shared serial
        // executor, one task at a time with other AsyncTask work.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                processScanResults();
            }
        });
    }

    /**
     * This function converts the scan results into access points, caches them
     * and broadcasts that the scan is complete
     */
    protected void processScanResults() {
        ArrayList<Accesspoint> openAccesspoints = new ArrayList<Accesspoint>();
        ArrayList<Accesspoint> securedAccesspoints = new ArrayList<Accesspoint>();
        Accesspoint apinfo;

        List<ScanResult> scanResults = wifiManager.getScanResults();
        if (scanResults != null && scanResults.size() > 0) {
            for (int i = 0; i < scanResults.size(); i++) {
                // Entries that are null or have an empty SSID or BSSID are skipped.
                if (scanResults.get(i) != null && !scanResults.get(i).SSID.isEmpty() && !scanResults.get(i).BSSID.isEmpty()) {
                    apinfo = converter.fromScanResult(scanResults.get(i));
                    // Anything not exactly open, including null or unknown security types, goes to
                    // the secured list.
                    if (apinfo.isOpen()) {
                        openAccesspoints.add(apinfo);
                    } else {
                        securedAccesspoints.add(apinfo);
                    }
                }
            }
        }
        // The cache is replaced even when there were no results, leaving both lists empty; the
        // broadcast that follows carries no error extra.
        AccesspointCache.getInstance().update(Accesspoint.deduplicate(openAccesspoints), Accesspoint.deduplicate(securedAccesspoints));

        Intent intent = new Intent();
        intent.setAction("com.obvevan.intent.scan.complete");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }
}
