package com.google.a.e.a;

import android.app.Activity;
import android.content.Intent;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.Collection;
import java.util.Collections;

/**
 * Stand-in for the obfuscated zxing IntentIntegrator. Hands each call on to the real
 * com.google.zxing.integration.android.IntentIntegrator (zxing-android-embedded 3.6.0).
 */
public final class a {

    // The QR code format only
    public static final Collection<String> c = Collections.singletonList(IntentIntegrator.QR_CODE);

    private final IntentIntegrator integrator;

    public a(Activity activity) {
        integrator = new IntentIntegrator(activity);
    }

    // setDesiredBarcodeFormats
    public a a(Collection<String> desiredBarcodeFormats) {
        integrator.setDesiredBarcodeFormats(desiredBarcodeFormats);
        return this;
    }

    // setPrompt
    public a a(String prompt) {
        integrator.setPrompt(prompt);
        return this;
    }

    // setCameraId
    public a a(int cameraId) {
        integrator.setCameraId(cameraId);
        return this;
    }

    // setBeepEnabled
    public a b(boolean enabled) {
        integrator.setBeepEnabled(enabled);
        return this;
    }

    // setBarcodeImageEnabled
    public a c(boolean enabled) {
        integrator.setBarcodeImageEnabled(enabled);
        return this;
    }

    // setCaptureActivity
    public a a(Class<?> captureActivity) {
        integrator.setCaptureActivity(captureActivity);
        return this;
    }

    // setOrientationLocked
    public a a(boolean locked) {
        integrator.setOrientationLocked(locked);
        return this;
    }

    // initiateScan
    public void c() {
        integrator.initiateScan();
    }

    // parseActivityResult: null when the result is not a scan result
    public static b a(int requestCode, int resultCode, Intent intent) {
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        return result == null ? null : new b(result);
    }
}
