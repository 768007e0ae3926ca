// Small stand-in for the AndroidUtilCode library's ServiceUtils (com.blankj:utilcode; the app names it b0_2).
package com.blankj.utilcode.util;

import android.content.Intent;

import com.dc.battery.monitor2_ancel.app.MyApp;

public final class b0_2 {

    private b0_2() {
    }

    /** stopService(Class) */
    public static boolean b(Class<?> cls) {
        return MyApp.getInstance().stopService(new Intent(MyApp.getInstance(), cls));
    }
}
