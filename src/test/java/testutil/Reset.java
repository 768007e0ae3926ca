package testutil;

import java.lang.reflect.Field;

/**
 * Robolectric gives each test a fresh application, SQLite files and preferences, but static
 * singletons outlive the test. This drops the ones that hold the previous test's context or
 * database, so the next getInstance() builds them on the current application. Call it in @Before.
 */
public final class Reset {
    private Reset() {
    }

    public static void singletons() {
        try {
            Field db = app.db.DatabaseHelper.class.getDeclaredField("instance");
            db.setAccessible(true);
            db.set(null, null);
            Field prefs = app.util.PrefsHelper.class.getDeclaredField("instance");
            prefs.setAccessible(true);
            prefs.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
