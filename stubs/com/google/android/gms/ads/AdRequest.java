package com.google.android.gms.ads;

import android.location.Location;

/**
 * Stand-in for the Google Mobile Ads AdRequest and its builder. A request carries nothing.
 */
public class AdRequest {

    AdRequest() {
    }

    public static class Builder {

        // The location only targets an ad, and the stand-in serves none, so it is not kept
        public Builder setLocation(Location location) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
