// Small stand-in for the AndroidUtilCode library's LogUtils (com.blankj:utilcode): logs to
// android.util.Log and appends each line to <MyApp.logPath>/<prefix>_<yyyy_MM_dd>_<process name>.txt.
package com.blankj.utilcode.util;

import android.util.Log;

import com.dc.battery.monitor2_ancel.app.MyApp;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class LogUtils {
    private static final String TAG = "LogUtils";
    private static final Config CONFIG = new Config();

    private LogUtils() {
    }

    public static Config getConfig() {
        return CONFIG;
    }

    /** Info log of the contents, joined by spaces. */
    public static void i(Object... contents) {
        StringBuilder sb = new StringBuilder();
        if (contents != null) {
            for (Object o : contents) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(o);
            }
        }
        log("I", TAG, sb.toString());
    }

    /** The JSON indented when it parses. */
    public static void json(String tag, String json) {
        String text = json;
        try {
            if (json != null) {
                String t = json.trim();
                if (t.startsWith("{")) {
                    text = new JSONObject(t).toString(2);
                } else if (t.startsWith("[")) {
                    text = new JSONArray(t).toString(2);
                }
            }
        } catch (Exception ignored) {
            // not JSON: logged as it is
        }
        log("D", tag, text);
    }

    private static void log(String level, String tag, String msg) {
        if ("I".equals(level)) {
            Log.i(tag, String.valueOf(msg));
        } else {
            Log.d(tag, String.valueOf(msg));
        }
        write(level, tag, msg);
    }

    private static synchronized void write(String level, String tag, String msg) {
        String dir = MyApp.logPath;
        if (dir == null) {
            return;
        }
        Date now = new Date();
        File file = new File(dir, CONFIG.prefix + "_" + new SimpleDateFormat("yyyy_MM_dd").format(now)
                + "_" + ProcessUtils.getCurrentProcessName() + ".txt");
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(now) + " " + level + "/" + tag + ": " + msg + "\n";
        try (Writer w = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
            w.write(line);
        } catch (IOException e) {
            Log.w(TAG, "log file not written: " + e.getMessage());
        }
    }

    public static final class Config {
        private volatile String prefix = "util";

        public Config setFilePrefix(String prefix) {
            this.prefix = prefix == null || prefix.trim().isEmpty() ? "util" : prefix;
            return this;
        }
    }
}
