/*
 * Extends the barcode library's capture screen only to record a QrCodeCapture screen view when
 * created; MainActivity.startQrScanner names it as the capture activity.
 */
package com.obvevan.ui;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.obvevan.app.Analytics;
import com.journeyapps.barcodescanner.CaptureActivity;

public class QrCodeCaptureActivity extends CaptureActivity{

    private FirebaseAnalytics analytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        analytics = FirebaseAnalytics.getInstance(this);
        Analytics.trackScreen(this, "QrCodeCapture");

    }

}
