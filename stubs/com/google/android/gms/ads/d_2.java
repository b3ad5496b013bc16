package com.google.android.gms.ads;

/**
 * Stand-in for the obfuscated Google Mobile Ads request, built by e_2.
 */
public class d_2 {

    d_2() {
    }
}
