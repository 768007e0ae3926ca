/*
 * Process-wide singleton over the private "share_preferences" store: the typed getters return the
 * stored value or the given default, and put writes one value through apply. Whichever of
 * getInstance or getInstanceWithContext runs first decides which Context opens the store; both
 * open the same file, and every later call reuses that instance.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dc.battery.monitor2_ancel.app.MyApp;

public class PrefsHelper {
    private static PrefsHelper instance;
    private final SharedPreferences prefs;

    private PrefsHelper(Context context) {
        prefs = context.getSharedPreferences("share_preferences", Context.MODE_PRIVATE);
    }

    private PrefsHelper() {
        prefs = MyApp.getInstance().getSharedPreferences("share_preferences", Context.MODE_PRIVATE);
    }

    public static PrefsHelper getInstance() {
        if (instance == null) {
            synchronized (PrefsHelper.class) {
                if (instance == null) {
                    instance = new PrefsHelper();
                }
            }
        }
        return instance;
    }

    public static PrefsHelper getInstanceWithContext(Context context) {
        if (instance == null) {
            synchronized (PrefsHelper.class) {
                if (instance == null) {
                    // Once the instance exists, the context passed here is ignored.
                    instance = new PrefsHelper(context);
                }
            }
        }
        return instance;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    /**
     * Dispatches on the value's runtime type, with one editor and one apply per call; any other
     * type, including null, is skipped without error. apply updates the in-memory values at once,
     * so a getter called right after sees the new value while the disk write finishes in the
     * background.
     */
    public void put(String key, Object value) {
        if (value instanceof Integer) {
            prefs.edit().putInt(key, (Integer) value).apply();
        } else if (value instanceof String) {
            prefs.edit().putString(key, (String) value).apply();
        } else if (value instanceof Long) {
            prefs.edit().putLong(key, (Long) value).apply();
        } else if (value instanceof Float) {
            prefs.edit().putFloat(key, (Float) value).apply();
        } else if (value instanceof Boolean) {
            prefs.edit().putBoolean(key, (Boolean) value).apply();
        }
    }

}
