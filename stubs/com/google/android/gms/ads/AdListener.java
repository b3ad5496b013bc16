package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads listener (interstitial events).
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
