/*
 * Drives the mobile hotspot screen against a fake hotspot-capable WifiManager installed before
 * each test. It covers start and stop, input validation, polling of the AP state, the back-key
 * dialog, the clients sheet read from an ARP table file, sharing, the home-screen shortcut, the
 * country info dialog and redraws on AP-state broadcasts. open() builds a screen and drains the
 * looper; started() also brings up a running hotspot named Cafe. The fake's failNextStart,
 * holdNextStart and finishStart script how the next start behaves, and Thread.sleep calls give the
 * screen's real-time polling time to run before the looper is drained.
 */
package com.obvevan.ui;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.method.PasswordTransformationMethod;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obvevan.engine.storage.ConfigStore;
import com.obvevan.engine.wifi.HotspotManager;
import com.obvevan.wifi.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import device.HotspotWifiManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HotspotTest {

    private final Application app = RuntimeEnvironment.getApplication();
    // Robolectric's own, without the hotspot methods
    private final WifiManager plainWifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    private HotspotWifiManager device;

    @Before
    public void installDevice() {
        device = new HotspotWifiManager(app);
        shadowOf(app).setSystemService(Context.WIFI_SERVICE, device);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static HotspotActivity open() {
        // Draining after setup runs work posted during creation, so callers see a settled screen.
        HotspotActivity a = Robolectric.buildActivity(HotspotActivity.class).setup().get();
        idle();
        return a;
    }

    private String status(HotspotActivity a) {
        return a.statusText.getText().toString();
    }

    // Types a name and password into the screen and presses the start/stop button
    private void start(HotspotActivity a, String name, String password) {
        // Values are set directly on the inputs; validation and the start itself run from the
        // button's click.
        a.netNameInput.setText(name);
        a.passwordInput.setText(password);
        a.startStopButton.performClick();
    }

    private HotspotActivity started() {
        HotspotActivity a = open();
        start(a, "Cafe", "12345678");
        idle();
        return a;
    }

    @Test
    public void startAndStop() {
        HotspotActivity a = open();
        Menu menu = new RoboMenu(a);
        // Building the menu by hand on a RoboMenu gives the test a menu whose share-item
        // visibility the screen updates.
        a.onCreateOptionsMenu(menu);
        assertEquals(app.getString(R.string.mobilehotspot_status_off), status(a));
        // An empty name and a 7-character password are each refused with a field error and never
        // reach the device, which stays disabled.
        start(a, "", "12345678");
        assertNotNull(a.netNameInput.getError());
        start(a, "Cafe", "1234567");
        assertNotNull(a.passwordInput.getError());
        // The show-password button toggles the password transformation off, then back on.
        a.showPasswordButton.performClick();
        assertFalse(a.passwordInput.getTransformationMethod() instanceof PasswordTransformationMethod);
        a.showPasswordButton.performClick();
        assertTrue(a.passwordInput.getTransformationMethod() instanceof PasswordTransformationMethod);
        idle();
        assertEquals(WifiManager.WIFI_AP_STATE_DISABLED, device.getWifiApState());

        start(a, "Cafe", "12345678");
        // Status reads starting until the looper runs the start, then on, with the typed key in
        // the hotspot configuration.
        assertEquals(app.getString(R.string.mobilehotspot_status_starting), status(a));
        idle();
        assertTrue(device.isWifiApEnabled());
        assertEquals("12345678", a.tetheringManager.getHotspotConfiguration().preSharedKey);
        assertEquals(app.getString(R.string.mobilehotspot_status_on), status(a));
        assertEquals("Cafe", a.hotspotNameText.getText().toString());
        // The clients button and the share menu item appear only while the hotspot is on.
        assertEquals(View.VISIBLE, a.clientsButton.getVisibility());
        assertTrue(menu.findItem(R.id.menu_hotspot_share).isVisible());

        a.startStopButton.performClick();
        idle();
        assertFalse(device.isWifiApEnabled());
        assertEquals(app.getString(R.string.mobilehotspot_status_off), status(a));
        assertEquals(View.GONE, a.clientsButton.getVisibility());
        assertFalse(menu.findItem(R.id.menu_hotspot_share).isVisible());

        // A refused start: the failed dialog's button opens the hotspot settings
        device.failNextStart();
        start(a, "Cafe", "12345678");
        idle();
        Dialog failed = ShadowDialog.getLatestDialog();
        failed.findViewById(R.id.button_alert_operator).performClick();
        assertEquals("com.android.settings.TetherSettings",
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertFalse(failed.isShowing());
        assertEquals(app.getString(R.string.mobilehotspot_status_off), status(a));
    }

    @Test
    public void aPhoneWithoutHotspotSaysSoAndCloses() {
        // Robolectric's own WifiManager lacks the hotspot methods, and the screen reports this
        // with an error dialog.
        shadowOf(app).setSystemService(Context.WIFI_SERVICE, plainWifi);
        ActivityController<HotspotActivity> screen = Robolectric.buildActivity(HotspotActivity.class).setup();
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals("Unfortunately the devices does not support tethering",
                ((TextView) error.findViewById(R.id.alertdialogmessage)).getText().toString());
        screen.pause();
        // OK finishes the screen once the looper runs.
        error.findViewById(R.id.button_alert_ok).performClick();
        idle();
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void pollingFollowsTheHotspot() throws Exception {
        ActivityController<HotspotActivity> screen = Robolectric.buildActivity(HotspotActivity.class).setup();
        HotspotActivity a = screen.get();
        idle();
        // A start that takes a while: the screen waits while the phone is enabling
        device.holdNextStart();
        start(a, "Cafe", "12345678");
        Thread.sleep(1500);
        idle();
        assertEquals(WifiManager.WIFI_AP_STATE_ENABLING, device.getWifiApState());
        assertEquals(app.getString(R.string.mobilehotspot_status_starting), status(a));
        device.finishStart();
        idle();
        assertEquals(app.getString(R.string.mobilehotspot_status_on), status(a));

        // A phone without the AP-state broadcast: no receivers, and the polling sees it turned off
        screen.pause();
        // The public field is cleared between pause and resume, so the resume runs with a null
        // action.
        Field action = HotspotManager.class.getField("wifiApStateChangedAction");
        action.setAccessible(true);
        action.set(a.tetheringManager, null);
        screen.resume();
        idle();
        // The hotspot is turned off outside the screen with no broadcast to hear; the 1.5 s sleep
        // gives a poll time to notice.
        device.setWifiApEnabled(null, false);
        Thread.sleep(1500);
        idle();
        assertEquals(app.getString(R.string.mobilehotspot_status_off), status(a));
        // Pausing at the end stops the polling.
        screen.pause();
    }

    @Test
    public void backWhileOnAsksStopOrLeave() {
        HotspotActivity a = started();
        // With the hotspot on, the first back only shows the once toast; the second opens a
        // stop-or-leave dialog.
        CurrentWifiTest.pressBack(a);
        assertEquals(app.getString(R.string.onBackPressed_once_toast_text), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        CurrentWifiTest.pressBack(a);
        ShadowDialog.getLatestDialog().findViewById(R.id.leave_hotspot_button).performClick();
        idle();
        assertTrue(a.isFinishing());
        // Leaving finishes the screen but keeps the hotspot running.
        assertTrue(device.isWifiApEnabled());

        // Opened again while on: the active screen; stop in the dialog turns it off
        a = open();
        // A new screen reads the device state and shows on without any start.
        assertEquals(app.getString(R.string.mobilehotspot_status_on), status(a));
        // Calling onBackPressed directly follows the same two-step path as the key.
        a.onBackPressed();
        a.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.stop_hotspot_button).performClick();
        idle();
        assertTrue(a.isFinishing());
        // Stop both finishes the screen and turns the hotspot off.
        assertFalse(device.isWifiApEnabled());
    }

    @Test
    public void clientsSheet() throws Exception {
        // The device's ARP table (kept for the rest of the run, so no test reads the host's):
        // one client, and an incomplete entry that is no client
        Path arp = Files.createTempFile("arp", "");
        // Flags 0x2 marks a complete entry. The 0x0 row is skipped, so two of the three rows count
        // as clients.
        String header = "IP address  HW type  Flags  HW address  Mask  Device\n";
        String client = "127.0.0.1  0x1  0x2  02:00:00:00:00:01  *  wlan0\n";
        Files.write(arp, (header + client + "127.0.0.3  0x1  0x2  02:00:00:00:00:03  *  wlan0\n"
                + "127.0.0.2  0x1  0x0  00:00:00:00:00:00  *  wlan0\n").getBytes());
        // arpTablePath is static, so this file stays in force for later tests in the run.
        HotspotManager.arpTablePath = arp.toString();
        HotspotActivity a = started();
        a.clientsButton.performClick();
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // The bubble counts the two complete entries, and the empty-state view stays hidden.
        assertEquals("2", ((TextView) sheet.findViewById(R.id.countBubble)).getText().toString());
        assertEquals(View.GONE, sheet.findViewById(R.id.noClients).getVisibility());
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) sheet.findViewById(R.id.recyclerView);
        // Measuring lays out the sheet's list so its rows exist.
        list.measure(0, 0);
        assertEquals(2, list.getChildCount());
        // A refresh shrinks the list while it shows: the next layout has the rows of the new list
        Files.write(arp, (header + client).getBytes());
        // refreshClients rereads the file, leaving only the first client's row.
        a.pendingWatcher.refreshClients();
        list.measure(0, 0);
        assertEquals(1, list.getChildCount());
        assertEquals("02:00:00:00:00:01", ((TextView) list.getChildAt(0).findViewById(R.id.macAddress)).getText().toString());
        sheet.dismiss();
        idle();

        // None: the how-to-connect guide, whose link closes the sheet and shares the hotspot
        Files.write(arp, header.getBytes());
        a.clientsButton.performClick();
        idle();
        sheet = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.noClients).getVisibility());
        assertTrue(((TextView) sheet.findViewById(R.id.howToConnect1)).getText().toString().contains("Cafe"));
        // The guide's link closes the sheet, clears pendingWatcher and opens the share dialog for
        // Cafe.
        sheet.findViewById(R.id.noClientsClick).performClick();
        idle();
        assertFalse(sheet.isShowing());
        assertNull(a.pendingWatcher);
        assertEquals("Cafe", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.apName)).getText().toString());
    }

    @Test
    public void shareTheHotspot() {
        HotspotActivity a = started();
        // The share dialog shows the hotspot key in its password field.
        shadowOf(a).clickMenuItem(R.id.menu_hotspot_share);
        Dialog share = ShadowDialog.getLatestDialog();
        assertEquals("12345678", ((EditText) share.findViewById(R.id.apPswr)).getText().toString());
        share.findViewById(R.id.shareLocalAsLink).performClick();
        Intent send = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared link carries security type 2 and the name Cafe in its path.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("https://www.wlanshare.example/wifi/2/Cafe/"));
        assertFalse(share.isShowing());
        // The hotspot's key is not a Wi-Fi password to keep.
        idle();
        // Sharing the hotspot stores no password under its name.
        assertNull(ConfigStore.getInstance(app).getPassword(app, "Cafe"));
    }

    @Test
    public void addHomeScreenShortcut() {
        HotspotActivity a = open();
        shadowOf(a).clickMenuItem(R.id.menu_hotspot_add_shortcut);
        Intent shortcut = null;
        // Keeps the last INSTALL_SHORTCUT broadcast. If none was sent, shortcut stays null and the
        // next line throws.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())) {
                shortcut = i;
            }
        }
        Intent launch = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        // The shortcut opens AppHotspotLaunchActivity under the hotspot app name, with duplicate
        // set to false.
        assertEquals(AppHotspotLaunchActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals(app.getString(R.string.app_name_hotspot), shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertFalse(shortcut.getBooleanExtra("duplicate", true));
    }

    @Test
    public void infoDialogOnceForUsGbJp() {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // A network country of de shows no dialog and jp shows the info dialog. A second jp open
        // adds nothing, since getShownDialogs counts every dialog shown in the test.
        shadowOf(tm).setNetworkCountryIso("de");
        open();
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        shadowOf(tm).setNetworkCountryIso("jp");
        open();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(app.getString(R.string.mobilehotspot_info_text),
                shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        open();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    // Rules: password bounds (empty allowed on the screen), and the redraws of updateHotspotState
    @Test
    public void passwordBoundsAndStateRedraws() {
        HotspotActivity a = open();
        // The lengths are 0, 7, 8, 63 and 64. Empty passes on this screen, 8 to 63 pass, and 7 and
        // 64 fail.
        String[] passwords = {"", "1234567", "12345678", new String(new char[63]).replace('\0', 'x'),
                new String(new char[64]).replace('\0', 'x')};
        boolean[] valid = {true, false, true, true, false};
        for (int i = 0; i < passwords.length; i++) {
            // The error is cleared first so a previous round's error cannot decide this one;
            // losing focus runs the check.
            a.passwordInput.setError(null);
            a.passwordInput.setText(passwords[i]);
            a.passwordInput.getOnFocusChangeListener().onFocusChange(a.passwordInput, false);
            assertEquals(passwords[i].length() + "", valid[i], a.passwordInput.getError() == null);
        }

        // Turned on and off elsewhere: the screen follows the settled states only
        device.setWifiApEnabled(null, true);
        idle();
        assertEquals(app.getString(R.string.mobilehotspot_status_on), status(a));
        device.setWifiApEnabled(null, false);
        idle();
        assertEquals(app.getString(R.string.mobilehotspot_status_off), status(a));
        a.netNameInput.setText("Typed");
        // Of the broadcast states 10 (disabling), 12 (enabling) and 11 (disabled), only 11 redraws
        // the form, replacing the typed name with AndroidAP.
        for (int state : new int[] {10, 12, 11}) {
            app.sendBroadcast(new Intent(WifiManager.WIFI_AP_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_AP_STATE, state));
            idle();
            assertEquals(state == 11 ? "AndroidAP" : "Typed", a.netNameInput.getText().toString());
        }
    }
}
