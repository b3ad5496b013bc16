package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

/**
 * Stand-in for the obfuscated Play services LocationServices.
 */
public final class g {

    // API
    public static final Api a = new Api();

    // FusedLocationApi
    public static final FusedLocationProviderApi b = new FusedLocationProviderApi();

    private g() {
    }
}
