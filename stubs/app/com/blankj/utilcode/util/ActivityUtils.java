// Small stand-in for the AndroidUtilCode library's ActivityUtils (com.blankj:utilcode): starts and finishes activities
// and keeps the stack of live activities through Application.ActivityLifecycleCallbacks.
package com.blankj.utilcode.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dc.battery.monitor2_ancel.app.MyApp;

import java.util.ArrayList;
import java.util.List;

/**
 * The callbacks are registered on the first call (again when the application object changes),
 * so only activities created after that are in the stack.
 */
public final class ActivityUtils {
    private static final List<Activity> STACK = new ArrayList<>();
    private static Application registeredOn;

    private ActivityUtils() {
    }

    private static synchronized void init() {
        Application app = MyApp.getInstance();
        if (registeredOn == app) {
            return;
        }
        registeredOn = app;
        synchronized (STACK) {
            STACK.clear();
        }
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                toTop(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                toTop(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                synchronized (STACK) {
                    STACK.remove(activity);
                }
            }
        });
    }

    private static void toTop(Activity activity) {
        synchronized (STACK) {
            STACK.remove(activity);
            STACK.add(activity);
        }
    }

    /** The top activity that is not finishing, or null. */
    private static Activity top() {
        synchronized (STACK) {
            for (int i = STACK.size() - 1; i >= 0; i--) {
                Activity a = STACK.get(i);
                if (!a.isFinishing() && !a.isDestroyed()) {
                    return a;
                }
            }
        }
        return null;
    }

    public static void startActivity(Class<? extends Activity> clz) {
        init();
        Context context = top();
        if (context == null) {
            context = MyApp.getInstance();
        }
        startActivity(new Intent(context, clz));
    }

    /** From the top activity, or from the application in a new task. */
    public static void startActivity(Intent intent) {
        init();
        Activity activity = top();
        if (activity != null) {
            activity.startActivity(intent);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MyApp.getInstance().startActivity(intent);
        }
    }

    public static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
        init();
        activity.startActivityForResult(intent, requestCode);
    }

    public static void finishAllActivities() {
        init();
        List<Activity> copy;
        synchronized (STACK) {
            copy = new ArrayList<>(STACK);
        }
        for (int i = copy.size() - 1; i >= 0; i--) {
            copy.get(i).finish();
        }
    }

    public static boolean isActivityExistsInStack(Class<? extends Activity> clz) {
        init();
        synchronized (STACK) {
            for (Activity a : STACK) {
                if (a.getClass() == clz && !a.isFinishing() && !a.isDestroyed()) {
                    return true;
                }
            }
        }
        return false;
    }
}
