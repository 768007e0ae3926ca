/*
 * Drives the device manager dialog of SettingActivity: it lists a saved device and a nearby
 * advertising monitor, connects the nearby one with a tap, then deletes the saved one through its
 * parameters dialog and a confirm dialog. open waits out the dialog's tap guard, taps
 * device_manager and returns the rows of the newest dialog, so each reopen reads a fresh list. The
 * test has no base class, so it calls UiTests.reset and sets up the monitor and service itself.
 */
package com.dc.battery.monitor2_ancel.ui.devicemanagerview;

import static org.junit.Assert.*;
import static testutil.MainScreen.idle;
import static testutil.MainScreen.items;
import static testutil.MainScreen.text;

import android.app.Dialog;
import android.view.*;
import app.db.BatteryInfoStore;
import app.util.BleUtils;
import com.dc.battery.monitor2_ancel.R;
import com.dc.battery.monitor2_ancel.activity.SettingActivity;
import com.dc.battery.monitor2_ancel.bean.BatteryInfo;
import com.dc.battery.monitor2_ancel.ble.BleService;
import host.BatteryMonitor;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import testutil.UiTests;

@RunWith(RobolectricTestRunner.class)
public class DeviceDialogTest {
    /**
     * NEAR is the advertised monitor. SAVED exists only in BatteryInfoStore and never advertises.
     */
    private static final String NEAR = "AA:BB:CC:DD:EE:01";
    private static final String SAVED = "AA:BB:CC:DD:EE:02";

    @Test
    public void listsDevicesConnectsOneAndDeletesOne() throws InterruptedException {
        UiTests.reset();
        BatteryMonitor monitor = UiTests.monitorAndService(NEAR);
        // as after a manual disconnect: the scan finds the monitor without connecting it
        ble.BleBluetooth.getInstance().setReconnectEnabled(false);
        monitor.advertise();
        BatteryInfo saved = new BatteryInfo();
        saved.batteryMac = SAVED;
        saved.batteryName = "Car";
        BatteryInfoStore.getInstance().save(SAVED, saved, true);

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        List<View> rows = open(settings);
        // The saved device comes first, under its stored name, and the nearby monitor second.
        assertEquals(2, rows.size());
        assertEquals("Car", text(rows.get(0), R.id.device_name));
        assertEquals(settings.getString(R.string.device_state_saved), text(rows.get(0), R.id.device_state));
        assertEquals(BatteryMonitor.NAME, text(rows.get(1), R.id.device_name));
        // The list shows the MAC without colons.
        assertEquals("AABBCCDDEE01", text(rows.get(1), R.id.device_mac));
        assertEquals(settings.getString(R.string.device_state_nearby), text(rows.get(1), R.id.device_state));
        // A nearby device that is not saved has no settings button.
        assertEquals(View.INVISIBLE, rows.get(1).findViewById(R.id.device_settings).getVisibility());

        // Tapping the nearby row closes the dialog and starts the connection, which can take up to
        // 10 s.
        rows.get(1).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(BatteryMonitor.runUntil(() -> BleService.connected && monitor.isLinkUp(), 10_000));
        assertEquals(NEAR, BleUtils.getLastMac());

        // Opened again so the row state is read after the connection. The first dialog has closed.
        rows = open(settings);
        Dialog manager = ShadowDialog.getLatestDialog();
        assertEquals(settings.getString(R.string.device_state_connected), text(rows.get(1), R.id.device_state));
        // The settings button on the saved row leads through the parameters dialog to its delete
        // action.
        rows.get(0).findViewById(R.id.device_settings).performClick();
        Dialog parameters = ShadowDialog.getLatestDialog();
        parameters.findViewById(R.id.delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof widget.ConfirmDialog);
        confirm.findViewById(R.id.confirm_ok).performClick();
        idle();
        assertFalse(confirm.isShowing());
        assertFalse(parameters.isShowing());
        assertFalse(BatteryInfoStore.getInstance().exists(SAVED));
        // The still-open manager dialog reloads its list, leaving only the connected monitor's
        // row.
        rows = items((ViewGroup) manager.findViewById(R.id.device_recycler));
        assertEquals(1, rows.size());
        assertEquals("AABBCCDDEE01", text(rows.get(0), R.id.device_mac));
    }

    private static List<View> open(SettingActivity settings) throws InterruptedException {
        // Runs main-looper tasks due in the next 400 ms, so work still pending from an earlier
        // step finishes before the tap.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        // the device manager takes no tap within 300 ms (wall clock) of the last one
        Thread.sleep(300);
        settings.findViewById(R.id.device_manager).performClick();
        idle();
        Dialog manager = ShadowDialog.getLatestDialog();
        assertTrue(manager instanceof DeviceDialog && manager.isShowing());
        return items((ViewGroup) manager.findViewById(R.id.device_recycler));
    }
}
