package com.obvevan.engine.wifi;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Starts the Wi-Fi monitor service after boot and schedules a repeating alarm
 * that keeps it running.
 */
public class BootListener extends BroadcastReceiver {

    @Override
	public void onReceive(Context context, Intent intent) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent bootAlarm = new Intent(context, WifiAlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, bootAlarm, 0);

        //run the alarm now and every 5 minutes subsequently
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(),
        		300000, pendingIntent);
        // start Wifi monitor service
        context.startService(new Intent(context, WifiMonitorService.class));
    }
}
