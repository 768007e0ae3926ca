// Small stand-in for the AndroidUtilCode library's ProcessUtils (com.blankj:utilcode).
package com.blankj.utilcode.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.dc.battery.monitor2_ancel.app.MyApp;

import java.util.List;

public final class ProcessUtils {

    private ProcessUtils() {
    }

    /** The package name when the process is not listed. */
    public static String getCurrentProcessName() {
        ActivityManager am = (ActivityManager) MyApp.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
            if (list != null) {
                int pid = Process.myPid();
                for (ActivityManager.RunningAppProcessInfo info : list) {
                    if (info.pid == pid && info.processName != null) {
                        return info.processName;
                    }
                }
            }
        }
        return MyApp.getInstance().getPackageName();
    }
}
