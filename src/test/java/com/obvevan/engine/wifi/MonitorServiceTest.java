/*
 * Drives WifiMonitorService through system broadcasts and checks what it does. A failed
 * authentication removes the saved network it failed on. A completed connection posts notification
 * 1, records session data and sets the registry's current point. Validation turns the text to
 * Online, and a disconnect undoes these steps and stops the service. The local connected and
 * disconnected broadcasts are collected in order. A second test checks that boot schedules a
 * repeating alarm, which restarts the service only while ActivityManager does not list it as
 * running.
 */
package com.obvevan.engine.wifi;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.obvevan.engine.utils.AccesspointRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MonitorServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

    @Test
    public void connectionIsFollowedUntilDisconnect() throws Exception {
        WifiMonitorService service = Robolectric.buildService(WifiMonitorService.class).create().get();
        // The list holds local broadcast actions in the order they arrive, so the assertions can
        // check both the count and the sequence.
        final List<String> sent = new ArrayList<>();
        IntentFilter filter = new IntentFilter("com.obvevan.intent.connected");
        filter.addAction("com.obvevan.intent.disconnected");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent.getAction());
            }
        }, filter);
        // Bad is saved disabled and Home enabled; the authentication failure below is reported
        // while the connection info points at Bad.
        int bad = save("\"Bad\"", WifiConfiguration.Status.DISABLED);
        int home = save("\"Home\"", WifiConfiguration.Status.ENABLED);

        // A failed authentication removes the saved network it failed on.
        connect("Bad", bad, SupplicantState.DISCONNECTED);
        // ERROR_AUTHENTICATING in a supplicant change removes the network in the current
        // connection info, which leaves only Home.
        send(supplicant(SupplicantState.ASSOCIATING).putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING));
        assertEquals(1, wm.getConfiguredNetworks().size());
        assertEquals("\"Home\"", wm.getConfiguredNetworks().get(0).SSID);

        // The traffic counters are set before connecting. drx is their difference at connection
        // time: 5000000 - 1000000 = 4000000.
        ShadowTrafficStats.setTotalRxBytes(5000000);
        ShadowTrafficStats.setMobileRxBytes(1000000);
        connect("Home", home, SupplicantState.COMPLETED);
        send(supplicant(SupplicantState.COMPLETED));
        Notification n = shadowOf(notifications()).getNotification(1);
        assertEquals("Home", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Connected", n.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification opens CurrentWifiActivity with the close extra set to true.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("com.obvevan.ui.CurrentWifiActivity", open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("close", false));
        SharedPreferences session = app.getSharedPreferences("JoikuWifiSession", Context.MODE_PRIVATE);
        assertTrue(session.getLong("stime", 0) > 0);
        assertEquals(4000000, session.getLong("drx", 0));

        // The network is up and the platform validated it.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, true));
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(ShadowNetwork.newInstance(1), caps);
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        service.executor.submit(Thread::yield).get(); // updateConnection has run
        // Idle runs on the main thread whatever updateConnection posted back, such as the new
        // notification text.
        idle();
        assertTrue(session.getBoolean("istatus", false));
        assertEquals("Online", shadowOf(notifications()).getNotification(1).extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Home", AccesspointRegistry.getInstance().getCurrentAccesspoint().macAddress);
        // The validation update sends no second connected broadcast; only one has been sent so
        // far.
        assertEquals(Collections.singletonList("com.obvevan.intent.connected"), sent);

        // A disconnect removes the notification, clears the registry, sends the disconnected
        // action and stops the service.
        send(supplicant(SupplicantState.DISCONNECTED));
        assertNull(shadowOf(notifications()).getNotification(1));
        assertNull(AccesspointRegistry.getInstance().getCurrentAccesspoint());
        assertEquals("com.obvevan.intent.disconnected", sent.get(1));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void bootSchedulesTheAlarmThatRestartsAStoppedService() throws Exception {
        // This describes the running service, but it is reported to ActivityManager only in the
        // last step.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, WifiMonitorService.class);
        // Boot schedules a repeating alarm every 300000 ms (5 minutes) and starts the service at
        // once.
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(300000, alarm.interval);
        // getNextStartedService takes the started intent off the queue, so each check sees only
        // the starts since the previous one.
        assertEquals(running.service, shadowOf(app).getNextStartedService().getComponent());

        // Firing the alarm while no running service is listed starts the service again.
        alarm.operation.send();
        idle();
        assertEquals(running.service, shadowOf(app).getNextStartedService().getComponent());

        // Once ActivityManager lists the service as running, the alarm starts nothing.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        alarm.operation.send();
        idle();
        assertNull(shadowOf(app).getNextStartedService());
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private int save(String ssid, int status) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = ssid;
        // A status is given here instead of a key, so these configurations have no key-management
        // bit set.
        config.status = status;
        return wm.addNetwork(config);
    }

    private void connect(String ssid, int id, SupplicantState state) {
        // Unlike the helper in MonitorRulesTest, this one takes the name and sets no rssi.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID("00:11:22:33:44:55");
        shadowOf(info).setNetworkId(id);
        shadowOf(info).setSupplicantState(state);
        shadowOf(wm).setConnectionInfo(info);
    }

    private static Intent supplicant(SupplicantState state) {
        // The cast picks the Parcelable overload of putExtra, because SupplicantState is a
        // Parcelable.
        return new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_STATE, (android.os.Parcelable) state);
    }

    private void send(Intent intent) {
        // Each send runs the main looper until idle, so the receivers have run before the next
        // assertion.
        app.sendBroadcast(intent);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
