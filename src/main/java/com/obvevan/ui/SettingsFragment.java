/*
 * Inflates the preference hierarchy from the preferences XML on creation; the preference framework
 * then loads and saves each entry's value with no further code here.
 */
package com.obvevan.ui;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.obvevan.wifi.R;

/**
 * The default-preference switches: "useOwnBrowser" and "hotspotbattery".
 */
public class SettingsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
