/*
 * Drives the connected-network screen under Robolectric against a faked Wi-Fi connection, session
 * preferences and traffic counters, then checks its labels, timers, web launches, drawer and exit
 * rules. connect() sets up a network in the shadow WifiManager before a screen is opened.
 * session() writes the values the screen reads from its session preferences. open() builds a
 * screen and records its controller so the @After method can pause each one. Main-looper work runs
 * only when idle() or an idleFor call drains it, so assertions on dialogs, broadcasts and started
 * activities follow those calls.
 */
package com.obvevan.ui;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvevan.engine.utils.Accesspoint;
import com.obvevan.engine.utils.AccesspointRegistry;
import com.obvevan.wifi.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CurrentWifiTest {
    /**
     * Address that every web launch in the first test is expected to carry.
     */
    private static final String START = "http://www.portal.example/start";
    private final Application app = RuntimeEnvironment.getApplication();
    private final WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    private final List<ActivityController<CurrentWifiActivity>> opened = new ArrayList<>();

    @Test
    public void showsTheConnectionAndItsActions() throws Exception {
        connect(false);
        Accesspoint live = new Accesspoint();
        live.macAddress = "Home";
        live.connected = true;
        live.quality = 4;
        // The registry is a process-wide singleton, so the access point set here is what the
        // screen reads, and pause() must clear it.
        AccesspointRegistry.getInstance().setCurrent(live);
        // stime is 3725000 ms in the past, which is 1 h 2 min 5 s, so the elapsed label should
        // start with 01:0 once the timer ticks. drx is the received-bytes baseline.
        session().putLong("stime", System.currentTimeMillis() - 3725000).putBoolean("istatus", true)
                .putBoolean("cportal", true).putLong("drx", 3000000).commit();
        // Wi-Fi traffic is total minus mobile: 5000000 - 1000000 = 4000000 received bytes. Less
        // the 3000000 baseline, that leaves 1000000, shown as 1.0 MB.
        ShadowTrafficStats.setTotalRxBytes(5000000);
        ShadowTrafficStats.setMobileRxBytes(1000000);
        CurrentWifiActivity activity = open(false);

        assertEquals("Home", activity.getActionBar().getTitle());
        // Quality 4 is rendered as Excellent after the online state.
        assertEquals("Online | Excellent", text(activity, R.id.wifiRouterStatus));
        // connect(false) leaves WPA_PSK unset, so the network reads as open.
        assertEquals("Open network", text(activity, R.id.wifiRouterType));
        // The captive portal opens the web screen, once.
        assertEquals(START, nextWeb(activity).getDataString());
        // A later connected broadcast must not start the portal screen a second time.
        broadcast("connected");
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The elapsed time is filled in on a real-time timer. This polls up to 40 times at 100 ms
        // (4 s in all), draining the main looper each round, until the label leaves its "-"
        // placeholder.
        for (int i = 0; i < 40 && "-".equals(text(activity, R.id.textConnected)); i++) {
            Thread.sleep(100);
            idle();
        }
        assertTrue(text(activity, R.id.textConnected).startsWith("01:0"));
        assertEquals("1.0 MB", text(activity, R.id.textDataUsage));

        // With default preferences the launch button opens the in-app web screen. Turning
        // useOwnBrowser off switches it to a plain ACTION_VIEW intent.
        activity.findViewById(R.id.acbuttonLaunchWeb).performClick();
        assertEquals(START, nextWeb(activity).getDataString());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("useOwnBrowser", false).commit();
        activity.findViewById(R.id.acbuttonLaunchWeb).performClick();
        Intent outside = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals(START, outside.getDataString());

        shadowOf(activity).clickMenuItem(R.id.menu_current_share);
        Dialog share = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Home", ((TextView) share.findViewById(R.id.apName)).getText().toString());

        // Disconnect removes the configured network at once, yet the screen stays open until the
        // disconnected broadcast arrives.
        activity.findViewById(R.id.acbuttonDisconnect).performClick();
        assertTrue(wm.getConfiguredNetworks().isEmpty());
        assertFalse(activity.isFinishing());
        broadcast("disconnected");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closesWithoutConnectionAndAfterAnErrorOnALostOne() {
        // With no Wi-Fi connection set up, the screen finishes during creation.
        assertTrue(open(false).isFinishing());

        connect(false);
        CurrentWifiActivity activity = open(false);
        // Losing the connection while the screen is open shows an error first. The screen finishes
        // only once that dialog is dismissed and the looper is drained.
        broadcast("disconnected");
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals("The Wi-Fi connection was closed.", ((TextView) error.findViewById(R.id.alertdialogmessage)).getText().toString());
        assertFalse(activity.isFinishing());
        error.dismiss();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closeModeHasTheDrawerAndNeedsTwoBacks() {
        connect(false);
        CurrentWifiActivity activity = open(true);
        // The menu key opens the drawer in close mode; idleFor gives the slide a second to run.
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(activity.drawerLayout.isDrawerOpen(activity.navigationView));
        idle();
        // The navigation view's first child holds the row list, so that list's children are the
        // menu rows, searched here by label.
        ViewGroup rows = (ViewGroup) ((ViewGroup) activity.navigationView.getChildAt(0)).getChildAt(0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if ("Settings".contentEquals(((TextView) rows.getChildAt(i)).getText())) {
                rows.getChildAt(i).performClick();
            }
        }
        // Picking Settings closes the drawer, given 300 ms to slide, and starts the settings
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertFalse(activity.drawerLayout.isDrawerOpen(activity.navigationView));
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // In close mode the first back only shows the toast and opens the drawer; the second back
        // finishes the screen.
        pressBack(activity);
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.drawerLayout.isDrawerOpen(activity.navigationView));
        assertFalse(activity.isFinishing());
        pressBack(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void durationUsageAndStatusRules() throws Exception {
        // Milliseconds are split into hours, minutes and seconds. 3725000 ms is 3725 s, which is 1
        // h plus 125 s, so 01:02:05. 90000000 ms is 25 h, and hours do not wrap at 24.
        assertEquals("00:00:00", CurrentWifiActivity.formatDuration(0));
        assertEquals("01:02:05", CurrentWifiActivity.formatDuration(3725000));
        assertEquals("25:00:00", CurrentWifiActivity.formatDuration(90000000));

        connect(true);
        CurrentWifiActivity activity = open(false);
        assertEquals("Private network", text(activity, R.id.wifiRouterType));

        // Decimal units over the baseline; nothing over it shows "-".
        String[] usage = {"-", "999.0 KB", "1.0 MB", "1.5 GB"};
        // Each round reads total received bytes against the 2000000 and 1000 baselines, with every
        // transmit counter at zero. 2001000 - 2001000 = 0 shows "-". 3000000 leaves 999000 (999.0
        // KB), 3001000 leaves 1000000 (1.0 MB), and 1501000000 leaves 1500000000 (1.5 GB), all in
        // steps of 1000.
        int[] rx = {2001000, 3000000, 3001000, 1501000000};
        for (int i = 0; i < usage.length; i++) {
            ShadowTrafficStats.setTotalRxBytes(rx[i]);
            ShadowTrafficStats.setMobileRxBytes(0);
            ShadowTrafficStats.setTotalTxBytes(0);
            ShadowTrafficStats.setMobileTxBytes(0);
            // The baselines are rewritten each round before updateDataStats reads them.
            session().putLong("drx", 2000000).putLong("dtx", 1000).commit();
            activity.updateDataStats();
            assertEquals(usage[i], text(activity, R.id.textDataUsage));
        }

        // Online, login, connected; online needs a live network, login a connected point.
        String[] status = {"Online | No signal", "Connected", "Connected", "Login required"};
        // Round by round: a live network with istatus gives Online, with No signal for this point.
        // No network drops it to Connected. istatus false with an unconnected point stays
        // Connected. Only a connected point with cportal set reads Login required.
        boolean[] network = {true, false, true, true};
        boolean[] istatus = {true, true, false, false};
        boolean[] connected = {false, false, false, true};
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int i = 0; i < status.length; i++) {
            // A null active network stands for no live connection; the mobile NetworkInfo serves
            // only as some non-null network.
            shadowOf(cm).setActiveNetworkInfo(network[i] ? cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) : null);
            session().putBoolean("istatus", istatus[i]).putBoolean("cportal", true).commit();
            activity.accesspoint.connected = connected[i];
            activity.refreshStatus();
            assertEquals(status[i], text(activity, R.id.wifiRouterStatus));
        }

        // A pause right after a refresh stops the timer that the refresh started
        activity.refreshStatus();
        activity.stopRefreshTimer();
        // Waits 200 ms so that a tick scheduled by the refresh could have fired before the field
        // is checked.
        Thread.sleep(200);
        assertNull(activity.refreshTimer);
    }

    @After
    public void pause() {
        // Pausing each screen stops work that would outlive the test. The access point is cleared
        // because the registry singleton survives between tests.
        for (ActivityController<CurrentWifiActivity> screen : opened) {
            screen.pause();
        }
        AccesspointRegistry.getInstance().setCurrent(null);
    }

    private CurrentWifiActivity open(boolean close) {
        // The close extra selects the mode with the navigation drawer and the two-step back.
        Intent intent = new Intent(app, CurrentWifiActivity.class).putExtra("close", close);
        // setup() runs create, start, post-create, resume and visible, so the returned screen is
        // already showing.
        opened.add(Robolectric.buildActivity(CurrentWifiActivity.class, intent).setup());
        return opened.get(opened.size() - 1).get();
    }

    private void broadcast(String action) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.obvevan.intent." + action));
        idle();
    }

    private Intent nextWeb(CurrentWifiActivity activity) {
        // Started activities queue in the shadow, and each call takes the next one, so every
        // launch must be read once in order.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private void connect(boolean secured) {
        WifiConfiguration config = new WifiConfiguration();
        // Configured SSIDs are kept in quotes while WifiInfo holds the bare name. The network id
        // from addNetwork ties the connection to this configuration.
        config.SSID = "\"Home\"";
        config.status = WifiConfiguration.Status.ENABLED;
        // The WPA_PSK bit alone decides whether the screen shows a private or an open network.
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK, secured);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Home");
        shadowOf(info).setNetworkId(wm.addNetwork(config));
        // COMPLETED marks the supplicant as fully associated.
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wm).setConnectionInfo(info);
    }

    private SharedPreferences.Editor session() {
        // Returns an editor, so callers must commit before the screen can see the values.
        return app.getSharedPreferences("JoikuWifiSession", Context.MODE_PRIVATE).edit();
    }

    private static String text(CurrentWifiActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Sends the back key as the device does, then lets the drawer slide. */
    static void pressBack(android.app.Activity activity) {
        // Android fires back on the up event of a tracked down event, so both halves are sent.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
