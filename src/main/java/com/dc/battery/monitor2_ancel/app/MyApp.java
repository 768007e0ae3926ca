package com.dc.battery.monitor2_ancel.app;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import app.util.LanguageContextWrapper;
import app.util.PrefsHelper;

import java.io.File;
import java.util.Locale;

/**
 * Application: holds the process-wide context and the log and report folders.
 */
public class MyApp extends Application {
    private static MyApp instance;
    /**
     * Folder of the device log files.
     */
    public static String logPath;
    /**
     * Folder of the exported reports.
     */
    public static String reportPath;

    public static MyApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        File root = getExternalFilesDir(null);
        if (root == null) {
            root = getFilesDir();
        }
        File log = new File(root, "log");
        File report = new File(root, "report");
        log.mkdirs();
        report.mkdirs();
        logPath = log.getAbsolutePath();
        reportPath = report.getAbsolutePath();
        initLibraries();
    }

    /**
     * The keep-alive notice (Bluetooth turned off) is shown while any of the reminders is on,
     * because none of them can work without Bluetooth.
     */
    public boolean isNoticeEnabled() {
        PrefsHelper prefs = PrefsHelper.getInstance();
        return prefs.getBoolean("daily_notify_on", true) || prefs.getBoolean("abnormal_notify_on", true)
                || prefs.getBoolean("power_alarm_on", true);
    }

    /**
     * Applies the stored language to the application's resources, so texts built from the
     * application context (notifications, uploads' "lang" header) follow the chosen language.
     */
    @SuppressWarnings("deprecation")
    public static void initLibraries() {
        Locale locale = LanguageContextWrapper.getLocale(PrefsHelper.getInstance().getInt("language", 0));
        Resources resources = instance.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocales(new LocaleList(locale));
        } else {
            configuration.setLocale(locale);
        }
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
