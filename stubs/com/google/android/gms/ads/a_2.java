package com.google.android.gms.ads;

/**
 * Stand-in for the obfuscated Google Mobile Ads listener (banner events).
 */
public abstract class a_2 {

    // onAdLoaded
    public void a() {
    }
}
