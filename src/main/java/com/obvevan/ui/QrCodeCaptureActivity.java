package com.obvevan.ui;

import android.os.Bundle;

import com.google.firebase.a.a;
import com.obvevan.app.Analytics;
import com.journeyapps.barcodescanner.CaptureActivity;

public class QrCodeCaptureActivity extends CaptureActivity{

    private a analytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        analytics = a.a(this);
        Analytics.trackScreen(this, "QrCodeCapture");

    }

}
