// Small stand-in for the AndroidUtilCode library's ScreenUtils (com.blankj:utilcode; the app names it a0_2).
package com.blankj.utilcode.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

import com.dc.battery.monitor2_ancel.app.MyApp;

public final class a0_2 {

    private a0_2() {
    }

    /** getScreenWidth, in pixels. */
    public static int b() {
        WindowManager wm = (WindowManager) MyApp.getInstance().getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return MyApp.getInstance().getResources().getDisplayMetrics().widthPixels;
        }
        Point point = new Point();
        wm.getDefaultDisplay().getRealSize(point);
        return point.x;
    }

    /** setFullScreen */
    public static void c(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
