package com.google.android.gms.common.api;

import android.content.Context;

/**
 * Stand-in for the obfuscated Play services client builder (GoogleApiClient.Builder).
 */
public class r {

    private t failedListener;

    public r(Context context) {
    }

    // addConnectionCallbacks: the client never connects, so they are never called and not kept
    public r a(s callbacks) {
        return this;
    }

    // addOnConnectionFailedListener
    public r a(t listener) {
        failedListener = listener;
        return this;
    }

    // addApi
    public r a(Api api) {
        return this;
    }

    // build
    public q b() {
        return new q(failedListener);
    }
}
