package com.google.a.e.a;

import com.google.zxing.integration.android.IntentResult;

/**
 * Stand-in for the obfuscated zxing IntentResult. Hands each call on to the real
 * com.google.zxing.integration.android.IntentResult (zxing-android-embedded 3.6.0).
 */
public final class b {

    private final IntentResult result;

    b(IntentResult result) {
        this.result = result;
    }

    // getContents
    public String a() {
        return result.getContents();
    }
}
