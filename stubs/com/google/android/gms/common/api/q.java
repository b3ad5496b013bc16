package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

/**
 * Stand-in for the obfuscated Play services client (GoogleApiClient). Play services are not on
 * this device: each connect is answered, later on the main thread, with SERVICE_MISSING to the
 * failed listener, and the client never becomes connected.
 */
public class q {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final t failedListener;

    private final Runnable reportMissing = new Runnable() {
        @Override
        public void run() {
            if (failedListener != null) {
                failedListener.a(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
            }
        }
    };

    q(t failedListener) {
        this.failedListener = failedListener;
    }

    // connect
    public void b() {
        handler.post(reportMissing);
    }

    // disconnect: a pending answer is dropped
    public void c() {
        handler.removeCallbacks(reportMissing);
    }

    // isConnected
    public boolean d() {
        return false;
    }
}
