/*
 * Runs MainActivity under Robolectric with a faked wifi state: the device is joined to "Home" and
 * the scan results are set per test. The tests check the flattened text of the wifi ListView and
 * what tapping its rows starts or shows. The shared fields hold the application, its WifiManager
 * and that manager's shadow, plus the list that start() finds. start() must run before
 * pullAndScan() or tap(), since both use that list. pullAndScan() drags the list to ask for a
 * refresh, takes the service intent this starts and runs WifiScanner with it by hand.
 */
package com.obvevan.ui.manager;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obvevan.engine.utils.Accesspoint;
import com.obvevan.engine.utils.AccesspointCache;
import com.obvevan.engine.wifi.WifiScanner;
import com.obvevan.ui.CurrentWifiActivity;
import com.obvevan.ui.MainActivity;
import com.obvevan.ui.QrCodeCaptureActivity;
import com.obvevan.ui.manager.adapter.WifiListAdapter;
import com.obvevan.wifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ManagerFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final WifiManager device = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    private final ShadowWifiManager wifi = shadowOf(device);
    /**
     * Null until start() sets it from the activity's layout.
     */
    private ListView list;

    @Test
    public void listsTheScanAndJoinsATappedNetwork() throws Exception {
        // two "Cafe" access points make one row; a hidden (empty) SSID makes none
        wifi.setScanResults(Arrays.asList(scan("Cafe", "[ESS]"), scan("Cafe", "[ESS]"), scan("", "[ESS]"),
                scan("Locked", "[WPA2-PSK-CCMP][ESS]")));
        start();
        pullAndScan();
        // Sleeps and drains the main looper until the list holds five items (current network, two
        // headers, Cafe, Locked), giving up after 500 rounds of 10 ms so the assertion below
        // reports any shortfall.
        for (int i = 0; i < 500 && list.getCount() < 5; i++) {
            Thread.sleep(10);
            idle();
        }
        // Reads row by row: the current network, then the open header with count 1 (the two Cafe
        // results merged), Cafe, the other header and Locked.
        assertEquals("Home|Connected|" + app.getString(R.string.manager_open_wifis) + "|1|Cafe|"
                + app.getString(R.string.manager_more_wifis) + "|1|Locked|", texts(list));

        // Position 2 is the Cafe row; the expected SSID is quoted, as WifiConfiguration stores it.
        tap(2);
        WifiConfiguration added = device.getConfiguredNetworks().get(0);
        assertEquals("\"Cafe\"", added.SSID);
        // The newly added configuration must also be the network enabled last.
        assertEquals(added.networkId, (int) wifi.getLastEnabledNetwork().first);

        // Locked is WPA2, so a dialog naming it is expected rather than a new configuration.
        tap(4);
        assertEquals("Locked", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.titleApName)).getText());

        tap(0);
        assertEquals(CurrentWifiActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Rows added with notify reach the list at once
        ((WifiListAdapter) list.getAdapter()).addAccessPoints(Arrays.asList(new Accesspoint()), true);
        // Five rows plus the one added gives 6, with no looper idle in between.
        assertEquals(6, list.getCount());
    }

    @Test
    public void failedScanOnlyStopsTheRefreshAndAnEmptyCategoryOpensTheQrReader() throws Exception {
        // Position 1 is the first category header, empty because start() cleared the cache and no
        // scan has run.
        device.setWifiEnabled(false);
        start();
        tap(1);
        assertEquals(QrCodeCaptureActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        pullAndScan();
        // After the failed scan, the second child of the pull container must be gone again, while
        // the current-network row stays.
        assertEquals(View.GONE, ((ViewGroup) list.getParent()).getChildAt(1).getVisibility());
        assertTrue(texts(list).startsWith("Home|"));
    }

    private void start() {
        // The cache is a shared singleton, so emptying it keeps one test's access points out of
        // the next.
        AccesspointCache.getInstance().update(new ArrayList<Accesspoint>(), new ArrayList<Accesspoint>());
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Home");
        shadowOf(info).setNetworkId(7);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        wifi.setConnectionInfo(info);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        list = (ListView) activity.findViewById(R.id.wifiList);
        // getNextStartedService removes each intent it returns, so this empties the queue and
        // leaves pullAndScan only the request from the pull.
        while (shadowOf(app).getNextStartedService() != null) {
            // the scans asked for at the start
        }
    }

    // A pull on the list, then the scan service runs the request it gets
    private void pullAndScan() {
        View pull = (View) list.getParent();
        long t = SystemClock.uptimeMillis();
        // Each pair is {action, y}: down at y 5, move and up at y 300, a 295 px downward drag at x
        // 50, all stamped with time t.
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 5}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_UP, 300}}) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
        }
        // Advances the clock one second so that work posted with a delay also runs.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        Intent request = shadowOf(app).getNextStartedService();
        assertEquals("com.obvevan.wifi.scan", request.getAction());
        // Robolectric does not run a started service by itself, so it is built with the captured
        // intent and given one start command (flags 0, startId 1).
        Robolectric.buildService(WifiScanner.class, request).create().startCommand(0, 1);
        idle();
    }

    private void tap(int position) {
        // The position doubles as the row id; the child at that index matches the adapter position
        // only while the list is scrolled to the top.
        list.performItemClick(list.getChildAt(position), position, position);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Gives each scan a distinct BSSID, ending 10, 11, 12, 13 in call order, so the two Cafe
     * results are separate access points.
     */
    private int bssids;

    private ScanResult scan(String ssid, String capabilities) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = "00:11:22:33:44:" + (10 + bssids++);
        result.capabilities = capabilities;
        result.level = -50;
        return result;
    }

    /**
     * Walks the tree depth first and appends each visible TextView's text plus "|"; a view that is
     * not visible adds nothing, along with everything under it, e.g. a row with "Cafe" gives
     * "Cafe|".
     */
    private static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        String all = "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all += texts(((ViewGroup) view).getChildAt(i));
        }
        return all;
    }
}
