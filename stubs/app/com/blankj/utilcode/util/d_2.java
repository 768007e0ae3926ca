// Small stand-in for the AndroidUtilCode library's AppUtils (com.blankj:utilcode; the app names it d_2).
package com.blankj.utilcode.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dc.battery.monitor2_ancel.app.MyApp;

public final class d_2 {

    private d_2() {
    }

    /** getAppPackageName */
    public static String a() {
        return MyApp.getInstance().getPackageName();
    }

    /** getAppVersionCode, -1 when unknown. */
    @SuppressWarnings("deprecation")
    public static int b() {
        PackageInfo info = packageInfo();
        return info == null ? -1 : info.versionCode;
    }

    /** getAppVersionName, "" when unknown. */
    public static String d() {
        PackageInfo info = packageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /** isAppDebug */
    public static boolean f() {
        ApplicationInfo ai = MyApp.getInstance().getApplicationInfo();
        return ai != null && (ai.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    private static PackageInfo packageInfo() {
        try {
            return MyApp.getInstance().getPackageManager().getPackageInfo(a(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
