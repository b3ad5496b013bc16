package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

/**
 * Stand-in for Play services' GoogleApiClient. Play services are not on this device: each
 * connect is answered, later on the main thread, with SERVICE_MISSING to the failed listener,
 * and the client never becomes connected.
 */
public class GoogleApiClient {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final OnConnectionFailedListener failedListener;

    private final Runnable reportMissing = new Runnable() {
        @Override
        public void run() {
            if (failedListener != null) {
                failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
            }
        }
    };

    GoogleApiClient(OnConnectionFailedListener failedListener) {
        this.failedListener = failedListener;
    }

    public void connect() {
        handler.post(reportMissing);
    }

    // A pending answer is dropped
    public void disconnect() {
        handler.removeCallbacks(reportMissing);
    }

    public boolean isConnected() {
        return false;
    }

    public static class Builder {

        private OnConnectionFailedListener failedListener;

        public Builder(Context context) {
        }

        // The client never connects, so the callbacks are never called and not kept
        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListener = listener;
            return this;
        }

        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(failedListener);
        }
    }

    public interface ConnectionCallbacks {

        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {

        void onConnectionFailed(ConnectionResult result);
    }
}
