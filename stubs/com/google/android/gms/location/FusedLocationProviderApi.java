package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.q;

/**
 * Stand-in for the Play services fused location provider (LocationServices.FusedLocationApi).
 */
public final class FusedLocationProviderApi {

    FusedLocationProviderApi() {
    }

    // getLastLocation: no client ever connects, so there is no fused location
    public Location a(q client) {
        return null;
    }
}
