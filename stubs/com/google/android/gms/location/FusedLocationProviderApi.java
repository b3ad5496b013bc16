package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for Play services' FusedLocationProviderApi (LocationServices.FusedLocationApi).
 */
public final class FusedLocationProviderApi {

    FusedLocationProviderApi() {
    }

    // No client ever connects, so there is no fused location
    public Location getLastLocation(GoogleApiClient client) {
        return null;
    }
}
