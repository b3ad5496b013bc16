/*
 * Drives the device's Wi-Fi hotspot through WifiManager methods looked up by name with reflection,
 * so the constructor throws NoSuchMethodException when any of the four is absent.
 * setHotspotEnabled switches the Wi-Fi radio off before starting the hotspot and keeps its earlier
 * state in wifiWasEnabled so it can be turned back on. Hotspot clients come from the kernel ARP
 * table: resolveArpEntries rebuilds a caller's client list from it, and pingAll checks each client
 * on its own thread and reports through a WifiListener.
 */
package com.obvevan.engine.wifi;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Class that defines methods for getting, setting, and determining the status of a hotspot
 */
public final class HotspotManager {
    private final WifiManager wifiManager;
    /**
     * Value of KeyMgmt.WPA2_PSK read by reflection, or -1 when the field can't be read;
     * createConfiguration uses it to choose WPA2 or WPA.
     */
    private final int wpa2PskKeyMgmt;
    /**
     * Null when the field can't be read.
     */
    public final String wifiApStateChangedAction;
    private final String tag = "Wifi Access Manager";
    // The device's ARP table, where the hotspot's clients show up
    public static String arpTablePath = "/proc/net/arp";
    private Method getWifiApStateMethod;
    private Method setWifiApEnabledMethod;
    private Method getWifiApConfigurationMethod;
    private Method isWifiApEnabledMethod;

    /**
     * Set on each enabling call and left alone when disabling, so a later switch-off can restore
     * the Wi-Fi state seen before the hotspot came on.
     */
    private boolean wifiWasEnabled = false;


    public boolean getWifiWasEnabled() {
		return wifiWasEnabled;
	}

	public void setWifiWasEnabled(boolean wifiWasEnabled) {
		this.wifiWasEnabled = wifiWasEnabled;
	}

	public HotspotManager(Context context) throws NoSuchMethodException {
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        setWifiApEnabledMethod = wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, Boolean.TYPE);

        // A null parameter-type array selects the method with no parameters.
        getWifiApConfigurationMethod = wifiManager.getClass().getMethod("getWifiApConfiguration", (Class<?>[]) null);
        getWifiApStateMethod = wifiManager.getClass().getMethod("getWifiApState");
        isWifiApEnabledMethod = wifiManager.getClass().getMethod("isWifiApEnabled");
        isWifiApEnabledMethod.setAccessible(true);
        int mgmtKey;
        try {
            // getInt on a static field ignores its argument; any reflection failure leaves -1.
            mgmtKey = WifiConfiguration.KeyMgmt.class.getField("WPA2_PSK").getInt(WifiConfiguration.KeyMgmt.class);
        } catch (Exception e) {
            mgmtKey = -1;
        }
        wpa2PskKeyMgmt = mgmtKey;
        String apStateChanged;
        try {
            apStateChanged = (String) WifiManager.class.getField("WIFI_AP_STATE_CHANGED_ACTION").get(WifiManager.class);
        } catch (Exception e) {
            apStateChanged = null;
        }
        wifiApStateChangedAction = apStateChanged;
    }

    //Turns the hotspot on or off. When turning it on, the WiFi radio is disabled first
    //and re-enabled afterwards if the hotspot could not be started.
    public boolean setHotspotEnabled(WifiConfiguration hotspotConfig, boolean enabled) {

        boolean res;

        try {
            if(enabled){
                // The radio's state is recorded before it is switched off. A failure to switch it
                // off is ignored, and the hotspot call still runs.
                wifiWasEnabled = wifiManager.isWifiEnabled();

                try {
                    //disables the WiFi radio
                    wifiManager.setWifiEnabled(false);
                }
                catch ( Exception e){

                }
            }
            // A null result fails unboxing with NullPointerException, which the outer catch turns
            // into false.
            res = (Boolean) setWifiApEnabledMethod.invoke(wifiManager, hotspotConfig, enabled);

            //if WiFi was enabled, reenable the WiFi radio unless the hotspot was just turned on successfully
            if(wifiWasEnabled && !(enabled && res)){
                try {
                    wifiManager.setWifiEnabled(true);
                }
                catch (Exception e){

                }
            }
        } catch (Exception ex) {
            //if turning on the hotspot fails, reenable the WiFi radio
            if(enabled && wifiWasEnabled){
                wifiManager.setWifiEnabled(true);
            }
            return false;
        }


        return res;
    }

    public WifiConfiguration getHotspotConfiguration() {
        WifiConfiguration conf = null;
        try {
            // Any failure of the reflective call leaves conf null, so callers can receive null.
            conf = (WifiConfiguration) getWifiApConfigurationMethod.invoke(wifiManager, (Object[]) null);
        } catch (Exception ex) {
        }
        return conf;
    }

    public boolean isHotspotEnabled() {
        boolean state;
        try {
            // Any failure, including a null result, reads as disabled.
            state = (Boolean) isWifiApEnabledMethod.invoke(wifiManager);
        } catch (Exception ex) {
            state = false;
        }
        return state;
    }

    public int getHotspotState() {
        int state;
        try {
            state = ((Integer) getWifiApStateMethod.invoke(wifiManager)).intValue();
        } catch (Exception ex) {
            state = WifiManager.WIFI_STATE_UNKNOWN;
        }
        return state;
    }

    // Builds a hotspot configuration: open without a passphrase, otherwise WPA2 if available, else WPA
    public WifiConfiguration createConfiguration(String ssid, String passphrase) {
        WifiConfiguration apConfig = new WifiConfiguration();
        apConfig.hiddenSSID = false;
        // passphrase must not be null, since isEmpty is called on it directly; an empty one gives
        // an open network.
        if (passphrase.isEmpty()) {
            // OPEN security implementation
            apConfig.SSID = ssid;
            apConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            apConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (wpa2PskKeyMgmt > 1) {
            // Use a WPA2 configuration
            apConfig.SSID = ssid;
            // Reached only when wpa2PskKeyMgmt is above 1. A value of 1 or lower, including -1
            // from a failed lookup, falls through to the WPA branch.
            apConfig.preSharedKey = passphrase;
            apConfig.allowedKeyManagement.set(this.wpa2PskKeyMgmt);
        } else {
            // Use a WPA configuration
            apConfig.SSID = ssid;
            apConfig.preSharedKey = passphrase;
            // The WPA fallback allows TKIP ciphers with both the WPA and RSN protocols.
            apConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            apConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            apConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            apConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
            apConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        }
        return apConfig;
    }

    public static void resolveArpEntries(ArrayList<ArpEntry> allClients) {
        BufferedReader reader = null;
        Map<String, ArpEntry> macClients = new HashMap<String, ArpEntry>();
        try {
            reader = new BufferedReader(new FileReader(arpTablePath));
            String line;
            while ((line = reader.readLine()) != null) {
                // Splitting on runs of spaces puts the IP in column 0, the flags in column 2 and
                // the MAC in column 3. The header splits as "IP", "address", "HW", "type", and its
                // fourth column fails the MAC pattern, so it is skipped.
                String[] splitted = line.split(" +");
                if (splitted != null && splitted.length >= 4) {
                    String ipAddress = splitted[0];
                    String macAddress = splitted[3];
                    String flagsStr = splitted[2];
                    // Rows whose flags are 0x0 are dropped. Each dot in the pattern matches any
                    // character, so it only checks for six two-character groups joined by colons.
                    // Rows are keyed by MAC, so a repeated MAC keeps its last row.
                    if (!flagsStr.equals("0x0") && macAddress != null && macAddress.matches("..:..:..:..:..:..")) {
                        macClients.put(macAddress, new ArpEntry(ipAddress, macAddress));
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
            }
        }

        // Read failures are swallowed, so the rebuild uses whatever rows were parsed, possibly
        // none. Reachability from the caller's old entries carries over to new entries with the
        // same MAC.
        for (ArpEntry clientInfo : allClients) {
            ArpEntry c = macClients.get(clientInfo.getMacAddress());
            if (c != null) { // keep the reachability known for existing clients
                c.setReachability(clientInfo.getReachability());
            }
        }

        // The list is refilled in place with new ArpEntry objects in HashMap order; old entries
        // missing from the table are dropped.
        allClients.clear();
        allClients.addAll(macClients.values());
    }

    public static void pingAll(final ArrayList<ArpEntry> clients, final WifiListener listener) {
        // Null or empty input returns at once and onFinish is never called.
        if (clients == null || clients.isEmpty()) {
            return;
        }

        // One count per client. A task that hits an IOException still counts down, so onFinish
        // still follows.
        final CountDownLatch latch = new CountDownLatch(clients.size());
        ExecutorService service = Executors.newCachedThreadPool();
        for (final ArpEntry entry : clients) {
            service.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        boolean reached = false;
                        InetAddress ia = InetAddress.getByName(entry.getIpAddress());
                        // isReachable gets one second before the system ping command is tried.
                        // onUpdate runs on the worker thread, not the caller's.
                        reached = ia.isReachable(1000);
                        if (!reached) {
                            reached = ping(entry.getIpAddress());
                        }
                        if (reached) {
                            entry.setReachability(1);
                        } else {
                            entry.setReachability(-1);
                        }
                        if (listener != null) {
                            listener.onUpdate(entry);
                        }
                    } catch (IOException e) {
                    }
                    latch.countDown();
                }
            });
        }

        // A separate thread waits on the latch so pingAll returns immediately; onFinish runs on
        // that thread after every client has been tried.
        Thread tt = new Thread() {
            @Override
            public void run() {
                try {
                    latch.await();
                } catch (InterruptedException e) {
                }
                if (listener != null) {
                    listener.onFinish();
                }
            }
        };
        tt.start();
    }

    /**
     * This function implements a ping method that uses ICMP protocol to reach
     * an IP
     */
    public static boolean ping(String hostName) {
        boolean reached = false;
        try {
            Runtime runtime = Runtime.getRuntime();
            // Sends one packet (-c 1) with a one-second deadline (-w 1) and blocks until the
            // command exits. Only exit status 0 counts as reached, and any failure to run the
            // command gives false.
            Process proc = runtime.exec("/system/bin/ping -w 1 -c 1 " + hostName);
            int mExitValue = proc.waitFor();
            proc.destroy();
            if (mExitValue == 0) {
                reached = true;
            }
        } catch (Exception e) {
        }
        return reached;
    }

}
