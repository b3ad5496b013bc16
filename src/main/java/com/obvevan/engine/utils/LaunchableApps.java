/*
 * Lists installed applications that have a launcher entry point, optionally leaving out this app's
 * own package.
 */
package com.obvevan.engine.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;

public class LaunchableApps {
    public static ArrayList<ApplicationInfo> getLaunchableApps(Context context, boolean skipSelf) {
        // A null package name turns off the self check in the loop.
        String applicationPackageName = skipSelf ? context.getApplicationContext().getPackageName() : null;
        ArrayList<ApplicationInfo> applicationInfoList = new ArrayList<>();

        PackageManager pm = context.getPackageManager();
        for (ApplicationInfo applicationInfo : pm.getInstalledApplications(PackageManager.GET_META_DATA)) {
            if (applicationPackageName != null && applicationInfo.packageName != null && applicationInfo.packageName.equals(applicationPackageName)) {
                continue;
            }
            // The package manager returns no launch intent for packages without a launcher
            // activity, so those are dropped.
            if (pm.getLaunchIntentForPackage(applicationInfo.packageName) != null) {
                applicationInfoList.add(applicationInfo);
            }
        }
        return applicationInfoList;
    }
}
