/*
 * A Robolectric test that walks through SettingActivity's three switches, two frequency pickers
 * and the AlarmView slider, checking after each action both the value saved through PrefsHelper
 * and what the screen shows. drag turns fractions of the slider track into touch coordinates,
 * using the view width and a 20 dp inset on each side.
 */
package com.dc.battery.monitor2_ancel.activity;

import static org.junit.Assert.*;
import static testutil.MainScreen.idle;
import static testutil.MainScreen.text;
import static testutil.UiTests.find;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.*;
import android.widget.*;
import app.util.PrefsHelper;
import com.dc.battery.monitor2_ancel.R;
import com.dc.battery.monitor2_ancel.ui.AlarmView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;
import testutil.UiTests;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void switchesPickersAndAlarmPersistAndShow() {
        UiTests.reset();
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        PrefsHelper prefs = PrefsHelper.getInstance();
        View root = a.getWindow().getDecorView();
        assertEquals("Every 4 hours", text(root, R.id.daily_notify_text));
        assertEquals("Every 2 hours", text(root, R.id.daily_power_notify_text));

        // Pairs each switch id with the section it shows or hides, so that switches[2 * i + 1]
        // belongs to switches[2 * i].
        int[] switches = {R.id.daily_notify_switch, R.id.daily_ll, R.id.abnormal_notify_switch, R.id.abnormal_ll,
                R.id.power_alarm_switch, R.id.power_alarm_fl};
        String[] keys = {"daily_notify_on", "abnormal_notify_on", "power_alarm_on"};
        for (int i = 0; i < 3; i++) {
            for (boolean on : new boolean[]{false, true}) {
                a.findViewById(switches[2 * i]).performClick();
                // The first click must store false and the second true, so every switch starts on;
                // the default !on makes a missing key fail the check.
                assertEquals(on, prefs.getBoolean(keys[i], !on));
                // A section is VISIBLE only while its switch is on and GONE otherwise.
                assertEquals(on ? View.VISIBLE : View.GONE, a.findViewById(switches[2 * i + 1]).getVisibility());
            }
        }

        // each picker opens at the stored choice; confirming stores and shows the new one
        int[][] pickers = {{R.id.daily_ll, R.id.daily_notify_text, 3}, {R.id.abnormal_ll, R.id.daily_power_notify_text, 2}};
        String[] pickerKeys = {"daily_notify_frequency", "abnormal_notify_frequency"};
        for (int i = 0; i < 2; i++) {
            a.findViewById(pickers[i][0]).performClick();
            idle();
            Dialog picker = ShadowDialog.getLatestDialog();
            NumberPicker wheel = find(picker.getWindow().getDecorView(), NumberPicker.class);
            assertEquals(pickers[i][2], wheel.getValue());
            wheel.setValue(6);
            // The first Button found in the dialog confirms the choice; the dialog must then close
            // and the index be stored.
            find(picker.getWindow().getDecorView(), Button.class).performClick();
            assertFalse(picker.isShowing());
            assertEquals(6, prefs.getInt(pickerKeys[i], -1));
            assertEquals("Every 24 hours", text(root, pickers[i][1]));
        }

        // dragging the alarm thumbs stores each level; the first stays below the second
        AlarmView alarm = a.findViewById(R.id.alarm);
        // Lays the view out 1000 px wide and 150 px high, so each fraction maps to a fixed x and y
        // = 100 lies inside it.
        alarm.layout(0, 0, 1000, 150);
        drag(alarm, 0.2f, 0.5f);
        assertEquals(5, prefs.getInt("power_alarm_value1", -1));
        drag(alarm, 0.7f, 0.4f);
        assertEquals(6, prefs.getInt("power_alarm_value2", -1));
        // Dragging the first thumb to 0.9, past the second thumb (value2 = 6), leaves value1 at 5,
        // so the first level stays below the second.
        drag(alarm, 0.5f, 0.9f);
        assertEquals(5, prefs.getInt("power_alarm_value1", -1));
    }

    /** Touches the track at fraction "from" and lifts at "to". */
    private static void drag(AlarmView view, float from, float to) {
        // The inset is 20 dp converted to pixels; at density 1, left = 20 and width = 960, so a
        // fraction of 0.2 gives x = 20 + 192 = 212.
        float left = 20 * view.getResources().getDisplayMetrics().density;
        float width = view.getWidth() - 2 * left;
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int action : actions) {
            // ACTION_DOWN lands at "from", and both ACTION_MOVE and ACTION_UP at "to", all sharing
            // one timestamp.
            float x = left + width * (action == MotionEvent.ACTION_DOWN ? from : to);
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 100, 0));
        }
    }
}
