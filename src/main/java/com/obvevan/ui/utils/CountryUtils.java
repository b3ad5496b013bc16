/*
 * Returns the upper-case ISO country code of the registered mobile network. CDMA phones, and a
 * null or empty code, give an empty string.
 */
package com.obvevan.ui.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;

public class CountryUtils {
  public static String getCountryCode(Context c) {
    TelephonyManager tm = (TelephonyManager) c
        .getSystemService(Context.TELEPHONY_SERVICE);

    if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
      String countryCode = tm.getNetworkCountryIso();
      if (countryCode != null && !countryCode.isEmpty()) {
        // Locale.US keeps the upper-casing independent of the device language; for example, de
        // becomes DE.
        return countryCode.toUpperCase(Locale.US);
      }
    }
    return "";
  }
}
