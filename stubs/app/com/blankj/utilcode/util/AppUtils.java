// Small stand-in for the AndroidUtilCode library's AppUtils (com.blankj:utilcode).
package com.blankj.utilcode.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dc.battery.monitor2_ancel.app.MyApp;

public final class AppUtils {

    private AppUtils() {
    }

    public static String getAppPackageName() {
        return MyApp.getInstance().getPackageName();
    }

    /** -1 when unknown. */
    @SuppressWarnings("deprecation")
    public static int getAppVersionCode() {
        PackageInfo info = packageInfo();
        return info == null ? -1 : info.versionCode;
    }

    /** "" when unknown. */
    public static String getAppVersionName() {
        PackageInfo info = packageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static boolean isAppDebug() {
        ApplicationInfo ai = MyApp.getInstance().getApplicationInfo();
        return ai != null && (ai.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    private static PackageInfo packageInfo() {
        try {
            return MyApp.getInstance().getPackageManager().getPackageInfo(getAppPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
