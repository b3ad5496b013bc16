package com.obvevan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Pro licence check. The app is pro only while the separate pro unlock package is installed on
 * the device.
 */
public class AppUtils {

    public static final String PRO_PACKAGE = "com.obvevan.wifi.pro";

    public static boolean isPro(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PRO_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // Opens the store page of the pro unlock
    public static void openProPurchase(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PRO_PACKAGE));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
