// Small stand-in for the AndroidUtilCode library's ToastUtils (com.blankj:utilcode): short toasts on the main looper.
package com.blankj.utilcode.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.dc.battery.monitor2_ancel.app.MyApp;

public final class ToastUtils {

    private ToastUtils() {
    }

    /** Shows a string resource. */
    public static void showShort(int resId) {
        show(MyApp.getInstance().getString(resId));
    }

    public static void showShort(CharSequence text) {
        show(text);
    }

    private static void show(final CharSequence text) {
        Runnable r = () -> Toast.makeText(MyApp.getInstance(), text, Toast.LENGTH_SHORT).show();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
