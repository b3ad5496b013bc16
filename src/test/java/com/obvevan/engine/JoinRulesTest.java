/*
 * Tests, under Robolectric, how the engine reads Wi-Fi QR strings, share links, parcels and scan
 * results into access points, how WifiHelper joins a network, and how duplicate sightings are
 * merged. The small builders (ap, seen, scan, type) make the inputs, and network finds a saved
 * configuration in the shadow WifiManager. In connectChoosesHowToJoin, every connect call saves
 * into that same manager. Each later assertion there therefore depends on the networks that the
 * earlier calls saved.
 */
package com.obvevan.engine;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Parcel;
import android.widget.TextView;

import com.obvevan.engine.utils.Accesspoint;
import com.obvevan.engine.utils.AccesspointHolder;
import com.obvevan.engine.wifi.StringCipher;
import com.obvevan.engine.wifi.WifiHelper;
import com.obvevan.ui.utils.WifiQrUtils;
import com.obvevan.ui.utils.WifiUri;
import com.obvevan.wifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JoinRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * WifiHelper saves its configurations into this shadow manager, and network and the size
     * checks read them back from it.
     */
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

    /**
     * The assertions compare macAddress with network names, and identifier ends up as the saved
     * preSharedKey, so here they carry the name and the password.
     */
    private static Accesspoint ap(String name, String type, String identifier) {
        Accesspoint ap = new Accesspoint();
        ap.macAddress = name;
        ap.securityType = type;
        ap.identifier = identifier;
        return ap;
    }

    /**
     * This dereferences the holder, so it suits only text that parseWifi accepts as a Wi-Fi
     * string. Text without an S field still yields a holder, but with no access point, which the
     * null check further down relies on.
     */
    private Accesspoint qr(String text) {
        return WifiQrUtils.parseWifi(app, text).getAccesspoint();
    }

    @Test
    public void parseWifiReadsQrStrings() throws Exception {
        // A backslash escapes a semicolon inside a value, so "My\;Net" reads as "My;Net". T:WPA
        // maps to type "2", and H:true sets hidden.
        Accesspoint ap = qr("WIFI:S:My\\;Net;T:WPA;P:pa\\;ss word;H:true;;");
        assertEquals("My;Net", ap.macAddress);
        assertEquals("pa;ss word", ap.identifier);
        assertEquals("2", ap.securityType);
        assertTrue(ap.hidden);

        // PE1 carries the password encrypted by a StringCipher keyed with the network name "Lab",
        // and parsing decrypts it back. T:WEP maps to type "1", and with no H field the network is
        // not hidden.
        String enc = new StringCipher(app, "Lab").encrypt("hidden99");
        ap = qr("WIFI:S:Lab;T:WEP;PE1:" + enc + ";;");
        assertEquals("hidden99", ap.identifier);
        assertEquals("1", ap.securityType);
        assertFalse(ap.hidden);

        // No T field means open, type "0". WPA with no password leaves the type null. A share link
        // is also accepted as QR input. Plain text that is not a Wi-Fi string gives a null holder.
        assertEquals("0", qr("WIFI:S:Free;;").securityType);
        assertNull(qr("WIFI:S:Lab;T:WPA;;").securityType);
        assertNull(qr("WIFI:T:WPA;P:x;;"));
        assertEquals("Home", qr(WifiUri.buildUri(app, "2", "Home", "pw123456", null, null).toString()).macAddress);
        assertNull(WifiQrUtils.parseWifi(app, "hello"));
    }

    @Test
    public void wifiUriRoundTrip() {
        // The names and the password contain spaces, plus signs, percent signs, slashes, equals
        // signs and non-ASCII letters, and each must come back unchanged through the link's
        // encoding.
        for (String name : new String[] {"Home Net", "A+B", "50%41 / ö"}) {
            Uri link = WifiUri.buildUri(app, "2", name, "p+ss w/rd=", "l1", "t1");
            AccesspointHolder holder = WifiUri.parseUri(app, link);
            assertEquals(name, holder.getAccesspoint().macAddress);
            assertEquals("2", holder.getAccesspoint().securityType);
            assertEquals("p+ss w/rd=", holder.getAccesspoint().identifier);
        }
        Uri noPassword = WifiUri.buildUri(app, "0", "Free", null, null, null);
        // A link built with a null password reads back as an empty identifier, not null.
        assertEquals("", WifiUri.parseUri(app, noPassword).getAccesspoint().identifier);
        // A link to another host, and a link whose path stops after the type, both parse to null.
        assertNull(WifiUri.parseUri(app, Uri.parse("https://other.example/wifi/2/Home/0")));
        assertNull(WifiUri.parseUri(app, Uri.parse("https://www.wlanshare.example/wifi/2")));
    }

    // An access point goes into a parcel and back, with or without a location
    @Test
    public void accessPointParcels() {
        // The rssi of ap is never set, and the copy read from the parcel has -200.
        Accesspoint ap = ap("Home", "2", "pw");
        for (Location location : new Location[] {null, new Location("gps")}) {
            ap.location = location;
            Parcel parcel = Parcel.obtain();
            ap.writeToParcel(parcel, 0);
            // The read position is rewound to the start; without this, createFromParcel would read
            // from the end of the written data.
            parcel.setDataPosition(0);
            Accesspoint back = Accesspoint.CREATOR.createFromParcel(parcel);
            assertEquals("Home", back.macAddress);
            assertEquals("pw", back.identifier);
            assertEquals(location == null, back.location == null);
            assertEquals(-200, back.rssi);
        }
    }

    private WifiConfiguration network(String ssid) {
        for (WifiConfiguration c : wifi.getConfiguredNetworks()) {
            // Saved configurations hold the SSID wrapped in double quotes, so the name is quoted
            // before comparing. The method returns null when no configuration matches.
            if (c.SSID.equals("\"" + ssid + "\"")) {
                return c;
            }
        }
        return null;
    }

    @Test
    public void connectChoosesHowToJoin() {
        // WifiHelper is built on a set-up activity, because the passkey dialog in the last case is
        // shown from it.
        WifiHelper helper = new WifiHelper(Robolectric.buildActivity(Activity.class).setup().get());
        int open = helper.connect(ap("Free", "0", ""), null, true);
        assertEquals(0, WifiHelper.getSecurityType(network("Free")).intValue());
        // For WEP, the password passed in ("abcde") is stored, quoted, in wepKeys[0].
        int wep = helper.connect(ap("Old", "1", ""), "abcde", true);
        assertEquals("\"abcde\"", network("Old").wepKeys[0]);
        // For WPA, the link's identifier "fromlink1" is stored as preSharedKey instead of the
        // typed "abc".
        int wpa = helper.connect(ap("Home", "2", "fromlink1"), "abc", true);
        assertEquals("\"fromlink1\"", network("Home").preSharedKey);
        assertEquals(3, wifi.getConfiguredNetworks().size());

        // Saved networks are enabled again, without a new configuration or a password
        assertEquals(open, helper.connect(ap("Free", "0", ""), null, true));
        assertEquals(wep, helper.connect(ap("Old", "1", ""), null, true));
        assertEquals(wpa, helper.connect(ap("Home", "2", ""), null, true));
        // The network enabled last is the saved WPA one, so the join reused its id instead of
        // adding a new configuration.
        assertEquals(wpa, shadowOf(wifi).getLastEnabledNetwork().first.intValue());
        assertEquals(3, wifi.getConfiguredNetworks().size());

        // Other security, no usable password: the passkey dialog asks for one
        assertEquals(-1, helper.connect(ap("Home", "1", "abc"), "abcd", true));
        // The dialog is posted to the main looper; running the looper until idle shows it, so
        // getLatestDialog can find it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Home", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.titleApName)).getText().toString());
        // Asking for a passkey saves no configuration.
        assertEquals(3, wifi.getConfiguredNetworks().size());
    }

    private static Accesspoint scan(String capabilities) {
        // Only the capabilities string varies; the name, BSSID, rssi -60 and frequency 2412 are
        // fixed.
        return WifiHelper.fromScanResult(ShadowScanResult.newInstance("Net", "00:11:22:33:44:55", capabilities, -60, 2412));
    }

    /**
     * The first argument sets a key-management bit, and each later one sets an auth-algorithm bit.
     */
    private static int type(int... keyMgmtThenAuth) {
        WifiConfiguration c = new WifiConfiguration();
        c.allowedKeyManagement.set(keyMgmtThenAuth[0]);
        for (int i = 1; i < keyMgmtThenAuth.length; i++) {
            c.allowedAuthAlgorithms.set(keyMgmtThenAuth[i]);
        }
        return WifiHelper.getSecurityType(c);
    }

    @Test
    public void securityTypes() {
        // EAP gives type "3" with saved 2. WEP gives "1" and PSK gives "2". ESS alone or an empty
        // string gives "0" with saved 3. The rssi and name are copied from the scan.
        assertEquals("3", scan("[WPA2-EAP-CCMP][ESS]").securityType);
        assertEquals(2, scan("[WPA2-EAP-CCMP][ESS]").saved);
        assertEquals("1", scan("[WEP][ESS]").securityType);
        assertEquals("2", scan("[WPA2-PSK-CCMP][ESS]").securityType);
        assertEquals("0", scan("[ESS]").securityType);
        assertEquals("0", scan("").securityType);
        assertEquals(3, scan("[ESS]").saved);
        assertEquals(-60, scan("[ESS]").rssi);
        assertEquals("Net", scan("[ESS]").macAddress);

        // A configuration with no key-management bit is type 0. IEEE8021X maps to 4, WPA_EAP to 3
        // and WPA_PSK to 2. NONE maps to 1 with SHARED auth and to 0 with OPEN.
        assertEquals(0, WifiHelper.getSecurityType(new WifiConfiguration()).intValue());
        assertEquals(4, type(WifiConfiguration.KeyMgmt.IEEE8021X));
        assertEquals(3, type(WifiConfiguration.KeyMgmt.WPA_EAP));
        assertEquals(2, type(WifiConfiguration.KeyMgmt.WPA_PSK));
        assertEquals(1, type(WifiConfiguration.KeyMgmt.NONE, WifiConfiguration.AuthAlgorithm.SHARED));
        assertEquals(0, type(WifiConfiguration.KeyMgmt.NONE, WifiConfiguration.AuthAlgorithm.OPEN));
    }

    private static Accesspoint seen(String type, String identifier, int quality, int rssi, int saved) {
        // Every sighting has the name "Net" and a non-empty ssid, so only the type, the password
        // and the signal values tell them apart.
        Accesspoint ap = ap("Net", type, identifier);
        ap.ssid = "bssid";
        ap.quality = quality;
        ap.rssi = rssi;
        ap.saved = saved;
        return ap;
    }

    @Test
    public void deduplicateMergesTheSameNetwork() {
        Accesspoint first = seen("2", "", 1, -80, 3);
        // The first two entries share name and type and merge into first: it keeps the higher
        // quality (3 over 1), the stronger rssi (-50 over -80) and the lower saved value (1 over
        // 3), and its ssid is cleared. The type "1" entry stays separate, so the list has 2
        // entries.
        List<Accesspoint> list = Accesspoint.deduplicate(Arrays.asList(first, seen("2", "", 3, -50, 1), seen("1", "", 2, -70, 3)));
        assertEquals(2, list.size());
        assertEquals("", first.ssid);
        assertEquals(3, first.quality);
        assertEquals(-50, first.rssi);
        assertEquals(1, first.saved);

        Accesspoint shared = seen("2", "pw", 0, -90, 3);
        // The entry with a password is the one kept, even though its quality (0 against 4) and
        // rssi (-90 against -40) are worse, and its ssid is cleared.
        list = Accesspoint.deduplicate(Arrays.asList(seen("2", "", 4, -40, 3), shared));
        assertEquals(Arrays.asList(shared), list);
        assertEquals("", shared.ssid);
    }
}
