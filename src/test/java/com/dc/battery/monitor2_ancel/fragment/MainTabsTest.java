/*
 * Opens MainActivity on one of its four tabs (voltage, cranking, charging, trip) through the
 * testutil.MainScreen helpers under its clean() rule, then feeds in data and reads what the views
 * show. Data comes in two ways: as posted BMMessage events (20004 live reading, 20002 crank
 * reload, 20003 charge steps and results) or as rows saved in the DAOs before or after the tab
 * opens. Custom views that show nothing as text (the voltage curve and the charge bars) are
 * checked through their private fields with ReflectionHelpers.
 */
package com.dc.battery.monitor2_ancel.fragment;

import static org.junit.Assert.*;
import static testutil.MainScreen.*;

import android.app.Dialog;
import android.view.*;
import android.widget.TextView;

import com.dc.battery.monitor2_ancel.R;
import com.dc.battery.monitor2_ancel.activity.*;
import com.dc.battery.monitor2_ancel.bean.*;

import java.util.*;

import org.junit.*;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import app.db.*;
import app.util.BleUtils;
import command.BleCommand;

@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {
    private MainActivity a;
    private View root;

    @Rule
    public final TestRule clean = clean();

    private void start(int tab) {
        a = open();
        tab(a, tab);
        // root is the window's decor view, so lookups reach both the tab's views and the rest of
        // the activity.
        root = a.getWindow().getDecorView();
    }

    private void click(int id) {
        root.findViewById(id).performClick();
        // Idles after the click so the work it posts has run before the test checks the result.
        idle();
    }

    @Test
    public void voltageTabShowsLiveReadingAndOpensHistory() {
        start(0);
        VoltTestResultBean r = new VoltTestResultBean();
        r.voltage = 12.34f;
        r.batteryPower = 80;
        r.status = 2;
        r.buPointList = Arrays.asList(new BUPoint(1, 12.3f), new BUPoint(2, -1), new BUPoint(3, 12.4f));
        post(20004, r);
        assertEquals("12.34V", text(root, R.id.tv_volt_value));
        // Status 2 is shown with entry 1 of BatteryVoltState, inside the test_state format.
        assertEquals(a.getString(R.string.volt_charge, 80), text(root, R.id.tv_volt_power));
        String state = a.getResources().getStringArray(R.array.BatteryVoltState)[1];
        assertEquals(a.getString(R.string.test_state, state), text(root, R.id.tv_volt_status));
        // The -1 placeholder is left out; readings keep their slot.
        assertArrayEquals(new int[]{1, 3}, ReflectionHelpers.getField(root.findViewById(R.id.volt_curve), "indexes"));
        click(R.id.btn_volt_history);
        // nextStarted reads the next intent the activity started; it has to name
        // VoltageHistoryActivity.
        assertEquals(VoltageHistoryActivity.class.getName(),
                nextStarted().getComponent().getClassName());
    }

    private static void saveCrank(long time, int status) {
        CrankTestResultBean bean = new CrankTestResultBean();
        bean.testTime = time;
        bean.status = status;
        CrankTestDao.getInstance().save(MAC, time, bean);
    }

    @Test
    public void crankingTabListsResultsAndReloadsOnNewResult() {
        // Saved before the tab opens, so the first list comes straight from the DAO.
        saveCrank(1_700_000_000_000L, 0);
        start(1);
        String[] states = a.getResources().getStringArray(R.array.CrankTestStatus);
        ViewGroup list = root.findViewById(R.id.rv_crank);
        assertEquals(1, items(list).size());
        assertEquals(states[0], text(list.getChildAt(0), R.id.tv_crank_status));
        // The second row is saved after the tab has loaded. The list does not show it until event
        // 20002 asks for a reload.
        saveCrank(1_700_000_100_000L, 2);
        post(20002, null);
        assertEquals(2, items(list).size());
        // Child 0 is the newer test (1_700_000_100_000 ms), so the list runs newest first. Its
        // status 2 uses CrankTestStatus[2] and the lead colour.
        TextView bad = list.getChildAt(0).findViewById(R.id.tv_crank_status);
        assertEquals(states[2], bad.getText().toString());
        assertEquals(a.getColor(R.color.lead), bad.getCurrentTextColor());
    }

    private static void result(int status, float idle, float high) {
        ChargeTestResultBean b = new ChargeTestResultBean();
        b.mac = MAC;
        b.status = status;
        b.idleVolt = idle;
        b.highVolt = high;
        // Same event type as the step signal below, but this one carries a result bean and not the
        // number 301.
        post(20003, b);
    }

    private String bars() {
        String s = "";
        for (int[] ids : new int[][]{{R.id.idle_strip_progress, R.id.tv_idle_test_result}, {R.id.high_strip_progress, R.id.tv_high_test_result}}) {
            View p = root.findViewById(ids[0]);
            // Each strip gives "progress level text/", so two strips make a string such as "58
            // NORMAL Idle voltage 13.20V/68 NORMAL Load voltage 14.00V/".
            s += ReflectionHelpers.getField(p, "progress") + " " + ReflectionHelpers.getField(p, "level") + " " + text(root, ids[1]) + "/";
        }
        return s;
    }

    @Test
    public void chargingTestNeedsStatus4ThenRunsBothStepsToResult() {
        Link link = connect();
        start(2);
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_first_step).getVisibility());
        click(R.id.btn_start_test);
        // lastStatus is not 4 yet, so the first tap only shows the charge-mode help toast and
        // sends nothing.
        assertEquals(a.getString(R.string.set_charge_mode_help), ShadowToast.getTextOfLatestToast());
        BleUtils.lastStatus = 4;
        click(R.id.btn_start_test);
        until(() -> link.sent(BleCommand.chargeTestStart));
        // After 301 the second step shows, and chargeTestNext then goes out without another tap.
        post(20003, 301);
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_second_step).getVisibility());
        until(() -> link.sent(BleCommand.chargeTestNext));
        result(1, 13.2f, 14.0f);
        assertEquals(View.VISIBLE, root.findViewById(R.id.cl_charge_result).getVisibility());
        assertEquals(a.getString(R.string.good_battery), text(root, R.id.tv_test_state));
        // For lead-acid the strips read 58 at 13.2 V idle and 68 at 14.0 V under load, both
        // NORMAL.
        assertEquals("58 NORMAL Idle voltage 13.20V/68 NORMAL Load voltage 14.00V/", bars());
        click(R.id.btn_retest);
        // Retest goes back to the first step.
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_first_step).getVisibility());
    }

    @Test
    public void resultBarsAndLimitsDifferForLiAndLeadAcid() {
        // The battery's saved name decides which set of limits the bars use.
        saveBattery(null, "Li Battery Monitor");
        start(2);
        // Li: 13 V lower bound, so 13.2 V idle is normal; 15 V under load is high.
        result(2, 13.2f, 15.0f);
        // Status 2 gives the bad-battery text even though the idle bar is normal.
        assertEquals(a.getString(R.string.bad_battery), text(root, R.id.tv_test_state));
        assertEquals("62 NORMAL Idle voltage 13.20V/81 SERIOUS Load voltage 15.00V (high)/", bars());
        // Lead-acid: 13.5 V lower bound, so the same 13.2 V is low; above 18 V the bar is full.
        saveBattery(null, "Battery Monitor");
        result(3, 13.2f, 19.0f);
        assertEquals("58 SERIOUS Idle voltage 13.20V (low)/100 SERIOUS Load voltage 19.00V (high)/", bars());
        // A good result (status 1) draws normal bars even out of the band; 14.7 V starts the top band.
        result(1, 12.0f, 14.7f);
        assertEquals(a.getString(R.string.good_battery), text(root, R.id.tv_test_state));
        assertEquals("53 NORMAL Idle voltage 12.00V/80 NORMAL Load voltage 14.70V/", bars());
    }

    private static void saveTrip(int day, int h, int m, int s) {
        // Trips go in last month, at the given day and time, so the picker has to step back one
        // month to reach them.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -1);
        c.set(Calendar.DAY_OF_MONTH, day);
        c.set(Calendar.HOUR_OF_DAY, h);
        c.set(Calendar.MINUTE, m);
        c.set(Calendar.SECOND, s);
        RecordBean trip = new RecordBean();
        trip.startTime = c.getTimeInMillis();
        RecordDao.getInstance().save(MAC, trip);
    }

    @Test
    public void tripTabListsTripsAndFiltersByPickedDay() {
        // Two trips fall on day 2, at 00:00:00 and 23:58. The others sit a few minutes away on day
        // 1 and day 3, which tests the day boundaries both ways.
        saveTrip(1, 23, 57, 0);
        saveTrip(2, 0, 0, 0);
        saveTrip(2, 23, 58, 0);
        saveTrip(3, 0, 0, 30);
        start(3);
        ViewGroup list = root.findViewById(R.id.rv_record);
        assertEquals(4, items(list).size());
        // The right-hand title button opens the date picker dialog.
        a.findViewById(R.id.right).performClick();
        idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.tv_date_prev).performClick();
        // Cells with saved trips get a background. Cells 2 and 3 have one and cell 4 has none.
        until(() -> cell(picker, 2).getBackground() != null);
        assertNotNull(cell(picker, 3).getBackground());
        assertNull(cell(picker, 4).getBackground());
        // Picking cell 2 closes the picker and leaves only the two day-2 trips.
        cell(picker, 2).performClick();
        idle();
        assertFalse(picker.isShowing());
        assertEquals(2, items(list).size());
        assertEquals(View.VISIBLE, root.findViewById(R.id.tv_record_filter).getVisibility());
        // Tapping the filter label clears the filter, hides the label and shows all four trips
        // again.
        click(R.id.tv_record_filter);
        assertEquals(4, items(list).size());
        assertEquals(View.GONE, root.findViewById(R.id.tv_record_filter).getVisibility());
    }
}
