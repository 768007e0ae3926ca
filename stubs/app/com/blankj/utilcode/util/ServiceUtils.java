// Small stand-in for the AndroidUtilCode library's ServiceUtils (com.blankj:utilcode).
package com.blankj.utilcode.util;

import android.content.Intent;

import com.dc.battery.monitor2_ancel.app.MyApp;

public final class ServiceUtils {

    private ServiceUtils() {
    }

    public static boolean stopService(Class<?> cls) {
        return MyApp.getInstance().stopService(new Intent(MyApp.getInstance(), cls));
    }
}
