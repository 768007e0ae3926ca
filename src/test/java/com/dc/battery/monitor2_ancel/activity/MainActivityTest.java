/*
 * Robolectric tests that drive MainActivity through its tabs, its title-bar buttons and posted
 * EventBus messages, then check the pager page, dialogs, toasts, stored values and started
 * activities that follow. Setup, the fake link and waiting come from the testutil.MainScreen
 * helpers (open, connect, post, idle, until, nextStarted). The rule built by clean() wraps every
 * test. One test registers this instance on the default EventBus so that the BMMessage posts the
 * activity makes can be inspected.
 */
package com.dc.battery.monitor2_ancel.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testutil.MainScreen.*;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.*;
import android.widget.*;

import androidx.viewpager2.widget.ViewPager2;

import com.dc.battery.monitor2_ancel.R;
import com.dc.battery.monitor2_ancel.bean.*;
import com.dc.battery.monitor2_ancel.ble.BleService;

import java.util.*;

import org.greenrobot.eventbus.*;
import org.junit.*;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import app.db.BatteryInfoStore;
import app.util.BleUtils;
import app.util.PrefsHelper;
import ble.BleBluetooth;
import widget.DatePickerDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Filled by on() only while this instance is registered; only the left-button test registers
     * it, so the list is empty in all other tests.
     */
    public final List<BMMessage> got = new ArrayList<>();

    /**
     * EventBus finds subscriber methods through the annotation and needs them to be public; each
     * message delivered after register(this) is appended in arrival order.
     */
    @Subscribe
    public void on(BMMessage m) {
        got.add(m);
    }

    @Rule
    public final TestRule clean = clean();

    @Test
    public void tabsSwitchPagesAndRightButtonOpensSettingsOrTripSearch() {
        MainActivity a = open();
        ViewPager2 pager = a.findViewById(R.id.vp_table_container);
        // Visits every tab, leaving tab 3 for last, so the date picker asserted after the loop can
        // only come from the final click.
        for (int i : new int[]{2, 0, 1, 3}) {
            tab(a, i);
            assertEquals(i, pager.getCurrentItem());
            a.findViewById(R.id.right).performClick();
            idle();
            Intent next = nextStarted();
            // Tabs 0 to 2 must start SettingActivity; tab 3 must start no activity at all (null),
            // because its right button opens the date picker instead.
            assertEquals(i < 3 ? SettingActivity.class.getName() : null, next == null ? null : next.getComponent().getClassName());
        }
        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
    }

    @Test
    public void leftButtonTipsDisconnectsOrScansAndConnects() {
        MainActivity a = open();
        View left = a.findViewById(R.id.left);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With the adapter disabled, the left button only shows an alert, whose message is
        // compared with a string resource.
        shadowOf(adapter).setEnabled(false);
        left.performClick();
        idle();
        assertEquals(a.getString(2131820851), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Connected: the sheet's item disconnects with reconnect off.
        shadowOf(adapter).setEnabled(true);
        Link link = connect();
        left.performClick();
        idle();
        // The first entry in the sheet's item container is the disconnect item; clicking it must
        // drop the link and turn reconnection off.
        View item = items(ShadowDialog.getLatestDialog().findViewById(R.id.ll_sheet_items)).get(0);
        assertEquals(a.getString(2131820639), ((TextView) item).getText().toString());
        item.performClick();
        assertTrue(link.disconnected);
        assertFalse(BleBluetooth.getInstance().isReconnectEnabled());
        // Not connected: scan for the last device, then "Connecting…" and the connect request.
        BleService.connected = false;
        BleService.currentDevice = null;
        // Registered only now, so got holds just the messages from this scan-and-connect path.
        EventBus.getDefault().register(this);
        left.performClick();
        idle();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(2131820967), text(loading, R.id.tv_loading_message));
        // Reports the stored MAC from the single LE scan callback, as if the device had been found
        // with RSSI -60 and an empty scan record.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(adapter.getRemoteDevice(MAC), -60, new byte[0]);
        until(() -> !got.isEmpty());
        // The first captured message must have type 20044 and carry a DeviceBean for the scanned
        // MAC, while the loading dialog switches to its second message.
        assertEquals(20044, got.get(0).type);
        assertEquals(MAC, ((DeviceBean) got.get(0).data).mac);
        assertEquals(a.getString(2131820642), text(loading, R.id.tv_loading_message));
    }

    @Test
    public void titleShowsBatteryNameElseMacWithoutColons() {
        saveBattery("My car", null);
        MainActivity a = open();
        assertEquals("My car", text(a.getWindow().getDecorView(), R.id.title));
        // Saving a new last MAC and posting 20010 refreshes the title; no name is stored for this
        // MAC, so the colons are stripped: 11:22:33:44:55:66 becomes 112233445566.
        BleUtils.saveLastMac("11:22:33:44:55:66");
        post(20010, null);
        assertEquals("112233445566", text(a.getWindow().getDecorView(), R.id.title));
    }

    @Test
    public void batteryTypeChoiceIsSavedAndSent() {
        saveBattery("My car", null);
        Link link = connect();
        open();
        // Event 20033 opens the battery type chooser while a battery is stored and the link is up.
        post(20033, null);
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertTrue(chooser.isShowing());
        chooser.findViewById(R.id.agm).performClick();
        assertFalse(chooser.isShowing());
        // Picking the AGM option closes the chooser and stores type 2 for MAC; until then polls
        // until the fake link has seen the matching frame.
        assertEquals(2, BatteryInfoStore.getInstance().getBatteryInfo(MAC).type);
        until(() -> link.sent(new byte[]{(byte) 0xe8, 0x02, 0x02, 0x00}));
    }

    @Test
    public void syncLocksTouchAndShowsProgressUntilItEnds() {
        MainActivity a = open();
        ProgressBar bar = a.findViewById(R.id.progress_bar);
        // A single ACTION_DOWN at (5, 5), used once during the sync and once after it.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0);
        // 20012 starts the sync and 20013 carries its progress; 42 must appear both on the bar and
        // as "42%" in the loading dialog text.
        post(20012, null);
        post(20013, 42);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(42, bar.getProgress());
        assertEquals(a.getString(2131820719) + " 42%", text(ShadowDialog.getLatestDialog(), R.id.tv_loading_message));
        // During the sync the touch is consumed (true) and a toast repeats the sync message.
        assertTrue(a.dispatchTouchEvent(down));
        assertEquals(a.getString(2131820719), ShadowToast.getTextOfLatestToast());
        // 20014 ends the sync: the bar is hidden and the dialog closed, and after the toast reset
        // the same touch produces no toast.
        post(20014, null);
        assertEquals(View.INVISIBLE, bar.getVisibility());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ShadowToast.reset();
        a.dispatchTouchEvent(down);
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void firmwarePromptCancelSnoozesItAndConfirmOpensFirmUpWithExtras() {
        connect();
        MainActivity a = open();
        FirmUpResponse.DataBean data = new FirmUpResponse.DataBean();
        data.vm = "1.2";
        data.url = "http://h/fw";
        // Event 20018 with firmware data shows the upgrade prompt.
        post(20018, data);
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.btn_confirm_cancel).performClick();
        // Posting again right after cancel must keep the prompt hidden, because the cancel has
        // started the snooze window.
        post(20018, data);
        assertFalse(prompt.isShowing());
        // once the snooze window after the cancel has passed, it shows again
        PrefsHelper.getInstance().put("upgrade_dialog", System.currentTimeMillis() - 241920001L);
        post(20018, data);
        assertTrue(prompt.isShowing());
        assertEquals(a.getString(2131821027) + "1.2", text(prompt, R.id.tv_confirm_message));
        prompt.findViewById(R.id.btn_confirm_ok).performClick();
        Intent next = nextStarted();
        assertEquals(FirmUpActivity.class.getName(), next.getComponent().getClassName());
        // The version string "1.2" arrives as the float extra vm = 1.2f, and the download URL is
        // passed on unchanged.
        assertEquals(1.2f, next.getFloatExtra("vm", 0), 0);
        assertEquals(data.url, next.getStringExtra("url"));
    }
}
