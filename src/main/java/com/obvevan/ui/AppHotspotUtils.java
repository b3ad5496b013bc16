/*
 * Sends an explicit ACTION_MAIN intent that names the Settings app's TetherSettings activity, so
 * that one screen opens with no chooser.
 */
package com.obvevan.ui;

import android.app.Activity;
import android.content.Intent;

public class AppHotspotUtils {

    // Opens the system's tethering and hotspot settings
    public static void showHotspotSettings(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName("com.android.settings", "com.android.settings.TetherSettings");
        activity.startActivity(intent);
    }
}
