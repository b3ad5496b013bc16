package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads AdListener (banner and interstitial events).
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
