package com.google.android.gms.common.api;

import android.os.Bundle;

/**
 * Stand-in for the obfuscated Play services client connection callbacks.
 */
public interface s {

    // onConnected
    void a(Bundle connectionHint);

    // onConnectionSuspended
    void a(int cause);
}
