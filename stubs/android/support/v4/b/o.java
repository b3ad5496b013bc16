package android.support.v4.b;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Stand-in for the obfuscated support LocalBroadcastManager. Hands each call on to the real
 * android.support.v4.content.LocalBroadcastManager (localbroadcastmanager 28.0.0).
 */
public final class o {

    private final LocalBroadcastManager manager;

    private o(LocalBroadcastManager manager) {
        this.manager = manager;
    }

    public static o a(Context context) {
        return new o(LocalBroadcastManager.getInstance(context));
    }

    public void a(BroadcastReceiver receiver, IntentFilter filter) {
        manager.registerReceiver(receiver, filter);
    }

    public void a(BroadcastReceiver receiver) {
        manager.unregisterReceiver(receiver);
    }

    public boolean b(Intent intent) {
        return manager.sendBroadcast(intent);
    }
}
