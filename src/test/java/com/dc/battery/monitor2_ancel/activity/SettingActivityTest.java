package com.dc.battery.monitor2_ancel.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.util.PrefsHelper;

import static testutil.UiTests.find;
import static testutil.UiTests.reset;

import com.dc.battery.monitor2_ancel.R;
import com.dc.battery.monitor2_ancel.ui.AlarmView;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Before
    public void setUp() {
        reset();
    }

    @Test
    public void switchesPickersAndAlarmPersistAndShow() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        PrefsHelper prefs = PrefsHelper.getInstance();
        TextView daily = activity.findViewById(R.id.daily_notify_text);
        assertEquals("Every 4 hours", daily.getText().toString());
        assertEquals("Every 2 hours", ((TextView) activity.findViewById(R.id.daily_power_notify_text)).getText().toString());

        int[][] switches = {{R.id.daily_notify_switch, R.id.daily_ll}, {R.id.abnormal_notify_switch, R.id.abnormal_ll},
                {R.id.power_alarm_switch, R.id.power_alarm_fl}};
        String[] keys = {"daily_notify_on", "abnormal_notify_on", "power_alarm_on"};
        for (int i = 0; i < 3; i++) {
            activity.findViewById(switches[i][0]).performClick();
            assertFalse(keys[i], prefs.getBoolean(keys[i], true));
            assertEquals(View.GONE, activity.findViewById(switches[i][1]).getVisibility());
            activity.findViewById(switches[i][0]).performClick();
            assertTrue(prefs.getBoolean(keys[i], false));
            assertEquals(View.VISIBLE, activity.findViewById(switches[i][1]).getVisibility());
        }

        // each picker opens at the stored choice, and confirming stores and shows the new one
        int[][] pickers = {{R.id.daily_ll, R.id.daily_notify_text, 3}, {R.id.abnormal_ll, R.id.daily_power_notify_text, 2}};
        String[] pickerKeys = {"daily_notify_frequency", "abnormal_notify_frequency"};
        for (int i = 0; i < 2; i++) {
            activity.findViewById(pickers[i][0]).performClick();
            Dialog picker = ShadowDialog.getLatestDialog();
            assertTrue(picker.isShowing());
            NumberPicker wheel = find(picker.getWindow().getDecorView(), NumberPicker.class);
            assertEquals(pickers[i][2], wheel.getValue());
            wheel.setValue(6);
            find(picker.getWindow().getDecorView(), Button.class).performClick();
            assertFalse(picker.isShowing());
            assertEquals(6, prefs.getInt(pickerKeys[i], -1));
            assertEquals("Every 24 hours", ((TextView) activity.findViewById(pickers[i][1])).getText().toString());
        }

        // dragging the alarm thumbs stores each threshold; the first stays below the second
        AlarmView alarm = activity.findViewById(R.id.alarm);
        alarm.layout(0, 0, 1000, 150);
        drag(alarm, 0.2f, 0.5f);
        assertEquals(5, prefs.getInt("power_alarm_value1", -1));
        drag(alarm, 0.7f, 0.4f);
        assertEquals(6, prefs.getInt("power_alarm_value2", -1));
        drag(alarm, 0.5f, 0.9f);
        assertEquals(5, prefs.getInt("power_alarm_value1", -1));

        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("Every 24 hours", ((TextView) again.findViewById(R.id.daily_notify_text)).getText().toString());
    }

    /** Touches the view at fraction "from" of its track and lifts at "to". */
    private static void drag(AlarmView view, float from, float to) {
        float density = view.getResources().getDisplayMetrics().density;
        float left = 20 * density;
        float width = view.getWidth() - 2 * left;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, left + width * from, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, left + width * to, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, left + width * to, 100, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
