package app.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

/**
 * Applies the language stored under "language" (an index into R.array.language_array) to a context.
 */
public class LanguageContextWrapper {

    /**
     * The order follows R.array.language_array: 0 follows the system, then English, Chinese, German,
     * French and Spanish. An unknown index also follows the system.
     */
    public static Locale getLocale(int index) {
        switch (index) {
            case 1:
                return Locale.ENGLISH;
            case 2:
                return Locale.CHINESE;
            case 3:
                return Locale.GERMAN;
            case 4:
                return Locale.FRENCH;
            case 5:
                return new Locale("es");
            default:
                return getSystemLocale();
        }
    }

    private static Locale getSystemLocale() {
        Configuration configuration = Resources.getSystem().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return configuration.getLocales().get(0);
        }
        return configuration.locale;
    }

    /**
     * Returns a context whose resources use the stored language. It works before MyApp exists,
     * because the preferences are opened with the given context.
     */
    public static Context wrap(Context context) {
        Locale locale = getLocale(PrefsHelper.getInstanceWithContext(context).getInt("language", 0));
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocales(new LocaleList(locale));
        } else {
            configuration.setLocale(locale);
        }
        return context.createConfigurationContext(configuration);
    }
}
