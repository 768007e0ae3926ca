/*
 * Robolectric tests of VoltageHistoryActivity: the days dropdown and the arrows that page by day,
 * the month calendar that marks days with stored data, how stored voltages become chart points,
 * the loading dialog when the query fails, and the threshold shown in the description. Data is
 * written straight into HistoricalVoltageDao for MAC. The chart's range, start and points fields
 * are read by reflection. After each test, finishDayLoads waits for the presenter's executor to
 * finish.
 */
package com.dc.battery.monitor2_ancel.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testutil.MainScreen.*;
import static com.dc.battery.monitor2_ancel.ui.VoltCurve.CurveRange.*;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;

import com.dc.battery.monitor2_ancel.R;
import com.dc.battery.monitor2_ancel.bean.*;
import com.dc.battery.monitor2_ancel.ble.BleService;

import java.util.*;
import java.util.concurrent.*;

import org.junit.*;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import app.db.*;
import app.util.BleUtils;
import command.BleCommand;

import static app.util.TimeFormats.formatDate;

@RunWith(RobolectricTestRunner.class)
public class VoltageHistoryActivityTest {
    /**
     * One day in milliseconds, used for range ends and point times.
     */
    private static final long DAY = 86_400_000L;
    /**
     * Set by start(); finishDayLoads reads it, so each test calls start() before it ends.
     */
    private VoltageHistoryActivity a;

    @Rule
    public final TestRule clean = clean();

    /** Day maps load on the presenter's own thread: one still running would write its month into the next test's data. */
    @After
    public void finishDayLoads() throws InterruptedException {
        // The presenter and its executor are private, so both are reached by reflection.
        ExecutorService loads = ReflectionHelpers.getField(ReflectionHelpers.getField(a, "presenter"), "executor");
        loads.shutdown();
        // The test fails if the loads still running do not end within 10 s.
        assertTrue(loads.awaitTermination(10, TimeUnit.SECONDS));
    }

    private void start() {
        a = Robolectric.buildActivity(VoltageHistoryActivity.class).setup().get();
        idle();
    }

    private void click(int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /**
     * All five values are joined into one string, so a mismatch shows the whole header in a single
     * message; arrow is the visibility code of iv_right.
     */
    private void assertShown(String days, String left, String right, int arrow, Object range) {
        View r = a.getWindow().getDecorView();
        assertEquals(days + left + right + arrow + range, text(r, R.id.days) + text(r, R.id.title_left)
                + text(r, R.id.title_right) + a.findViewById(R.id.iv_right).getVisibility() + chart("range"));
    }

    private Object chart(String field) {
        return ReflectionHelpers.getField(a.findViewById(R.id.voltChart), field);
    }

    private void pickDays(int position) {
        click(R.id.days);
        // The days dropdown is a popup window; its list is read from the latest one.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Positions 0, 1 and 2 give the 1-day, 7-day and 15-day ranges.
        items(popup.findViewById(R.id.rv)).get(position).performClick();
        idle();
    }

    private Dialog lastMonthPicker(int titleId) {
        click(titleId);
        Dialog picker = ShadowDialog.getLatestDialog();
        // tv_date_prev turns the picker back one month, so day cells refer to last month.
        picker.findViewById(R.id.tv_date_prev).performClick();
        return picker;
    }

    private static long lastMonth(int day) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -1);
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), day, 0, 0, 0);
        // Calendar.set leaves the current milliseconds in place, so they are cut off: a time
        // ending in 123 ms ends in 000 ms.
        return c.getTimeInMillis() / 1000 * 1000;
    }

    /**
     * Takes (time, centivolts) pairs; 1150 is stored as 11.50 V.
     */
    private static void saveVolts(long... timeAndCentivolts) {
        List<HistoricalVoltage> list = new ArrayList<>();
        for (int i = 0; i < timeAndCentivolts.length; i += 2) {
            HistoricalVoltage v = new HistoricalVoltage();
            v.time = timeAndCentivolts[i];
            v.voltage = timeAndCentivolts[i + 1] / 100f;
            list.add(v);
        }
        HistoricalVoltageDao.getInstance().saveAll(MAC, list);
    }

    private String pointIndexes() {
        String s = "";
        for (VoltPoint p : ReflectionHelpers.<List<VoltPoint>>getField(a.findViewById(R.id.voltChart), "points")) s += p.index + " ";
        return s;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void daysDropdownSetsRangeAndArrowsPageByDay() {
        start();
        long now = System.currentTimeMillis();
        String today = formatDate(now);
        // By default one day is shown, today at both ends, with the next arrow INVISIBLE and
        // ll_left GONE.
        assertShown("1 day", today, today, View.INVISIBLE, DAY_1);
        assertEquals(View.GONE, a.findViewById(R.id.ll_left).getVisibility());
        pickDays(1);
        assertShown("7 days", formatDate(now - 6 * DAY), today, View.INVISIBLE, DAY_7);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_left).getVisibility());
        pickDays(2);
        assertShown("15 days", formatDate(now - 14 * DAY), today, View.INVISIBLE, DAY_15);
        click(R.id.btn_prev);
        // The previous-day arrow moves both ends back one day and makes the next arrow VISIBLE;
        // the next arrow then restores the range ending today.
        assertShown("15 days", formatDate(now - 15 * DAY), formatDate(now - DAY), View.VISIBLE, DAY_15);
        View desc = a.findViewById(R.id.btn_desc);
        // The NATIVE graphics mode and the fixed 360 dp screen give real text widths, so this
        // width check is meaningful.
        assertTrue("the header fits the screen", desc.getRight() <= ((View) desc.getParent()).getWidth());
        click(R.id.iv_right);
        assertShown("15 days", formatDate(now - 14 * DAY), today, View.INVISIBLE, DAY_15);
    }

    @Test
    public void calendarMarksDaysWithDataAndPickedDayIsShown() {
        long day6 = lastMonth(6);
        // Day 5 gets 11.50 V at 01:00 and day 6 gets 12.60 V about 4 minutes after midnight; day 7
        // gets no data.
        saveVolts(lastMonth(5) + 3_600_000, 1150, day6 + 250_000, 1260);
        start();
        Dialog picker = lastMonthPicker(R.id.title_right);
        // until waits because day data loads on the presenter's thread; day 6 turns green and day
        // 5 red, and day 7, without data, has no background.
        until(() -> cell(picker, 6).getCurrentTextColor() == Color.parseColor("#43A047"));
        assertEquals(Color.parseColor("#E53935"), cell(picker, 5).getCurrentTextColor());
        assertNull(cell(picker, 7).getBackground());
        cell(picker, 6).performClick();
        idle();
        assertEquals(formatDate(day6), text(a.getWindow().getDecorView(), R.id.title_right));
        assertEquals(day6, (long) chart("start"));
        // One point at index 3: 250,000 ms from the day start gives floor(250000 / 120000) + 1 =
        // 3.
        assertEquals("3 ", pointIndexes());
    }

    @Test
    public void pointIndexCountsTwoMinuteSlotsFromRangeStartAndEndDayIsWhole() {
        long start = lastMonth(10);
        // The point 1 s before day 10 and the one at exactly seven days after it fall outside the
        // 7-day range; the one 2 s before that end falls inside, so the last day counts in full.
        saveVolts(start - 1000, 1200, start + 250_000, 1210, start + DAY, 1220,
                start + 7 * DAY - 2000, 1230, start + 7 * DAY, 1240);
        start();
        pickDays(1);
        cell(lastMonthPicker(R.id.title_left), 10).performClick();
        idle();
        // Seven days from day 10 end on day 16, which is start + 6 days.
        assertEquals(formatDate(start + 6 * DAY), text(a.getWindow().getDecorView(), R.id.title_right));
        // Same rule, floor(t / 120000) + 1: 250,000 gives 3, one day gives 720 + 1 = 721, and
        // 604,798,000 gives 5039 + 1 = 5040.
        assertEquals("3 721 5040 ", pointIndexes());
    }

    @Test
    public void failedRangeQueryEndsTheLoading() {
        // With the table dropped the range query fails, and the loading dialog must still be
        // closed.
        DatabaseHelper.getInstance().getDatabase().execSQL("DROP TABLE new_his_volt_table");
        start();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void descriptionNamesThresholdAndConnectedDeviceIsSynced() {
        start();
        click(R.id.btn_desc);
        // With no device stored, the description names a 12.0V threshold.
        assertTrue(text(ShadowDialog.getLatestDialog(), R.id.tv_info_message).contains("12.0V"));
        saveBattery(null, "Li Battery Monitor");
        Link link = connect();
        // With a stored battery named Li Battery Monitor, a live link and historyReady set, the
        // new activity shows 12.8V and sends SYNC_HISTORY.
        ReflectionHelpers.setStaticField(BleService.class, "historyReady", true);
        start();
        click(R.id.btn_desc);
        assertTrue(text(ShadowDialog.getLatestDialog(), R.id.tv_info_message).contains("12.8V"));
        until(() -> link.sent(BleCommand.SYNC_HISTORY));
    }
}
