/*
 * Tests the dialogs that WifiHelper.connect shows while joining a secured network. For a new
 * network it asks for a password. It then shows a monitor dialog that follows supplicant
 * broadcasts: ASSOCIATING shows CONNECTING, COMPLETED on the enabled network closes the dialog and
 * opens CurrentWifiActivity, and an authentication error closes it and shows a password error
 * dialog. The supplicant helper sets the shadow Wi-Fi manager's current network id and then sends
 * the broadcast, so any code that reads the connection info sees that id.
 */
package com.obvevan.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.obvevan.engine.utils.Accesspoint;
import com.obvevan.engine.wifi.WifiHelper;
import com.obvevan.ui.CurrentWifiActivity;
import com.obvevan.wifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConnectionMonitorTest {

    /**
     * A plain activity hosts the dialogs and receives the broadcasts.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private String text(int id) {
        // Reads text from whichever dialog was shown last. A view that is not a TextView makes the
        // cast fail.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    private void supplicant(int connectedTo, Intent intent) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setNetworkId(connectedTo);
        shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // The platform sends the supplicant's changes sticky.
        activity.sendStickyBroadcast(intent.setAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION));
        // Idling delivers the broadcast to its receivers before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent state(SupplicantState state) {
        // The cast picks the Parcelable overload of putExtra; SupplicantState implements
        // Parcelable.
        return new Intent().putExtra(WifiManager.EXTRA_NEW_STATE, (android.os.Parcelable) state);
    }

    @Test
    public void monitorFollowsAJoin() {
        // The phone is on another network: its sticky COMPLETED does not end the join.
        supplicant(99, state(SupplicantState.COMPLETED));
        Accesspoint home = new Accesspoint();
        home.macAddress = "Home";
        home.securityType = "2";
        WifiHelper helper = new WifiHelper(activity);
        // The first join of this network opens the password dialog that the next two lines fill in
        // and submit.
        helper.connect(home, null, true);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.wifiPassword)).setText("password1");
        ShadowDialog.getLatestDialog().findViewById(R.id.done_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog monitor = ShadowDialog.getLatestDialog();
        assertTrue(monitor.isShowing());
        // The monitor's name line shows the access point's macAddress value.
        assertEquals("Home", text(R.id.connectingName));
        // The network id that the join enabled, taken from the shadow manager, is the id the later
        // broadcasts report as connected.
        int id = shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).getLastEnabledNetwork().first;

        // Nothing may be started before the supplicant reports progress.
        assertNull(shadowOf(activity).getNextStartedActivity());
        supplicant(id, state(SupplicantState.ASSOCIATING));
        assertEquals("CONNECTING", text(R.id.connectingStatus));
        supplicant(id, state(SupplicantState.COMPLETED));
        assertFalse(monitor.isShowing());
        assertEquals(CurrentWifiActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The saved network joined again, and the password refused
        supplicant(-1, state(SupplicantState.DISCONNECTED));
        helper.connect(home, null, true);
        // The second join must show the monitor straight away, without a password dialog in
        // between.
        monitor = ShadowDialog.getLatestDialog();
        assertTrue(monitor.isShowing());
        // This broadcast carries only the error extra, with no new state.
        supplicant(-1, new Intent().putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING));
        assertFalse(monitor.isShowing());
        // The latest dialog is now the error alert, and it shows the wrong-password message.
        assertEquals(activity.getString(R.string.error_wifi_password), text(R.id.alertdialogmessage));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
