package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads request and its builder. A generic request carries nothing.
 */
public class AdRequest {

    AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
