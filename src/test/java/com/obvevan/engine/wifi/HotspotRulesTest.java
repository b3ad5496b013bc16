/*
 * Tests how HotspotManager builds hotspot configurations and how the client list shows ping
 * results. createConfiguration is checked for an open network, for WPA2, and for a WPA fallback
 * forced by setting a private field. The reachability test pings one loopback client through
 * pingAll and waits on a latch for onFinish. It then adds an unreachable client and an unpinged
 * one, binds a ClientAdapter row for each, and checks the text colour of each row.
 */
package com.obvevan.engine.wifi;

import android.app.Application;
import android.graphics.Color;
import android.net.wifi.WifiConfiguration;
import android.widget.LinearLayout;

import com.obvevan.ui.hotspot.ClientAdapter;
import com.obvevan.ui.hotspot.ClientViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import device.HotspotWifiManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HotspotRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    // Open without a passphrase, WPA2 where the platform has it, WPA otherwise
    @Test
    public void createConfiguration() throws Exception {
        // The wifi service is replaced before HotspotManager is constructed, so the manager is
        // built over the HotspotWifiManager instance.
        shadowOf(app).setSystemService(Application.WIFI_SERVICE, new HotspotWifiManager(app));
        HotspotManager manager = new HotspotManager(app);
        // An empty passphrase gives an open configuration: no preSharedKey, NONE key management,
        // OPEN auth, and a visible SSID.
        WifiConfiguration open = manager.createConfiguration("Cafe", "");
        assertEquals("Cafe", open.SSID);
        assertNull(open.preSharedKey);
        assertTrue(open.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
        assertTrue(open.allowedAuthAlgorithms.get(WifiConfiguration.AuthAlgorithm.OPEN));
        assertFalse(open.hiddenSSID);

        WifiConfiguration wpa2 = manager.createConfiguration("Cafe", "12345678");
        assertEquals("12345678", wpa2.preSharedKey);
        // WPA2_PSK is the only key-management bit set.
        assertEquals(1, wpa2.allowedKeyManagement.cardinality());
        assertTrue(wpa2.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA2_PSK));

        // A platform without WPA2_PSK
        Field wpa2Key = HotspotManager.class.getDeclaredField("wpa2PskKeyMgmt");
        // Setting the private wpa2PskKeyMgmt field to -1 stands for a platform without WPA2_PSK.
        wpa2Key.setAccessible(true);
        wpa2Key.setInt(manager, -1);
        // The fallback uses WPA_PSK with TKIP group and pairwise ciphers and allows both the WPA
        // and RSN protocols.
        WifiConfiguration wpa = manager.createConfiguration("Cafe", "12345678");
        assertEquals("Cafe", wpa.SSID);
        assertEquals("12345678", wpa.preSharedKey);
        assertTrue(wpa.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
        assertTrue(wpa.allowedGroupCiphers.get(WifiConfiguration.GroupCipher.TKIP));
        assertTrue(wpa.allowedPairwiseCiphers.get(WifiConfiguration.PairwiseCipher.TKIP));
        assertTrue(wpa.allowedProtocols.get(WifiConfiguration.Protocol.WPA));
        assertTrue(wpa.allowedProtocols.get(WifiConfiguration.Protocol.RSN));
    }

    // A client that answers shows as reachable, one that does not as unreachable, an unpinged one as unknown
    @Test
    public void clientReachability() throws Exception {
        // Only this machine is pinged: its loopback answers
        ArrayList<ArpEntry> clients = new ArrayList<>(Arrays.asList(new ArpEntry("127.0.0.1", "02:00:00:00:00:01")));
        // pingAll finishes asynchronously; the latch is counted down in onFinish, and the test
        // fails if that does not happen within 20 seconds.
        final CountDownLatch done = new CountDownLatch(1);
        HotspotManager.pingAll(clients, new WifiListener() {
            public void onUpdate(ArpEntry entry) {
            }

            public void onFinish() {
                done.countDown();
            }
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));
        // This client is marked unreachable with -1 by hand, and the next one is never pinged, so
        // its state stays unknown.
        ArpEntry unreachable = new ArpEntry("127.0.0.2", "02:00:00:00:00:02");
        unreachable.setReachability(-1);
        clients.add(unreachable);
        clients.add(new ArpEntry("127.0.0.3", "02:00:00:00:00:03"));

        ClientAdapter adapter = new ClientAdapter(clients, null);
        // The expected colours by index are: reachable black, unreachable light gray, unknown
        // gray.
        int[] colors = {Color.BLACK, Color.LTGRAY, Color.GRAY};
        for (int i = 0; i < colors.length; i++) {
            ClientViewHolder row = adapter.createViewHolder(new LinearLayout(app), 0);
            // Each row is bound to the client at the same index, and the IP address serves as the
            // failure message for the colour check.
            adapter.bindClient(row, i);
            assertEquals(clients.get(i).getIpAddress(), row.ipText.getText().toString());
            assertEquals(clients.get(i).getIpAddress(), colors[i], row.ipText.getCurrentTextColor());
        }
    }
}
