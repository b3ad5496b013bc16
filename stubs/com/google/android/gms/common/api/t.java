package com.google.android.gms.common.api;

import com.google.android.gms.common.ConnectionResult;

/**
 * Stand-in for the obfuscated Play services client connection-failed listener.
 */
public interface t {

    // onConnectionFailed
    void a(ConnectionResult result);
}
