/*
 * Checks the language screen and the mapping from list index to locale. The first test opens
 * LanguageActivity from settings while a MainActivity runs, picks the third of six rows and
 * confirms. It expects index 2 to be stored under "language", MainActivity to be started again,
 * and Chinese strings from both LanguageContextWrapper and the application. Destroying the old
 * main screen afterwards must stop no service and leave BleBluetooth not restarting. The second
 * test pins each entry of language_array to a locale, with index 0 and an out-of-range index
 * falling back to the system locale.
 */
package com.dc.battery.monitor2_ancel.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testutil.MainScreen.idle;

import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import androidx.recyclerview.widget.RecyclerView;
import app.util.*;
import ble.BleBluetooth;
import com.dc.battery.monitor2_ancel.R;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import testutil.UiTests;

@RunWith(RobolectricTestRunner.class)
public class LanguageActivityTest {

    @Test
    public void pickedLanguageIsStoredAndAppRestartsInIt() {
        UiTests.reset();
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.ll_language).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        LanguageActivity a = Robolectric.buildActivity(LanguageActivity.class, open).setup().get();
        idle();
        RecyclerView list = a.findViewById(R.id.recycler);
        // Six rows are shown, and the first is selected before any choice is made.
        assertEquals(6, list.getChildCount());
        assertTrue(selected(list, 0));
        // Row 2 maps to "zh" in the next test's list, which is why the settings string reads in
        // Chinese after confirming.
        list.getChildAt(2).performClick();
        idle();
        assertFalse(selected(list, 0));
        assertTrue(selected(list, 2));
        a.findViewById(R.id.btn_confirm).performClick();
        idle();

        assertEquals(2, PrefsHelper.getInstance().getInt("language", -1));
        assertTrue(a.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("设置", LanguageContextWrapper.wrap(app).getString(R.string.settings));
        assertEquals("设置", app.getString(R.string.settings));
        // the old main screen goes, and the service keeps running
        main.destroy();
        // null means no stopService was recorded when the old main screen was destroyed.
        assertNull(shadowOf(app).getNextStoppedService());
        assertFalse(BleBluetooth.getInstance().isRestarting());
    }

    private static boolean selected(RecyclerView list, int row) {
        return list.getChildAt(row).findViewById(R.id.tv_lang).isSelected();
    }

    @Test
    public void localeIndexFollowsTheLanguageList() {
        String[] names = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.language_array);
        // Index 0 is null because it follows the system locale; every other index gives the
        // language code getLocale must return.
        String[] languages = {null, "en", "zh", "de", "fr", "es"};
        assertEquals(languages.length, names.length);
        Locale system = Resources.getSystem().getConfiguration().getLocales().get(0);
        assertEquals(system, LanguageContextWrapper.getLocale(0));
        // names.length is one past the last index, so this checks that an out-of-range index also
        // falls back to the system locale.
        assertEquals(system, LanguageContextWrapper.getLocale(names.length));
        for (int i = 1; i < languages.length; i++) {
            Locale locale = LanguageContextWrapper.getLocale(i);
            assertEquals(languages[i], locale.getLanguage());
            // each entry is the language's own name
            assertTrue(names[i], names[i].toLowerCase(locale).endsWith(locale.getDisplayLanguage(locale).toLowerCase(locale)));
        }
    }
}
