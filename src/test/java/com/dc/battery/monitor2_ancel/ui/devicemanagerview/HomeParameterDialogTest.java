/*
 * Drives the device parameter dialog end to end under Robolectric. Each test connects a
 * BatteryMonitor from the host package through a started BleService. It then opens the dialog the
 * way a user would, through SettingActivity, clicks its views and checks three places: the
 * monitor's own state, the record in BatteryInfoStore and the dialog's text. The monitor answers
 * on its own thread, so results are awaited with BatteryMonitor.runUntil rather than read at once.
 * UiTests.reset before each test drops the singletons and the default EventBus, so no state or
 * subscriber carries over.
 */
package com.dc.battery.monitor2_ancel.ui.devicemanagerview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testutil.MainScreen.idle;
import static testutil.MainScreen.items;
import static testutil.MainScreen.text;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.*;
import android.widget.EditText;
import androidx.appcompat.app.AlertDialog;
import app.db.BatteryInfoStore;
import com.dc.battery.monitor2_ancel.R;
import com.dc.battery.monitor2_ancel.activity.*;
import com.dc.battery.monitor2_ancel.bean.BMMessage;
import host.*;
import java.util.*;
import org.greenrobot.eventbus.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import testutil.UiTests;

@RunWith(RobolectricTestRunner.class)
public class HomeParameterDialogTest {
    /**
     * One MAC serves all three tests; type() and stored() read the store record under it.
     */
    private static final String MAC = "AA:BB:CC:DD:EE:01";
    /**
     * Filled by onEvent only while the test is registered on the bus, with the type of each
     * BMMessage posted.
     */
    public final List<Integer> events = new ArrayList<>();

    @Before
    public void setUp() {
        UiTests.reset();
    }

    @After
    public void tearDown() {
        // Only the first test registers. greenrobot EventBus logs and ignores an unregister of a
        // subscriber it does not know, so the other two tests end here without failing.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(BMMessage<?> message) {
        events.add(message.type);
    }

    @Test
    public void renamesChangesTypeAndModeEditsAndResetsThresholds() {
        BatteryMonitor monitor = UiTests.connected(MAC);
        Dialog dialog = open();
        // Registered after the dialog is open, so events holds what the clicks below post, not the
        // messages from connecting and opening.
        EventBus.getDefault().register(this);
        dialog.findViewById(R.id.tv_name).performClick();
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.name_edit)).setText("  Van  ");
        // The name was typed with surrounding spaces, so the stored and shown name must be the
        // trimmed "Van".
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the click left queued on the main looper, so the store and the view are
        // updated before they are read.
        idle();
        assertEquals("Van", BatteryInfoStore.getInstance().getDeviceName(MAC));
        assertEquals("Van", text(dialog.getWindow().getDecorView(), R.id.tv_name));
        // 20022 is only checked to be among the posted types; other messages may come with it.
        assertTrue(events.contains(20022));
        // shown again after a dismiss, the same dialog binds its views again
        dialog.dismiss();
        dialog.show();
        ((HomeParameterDialog) dialog).setDevice(MAC);
        assertEquals("Van", text(dialog.getWindow().getDecorView(), R.id.tv_name));

        // the first change only shows the tip; closing it lets the next one through
        dialog.findViewById(R.id.custom_tv).performClick();
        // The tip is open and nothing has changed yet: the stored type is still 1.
        assertEquals(1, type());
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        dialog.findViewById(R.id.custom_tv).performClick();
        // This pick comes after the tip is gone, so it takes effect: the monitor must end in mode
        // 3 with type 2, while the store keeps type 3 with customType 2.
        dialog.findViewById(R.id.custom_way2).performClick();
        assertTrue(BatteryMonitor.runUntil(() -> monitor.getMode() == 3 && monitor.getType() == 2, 5_000));
        assertEquals(3, type());
        assertEquals(2, BatteryInfoStore.getInstance().getBatteryInfo(MAC).customType);

        // Rows 0 and 10 are the first and last of eleven thresholds, and each click moves a value
        // by 0.01 V: 12.90 + 0.01 = 12.91 and 11.90 - 0.01 = 11.89.
        List<View> rows = items((ViewGroup) dialog.findViewById(R.id.recycler));
        rows.get(0).findViewById(R.id.parameter_plus).performClick();
        rows.get(10).findViewById(R.id.parameter_minus).performClick();
        // Lets the row rebind before its voltage text is read.
        idle();
        assertEquals("12.91V", text(rows.get(0), R.id.parameter_voltage));
        // Both new values must reach the monitor. The store list is then compared in full, in its
        // float-to-string form (12.0, not 12).
        assertTrue(BatteryMonitor.runUntil(() -> monitor.getSocTable()[0] == 12.91f && monitor.getSocTable()[10] == 11.89f, 5_000));
        assertEquals("[12.91, 12.8, 12.7, 12.6, 12.5, 12.4, 12.3, 12.2, 12.1, 12.0, 11.89]", stored());

        // Reset puts back the defaults, 12.9 down to 11.9 in steps of 0.1. The wait covers both
        // the monitor and the store's first entry, so the checks below do not race the write.
        dialog.findViewById(R.id.reset).performClick();
        assertTrue(BatteryMonitor.runUntil(() -> monitor.getSocTable()[0] == 12.9f && stored().startsWith("[12.9,"), 5_000));
        assertEquals("[12.9, 12.8, 12.7, 12.6, 12.5, 12.4, 12.3, 12.2, 12.1, 12.0, 11.9]", stored());
        assertEquals(11.9f, monitor.getSocTable()[10], 0f);
    }

    @Test
    public void thresholdsStayWithin10To15VoltsAndDescending() {
        // The monitor is not connected yet, so the table and mode set next are what the app reads
        // when it connects.
        BatteryMonitor monitor = UiTests.monitorAndService(MAC);
        // Each edge row sits one click from a limit: row 0 at the 15 V top and row 1 one step
        // below it, row 10 at the 10 V floor and row 9 one step above it.
        monitor.setSocTable(15f, 14.99f, 12.7f, 12.6f, 12.5f, 12.4f, 12.3f, 12.2f, 12.1f, 10.01f, 10f);
        monitor.setMode(3, 1);
        UiTests.connect(monitor, MAC);
        // connect returns once the version is stored; this waits further, until the store holds
        // the table starting at 15.0.
        assertTrue(BatteryMonitor.runUntil(() -> stored().startsWith("[15.0,"), 5_000));
        // Stored before open(), so the dialog sees it from its first click on.
        com.blankj.utilcode.util.SPUtils.getInstance().put("first_tip_edit_parameter", true);
        Dialog dialog = open();
        List<View> rows = items((ViewGroup) dialog.findViewById(R.id.recycler));
        String more = dialog.getContext().getString(R.string.voltage_cant_greater);
        String less = dialog.getContext().getString(R.string.voltage_cant_less);
        // Each entry holds a row, a button and the expected toast. A value may neither pass a
        // limit nor reach its neighbour: row 1 at 14.99 plus 0.01 would equal row 0's 15, and row
        // 9 at 10.01 minus 0.01 would equal row 10's 10. The toast ends with the clicked row's own
        // current value.
        Object[][] refused = {{0, R.id.parameter_plus, more + "15V"}, {1, R.id.parameter_plus, more + "14.99V"},
                {10, R.id.parameter_minus, less + "10V"}, {9, R.id.parameter_minus, less + "10.01V"}};
        for (Object[] r : refused) {
            rows.get((int) r[0]).findViewById((int) r[1]).performClick();
            assertEquals(r[2], ShadowToast.getTextOfLatestToast());
        }
        // Both of these edits pass. Row 2 goes from 12.70 to 12.71, still below row 1; row 8 goes
        // from 12.10 to 12.09, still above row 9.
        rows.get(2).findViewById(R.id.parameter_plus).performClick();
        rows.get(8).findViewById(R.id.parameter_minus).performClick();
        // Waits on row 8, the later of the two edits. The full-array check then covers row 2 too
        // and shows that the refused rows kept their values.
        assertTrue(BatteryMonitor.runUntil(() -> monitor.getSocTable()[8] == 12.09f, 5_000));
        assertArrayEquals(new float[]{15f, 14.99f, 12.71f, 12.6f, 12.5f, 12.4f, 12.3f, 12.2f, 12.09f, 10.01f, 10f},
                monitor.getSocTable(), 0f);
        assertEquals("[15.0, 14.99, 12.71, 12.6, 12.5, 12.4, 12.3, 12.2, 12.09, 10.01, 10.0]", stored());
    }

    @Test
    public void olderMonitorIsOfferedTheServersFirmware() throws Exception {
        // The server is stopped in finally, so a failing assertion does not leave it running for
        // later tests.
        StandInServer server = StandInServer.start();
        try {
            BatteryMonitor monitor = UiTests.monitorAndService(MAC);
            // Version 7 is set before connecting; the dialog must then show update_ll with the
            // new_version text.
            monitor.setVersion(7);
            UiTests.connect(monitor, MAC);
            Dialog dialog = open();
            // Gets a longer wait than the other checks, up to 10 s.
            assertTrue(BatteryMonitor.runUntil(() -> dialog.findViewById(R.id.update_ll).getVisibility() == View.VISIBLE, 10_000));
            assertEquals(dialog.getContext().getString(R.string.new_version), text(dialog.getWindow().getDecorView(), R.id.update));
            dialog.findViewById(R.id.update).performClick();
            // The update click closes the dialog and starts FirmUpActivity, read from the shadow
            // application's queue of started intents.
            assertFalse(dialog.isShowing());
            assertEquals(FirmUpActivity.class.getName(),
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        } finally {
            server.stop();
        }
    }

    /**
     * The stored record's type field; in the first test it goes from 1 to 3.
     */
    private static int type() {
        return BatteryInfoStore.getInstance().getBatteryInfo(MAC).type;
    }

    /**
     * The store's threshold list in List.toString form, such as "[12.9, 12.8, ...]", for
     * whole-list comparisons.
     */
    private static String stored() {
        return BatteryInfoStore.getInstance().getBatteryInfo(MAC).getList().toString();
    }

    /** Settings, device manager, then the gear of the connected monitor's row. */
    private static Dialog open() {
        // Builds a fresh SettingActivity on each call, so open() can be used more than once in a
        // test.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.device_manager).performClick();
        // Lets the device manager dialog show before the newest dialog is fetched.
        idle();
        // Row 0 is taken as the monitor's row; each test here has connected exactly one monitor.
        items((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.device_recycler)).get(0)
                .findViewById(R.id.device_settings).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails here if the gear opened any other dialog.
        assertTrue(dialog instanceof HomeParameterDialog);
        return dialog;
    }
}
