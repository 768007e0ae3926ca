package testutil;

import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Test helpers for the settings screens: clears the app singletons that outlive a Robolectric test
 * (they would hold the previous test's application, database and preferences) and finds views.
 */
public final class UiTests {
    private UiTests() {
    }

    public static void reset() {
        try {
            set(Class.forName("app.util.PrefsHelper"), "instance", null);
            set(Class.forName("app.db.DatabaseHelper"), "instance", null);
            set(org.greenrobot.eventbus.EventBus.class, "defaultInstance", null);
            Class<?> service = Class.forName("com.dc.battery.monitor2_ancel.ble.BleService");
            set(service, "connected", false);
            set(service, "currentDevice", null);
            Field devices = util.ScanRecorder.class.getDeclaredField("devices");
            devices.setAccessible(true);
            ((Map<?, ?>) devices.get(util.ScanRecorder.getInstance())).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void set(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
