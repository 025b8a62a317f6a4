/*
 * Reads the running app's version name from the package manager and wraps it in an AppInfo.
 */
package com.drarara.cmskit.util;

import android.content.Context;
import android.content.pm.PackageInfo;

public class AppUtils {

    /**
     * The app's package information, or null when it can't be read.
     */
    public static AppInfo getAppInfo(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return new AppInfo(info.versionName);
        } catch (Exception e) {
            return null;
        }
    }

    public static class AppInfo {
        public String versionName;

        public AppInfo(String versionName) {
            this.versionName = versionName;
        }

        public String getVersionName() {
            return versionName;
        }
    }
}
