// Small stand-in for the AndroidUtilCode library's ScreenUtils (com.blankj:utilcode).
package com.blankj.utilcode.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

import com.dc.battery.monitor2_ancel.app.MyApp;

public final class ScreenUtils {

    private ScreenUtils() {
    }

    /** In pixels. */
    public static int getScreenWidth() {
        WindowManager wm = (WindowManager) MyApp.getInstance().getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return MyApp.getInstance().getResources().getDisplayMetrics().widthPixels;
        }
        Point point = new Point();
        wm.getDefaultDisplay().getRealSize(point);
        return point.x;
    }

    public static void setFullScreen(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
