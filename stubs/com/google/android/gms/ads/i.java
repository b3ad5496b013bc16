package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the obfuscated Google Mobile Ads interstitial. Offline: a request never fills, so
 * it is never loaded, its listener is never called and showing it does nothing.
 */
public class i {

    public i(Context context) {
    }

    // setAdUnitId
    public void a(String adUnitId) {
    }

    // setAdListener
    public void a(AdListener listener) {
    }

    // loadAd: no ad ever fills
    public void a(AdRequest adRequest) {
    }

    // isLoaded
    public boolean a() {
        return false;
    }

    // show: nothing is loaded to show
    public void b() {
    }
}
