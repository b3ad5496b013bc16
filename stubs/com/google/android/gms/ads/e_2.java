package com.google.android.gms.ads;

import android.location.Location;

/**
 * Stand-in for the obfuscated Google Mobile Ads request builder.
 */
public class e_2 {

    // setLocation: the location only targets an ad, and the stand-in serves none, so it is not kept
    public e_2 a(Location location) {
        return this;
    }

    // build
    public d_2 a() {
        return new d_2();
    }
}
