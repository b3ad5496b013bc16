/*
 * Tests how WifiMonitorService and WifiHelper read the current Wi-Fi connection, and how the
 * service keeps notification 1 in step with it. The helper save adds a configuration and returns
 * its id. connect sets the shadow WifiInfo. wifi adds a Wi-Fi network and sends a sticky
 * connectivity broadcast. settle drains the main looper and the service's executor, so
 * notification can be read once the service's work is done. AccesspointRegistry's current point is
 * set by one test and reset at its end.
 */
package com.obvevan.engine.wifi;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.obvevan.engine.utils.Accesspoint;
import com.obvevan.engine.utils.AccesspointRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MonitorRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    private final ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

    @Test
    public void buildAccesspointMapsTheSavedNetworkAndItsSecurity() {
        // The service is created only to reach its stateReceiver.
        WifiStateReceiver receiver = Robolectric.buildService(WifiMonitorService.class).create().get().stateReceiver;
        // Id 99 matches no saved configuration and no configuration named "Home" has been saved
        // yet, so the security type prints empty and saved is 3. The name comes from the SSID, and
        // the ssid field holds the BSSID.
        Accesspoint point = receiver.buildAccesspoint(connect(99, SupplicantState.COMPLETED));
        assertEquals("Home 00:11:22:33:44:55 -50  3", point.macAddress + " " + point.ssid + " " + point.rssi + " " + point.securityType + " " + point.saved);

        // The configuration of the current network id: open and WPA are saved 3, EAP and 802.1x 2.
        int[] keys = {-1, WifiConfiguration.KeyMgmt.WPA_PSK, WifiConfiguration.KeyMgmt.WPA_EAP, WifiConfiguration.KeyMgmt.IEEE8021X};
        // Key -1 sets no key-management bit, which maps to type "0".
        String[] mapped = {"0 3", "2 3", "3 2", "4 2"};
        for (int i = 0; i < keys.length; i++) {
            int id = save("\"Home\"", keys[i]);
            point = receiver.buildAccesspoint(connect(id, SupplicantState.COMPLETED));
            assertEquals(mapped[i], point.securityType + " " + point.saved);
            // Each configuration is removed again, so the next loop iteration finds only its own.
            wm.removeNetwork(id);
        }

        // Otherwise the saved network named as WifiInfo writes it, quotes included.
        save("Home", WifiConfiguration.KeyMgmt.WPA_EAP);
        // A configuration saved as bare Home does not match the quoted name, so the type stays
        // empty and saved stays 3.
        point = receiver.buildAccesspoint(connect(99, SupplicantState.COMPLETED));
        assertEquals(" 3", point.securityType + " " + point.saved);
        save("\"Home\"", WifiConfiguration.KeyMgmt.WPA_EAP);
        // Once saved with quotes it matches: EAP gives type 3 and saved 2. The returned name has
        // no quotes.
        point = receiver.buildAccesspoint(connect(99, SupplicantState.COMPLETED));
        assertEquals("Home 3 2", point.macAddress + " " + point.securityType + " " + point.saved);
    }

    @Test
    public void connectedAccesspointNeedsACompletedConnection() {
        int id = save("\"Home\"", WifiConfiguration.KeyMgmt.WPA_PSK);
        Accesspoint live = new Accesspoint();
        live.macAddress = "Home";
        live.connected = true;
        live.quality = 3;
        // The registry's current point supplies the live connected and quality values when its
        // name matches the connected network.
        AccesspointRegistry.getInstance().setCurrent(live);
        connect(id, SupplicantState.COMPLETED);
        // false asks for the non-strict check, which needs only a COMPLETED supplicant state on
        // the id of a saved network.
        Accesspoint ap = WifiHelper.getConnectedAccesspoint(app, false);
        assertEquals("Home 00:11:22:33:44:55 2 true 3", ap.macAddress + " " + ap.ssid + " " + ap.securityType + " " + ap.connected + " " + ap.quality);

        // Strict asks for Wi-Fi as the active connected network.
        assertNull(WifiHelper.getConnectedAccesspoint(app, true));
        // Reporting Wi-Fi as the active, connected network is what lets the strict check succeed.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, true));
        assertEquals("Home", WifiHelper.getConnectedAccesspoint(app, true).macAddress);

        // The registry's live values belong to its own network only.
        live.macAddress = "Other";
        // With the registry naming another network, none of its live values are copied, so
        // connected is false.
        assertFalse(WifiHelper.getConnectedAccesspoint(app, false).connected);

        // A connection still in the four-way handshake gives null, and so does network id -1 in a
        // COMPLETED state.
        connect(id, SupplicantState.FOUR_WAY_HANDSHAKE);
        assertNull(WifiHelper.getConnectedAccesspoint(app, false));
        connect(-1, SupplicantState.COMPLETED);
        assertNull(WifiHelper.getConnectedAccesspoint(app, false));
        // The registry is a singleton, so it is cleared to keep other tests from seeing this
        // access point.
        AccesspointRegistry.getInstance().setCurrent(null);
    }

    @Test
    public void mobileDataIsNoWifiConnection() throws Exception {
        // Wi-Fi off and mobile data up, as the platform's sticky broadcast tells the service at its start.
        wm.setWifiEnabled(false);
        // A sticky broadcast is also delivered to receivers registered later, so the service sees
        // this state when it starts.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        WifiMonitorService service = Robolectric.buildService(WifiMonitorService.class).create().get();
        settle(service);
        // With no Wi-Fi connection the service posts no notification.
        assertNull(notification());

        // Wi-Fi joins beside mobile data, then is turned off.
        wm.setWifiEnabled(true);
        connect(99, SupplicantState.COMPLETED);
        wifi(service, NetworkInfo.DetailedState.CONNECTED);
        assertEquals("Home", notification().extras.getString(Notification.EXTRA_TITLE));
        wm.setWifiEnabled(false);
        // Losing Wi-Fi removes the notification, and the service stops itself.
        wifi(service, NetworkInfo.DetailedState.DISCONNECTED);
        assertNull(notification());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void notificationFollowsAPortalLogin() throws Exception {
        WifiMonitorService service = Robolectric.buildService(WifiMonitorService.class).create().get();
        connect(99, SupplicantState.COMPLETED);
        // The three cases are: captive portal only gives "Login required" with istatus false and
        // cportal true; validated plus portal gives "Online" with both true; no capabilities gives
        // "Connected" with both false.
        int[][] caps = {{NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL},
                {NetworkCapabilities.NET_CAPABILITY_VALIDATED, NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL}, {}};
        String[] status = {"Login required false true", "Online true true", "Connected false false"};
        for (int i = 0; i < caps.length; i++) {
            NetworkCapabilities nc = ShadowNetworkCapabilities.newInstance();
            for (int cap : caps[i]) {
                shadowOf(nc).addCapability(cap);
            }
            shadowOf(cm).setNetworkCapabilities(ShadowNetwork.newInstance(1), nc);
            if (i == 0) {
                // Only the first pass goes through the connectivity broadcast; the later ones rely
                // on the periodic re-read.
                wifi(service, NetworkInfo.DetailedState.CONNECTED);
            } else {
                // The status is read again every 30 s while on the same network.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            }
            Notification n = notification();
            assertEquals("Home", n.extras.getString(Notification.EXTRA_TITLE));
            // The service records the online flag under istatus and the portal flag under cportal
            // in these session preferences.
            SharedPreferences session = app.getSharedPreferences("JoikuWifiSession", Context.MODE_PRIVATE);
            assertEquals(status[i], n.extras.getString(Notification.EXTRA_TEXT) + " " + session.getBoolean("istatus", false)
                    + " " + session.getBoolean("cportal", false));
        }
    }

    private Notification notification() {
        // The service's Wi-Fi notification uses id 1; null means none is posted.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    // The Wi-Fi network itself changes, while mobile data stays the active network.
    private void wifi(WifiMonitorService service, NetworkInfo.DetailedState state) throws Exception {
        // The Wi-Fi network is added with id 1 and reported as connected only in the CONNECTED
        // state. The active network info is left alone.
        shadowOf(cm).addNetwork(ShadowNetwork.newInstance(1), ShadowNetworkInfo.newInstance(state,
                ConnectivityManager.TYPE_WIFI, 0, true, state == NetworkInfo.DetailedState.CONNECTED));
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle(service);
    }

    private static void settle(WifiMonitorService service) throws Exception {
        // The first idle delivers the broadcast and whatever the receiver posts. Waiting for a
        // no-op task on the executor lets the work queued there before it finish, and the second
        // idle runs what that work posted back to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        service.executor.submit(Thread::yield).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int save(String ssid, int key) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = ssid;
        config.status = WifiConfiguration.Status.ENABLED;
        // A negative key leaves every key-management bit clear.
        if (key >= 0) {
            config.allowedKeyManagement.set(key);
        }
        return wm.addNetwork(config);
    }

    private WifiInfo connect(int id, SupplicantState state) {
        // The name Home, the BSSID and rssi -50 are fixed; only the network id and supplicant
        // state vary. The info is also returned so buildAccesspoint can be called on it directly.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Home");
        shadowOf(info).setBSSID("00:11:22:33:44:55");
        shadowOf(info).setRssi(-50);
        shadowOf(info).setNetworkId(id);
        shadowOf(info).setSupplicantState(state);
        shadowOf(wm).setConnectionInfo(info);
        return info;
    }
}
