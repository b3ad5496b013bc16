/*
 * Starts WifiMonitorService when a broadcast arrives and the service is not running, for example
 * on the repeating alarm that BootListener schedules every five minutes.
 */
package com.obvevan.engine.wifi;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WifiAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        startMonitorServiceIfNotRunning(context);
    }

    /**
     * This function bails out if the service is running. If not, it starts the
     * Wi-Fi monitor service
     */
    private void startMonitorServiceIfNotRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service; a class-name match ends the check
        // without starting the service again.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (WifiMonitorService.class.getName().equals(service.service.getClassName())) {
                return;
            }
        }
        context.startService(new Intent(context, WifiMonitorService.class));
    }
}
