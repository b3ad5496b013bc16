/*
 * Launch screen that starts the monitoring service, runs first-time setup on the first launch and
 * then closes itself. onCreate reads a stored flag. The flag decides whether the two subclass
 * hooks receive true and whether a repeating alarm is scheduled. startServices keeps a fixed
 * order: start the service, call onPrimaryInit, schedule the alarm, call onSecondaryInit, then
 * finish. Subclasses supply both hooks.
 */
package com.obvevan.ui;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Menu;
import android.widget.ViewSwitcher;

import com.obvevan.engine.wifi.WifiAlarmReceiver;
import com.obvevan.engine.wifi.WifiMonitorService;
import com.obvevan.wifi.R;

public abstract class EulaActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        loadEulaState();

    }

    @Override
    public void onResume() {

        super.onResume();

    }

    @Override
    protected void onPause() {

        super.onPause();

    }

    @Override
    public void onDestroy() {

        super.onDestroy();

    }

    /**
     * Handle back pressed button.
     */

    @Override
    public void onBackPressed() {

        // When a switcher is showing its second child (index 1), back returns to the first child.
        // When there is no switcher, or the first child is showing, the activity closes.
        ViewSwitcher switcher = (ViewSwitcher) findViewById(R.id.eulaLayoutSwitcher);

        if (switcher != null && switcher.getDisplayedChild() == 1) {

            switcher.showPrevious();
        } else {

            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    // On the first launch the EULA is marked as accepted and first-time setup runs.
    private void loadEulaState() {

        SharedPreferences prefs = getApplicationContext().getSharedPreferences("JoikuWifiAppData", Context.MODE_PRIVATE);
        boolean isOk = prefs.getBoolean("eula_ok", false);

        if (isOk) {

            startServices(false);
        } else {

            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("eula_ok", true);
            // commit writes synchronously, so the flag is stored before setup starts, and later
            // launches skip initialization.
            editor.commit();

            startServices(true);

        }

    }

    private void startServices(boolean initialize) {

        // Start service

        Intent ii = new Intent(getApplicationContext(), WifiMonitorService.class);
        startService(ii);

        // Each hook is wrapped separately, so an exception in the primary step still lets the
        // alarm and the secondary step run.
        try {

            onPrimaryInit(initialize);
        } catch (Exception ex) {
        }

        if (initialize) {

            scheduleWifiAlarm();
        }

        try {

            onSecondaryInit(initialize);
        } catch (Exception ex) {
        }

        // Finish the activity

        finish();

    }

    protected void scheduleWifiAlarm() {

        try {
            AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            Intent it = new Intent(this, WifiAlarmReceiver.class);
            PendingIntent pi = PendingIntent.getBroadcast(this, 0, it, 0);
            // Fires at once, then every 5 * 1000 * 60 = 300000 ms (five minutes) of elapsed time
            // since boot; ELAPSED_REALTIME alarms do not wake the device.
            alarm.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), 5 * 1000 * 60, pi);
        } catch (Exception ex) {
        }
    }

    protected abstract void onPrimaryInit(boolean initialize);

    protected abstract void onSecondaryInit(boolean initialize);

}
