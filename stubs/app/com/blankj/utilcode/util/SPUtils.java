// Small stand-in for the AndroidUtilCode library's SPUtils (com.blankj:utilcode): the default SharedPreferences file.
package com.blankj.utilcode.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dc.battery.monitor2_ancel.app.MyApp;

public final class SPUtils {
    private static SPUtils instance;
    private static Context owner;
    private final SharedPreferences sp;

    private SPUtils(SharedPreferences sp) {
        this.sp = sp;
    }

    public static synchronized SPUtils getInstance() {
        Context app = MyApp.getInstance();
        if (instance == null || owner != app) {
            instance = new SPUtils(app.getSharedPreferences("spUtils", Context.MODE_PRIVATE));
            owner = app;
        }
        return instance;
    }

    /** False when absent. */
    public boolean getBoolean(String key) {
        return sp.getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return sp.getBoolean(key, defaultValue);
    }

    public void put(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }
}
