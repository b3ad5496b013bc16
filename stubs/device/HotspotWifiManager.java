package device;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.IWifiManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.ServiceManager;

import java.util.UUID;

/**
 * The device stand-in: the phone's Wi-Fi service with the legacy access-point (hotspot) methods
 * that HotspotManager looks up by reflection, which SDK 35 and Robolectric's WifiManager lack.
 * The start and the tests install it as the {@code wifi} system service
 * (ShadowApplication#setSystemService(Context.WIFI_SERVICE, new HotspotWifiManager(context))).
 *
 * It is built like the framework builds its WifiManager, on Robolectric's wifi binder, so that
 * Robolectric's ShadowWifiManager serves everything else (Wi-Fi on/off, scans, networks, the
 * stored access-point configuration).
 *
 * Like a phone's, its stored access-point configuration starts as the factory default: the SSID
 * AndroidAP with a random WPA2 passphrase.
 *
 * The access point goes from disabled (11) to enabled (13) and back, and each change (only a change) is
 * broadcast as WIFI_AP_STATE_CHANGED with the new and the previous state. A test can make the
 * next start fail: it then returns false and the state becomes failed (14). It can also hold the
 * next start in enabling (12), as a phone's takes a while, until it calls finishStart().
 */
public class HotspotWifiManager extends WifiManager {

    private final Context context;
    private int apState = WIFI_AP_STATE_DISABLED;
    private boolean failNextStart = false;
    private boolean holdNextStart = false;

    public HotspotWifiManager(Context context) {
        super(context, IWifiManager.Stub.asInterface(ServiceManager.getService(Context.WIFI_SERVICE)),
                Looper.getMainLooper());
        this.context = context;
        setWifiApConfiguration(defaultApConfiguration());
    }

    // The factory default, made the way the legacy framework made it on first boot
    private static WifiConfiguration defaultApConfiguration() {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "AndroidAP";
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA2_PSK);
        String randomUUID = UUID.randomUUID().toString();
        config.preSharedKey = randomUUID.substring(0, 8) + randomUUID.substring(9, 13);
        return config;
    }

    /** Makes the next setWifiApEnabled(config, true) fail. */
    public void failNextStart() {
        failNextStart = true;
    }

    /** Holds the next setWifiApEnabled(config, true) in enabling (12). */
    public void holdNextStart() {
        holdNextStart = true;
    }

    /** Ends a held start: the access point is enabled. */
    public void finishStart() {
        setApState(WIFI_AP_STATE_ENABLED);
    }

    public boolean setWifiApEnabled(WifiConfiguration wifiConfig, boolean enabled) {
        if (enabled && failNextStart) {
            failNextStart = false;
            setApState(WIFI_AP_STATE_FAILED);
            return false;
        }
        // A configuration given with the start becomes the stored one.
        if (enabled && wifiConfig != null) {
            setWifiApConfiguration(wifiConfig);
        }
        setApState(!enabled ? WIFI_AP_STATE_DISABLED : holdNextStart ? WIFI_AP_STATE_ENABLING : WIFI_AP_STATE_ENABLED);
        holdNextStart = false;
        return true;
    }

    @Override
    public int getWifiApState() {
        return apState;
    }

    @Override
    public boolean isWifiApEnabled() {
        return apState == WIFI_AP_STATE_ENABLED;
    }

    private void setApState(int newState) {
        int previousState = apState;
        if (newState == previousState) {
            return;
        }
        apState = newState;
        Intent intent = new Intent(WIFI_AP_STATE_CHANGED_ACTION);
        intent.putExtra(EXTRA_WIFI_AP_STATE, newState);
        intent.putExtra(EXTRA_PREVIOUS_WIFI_AP_STATE, previousState);
        context.sendBroadcast(intent);
    }
}
