/*
 * Shared Robolectric helpers for the main-screen tests. clean() is a JUnit rule that starts and
 * ends each test with the static BLE state cleared on top of UiTests.reset, and with Rx io work
 * run inline on the calling thread. open() then builds MainActivity with permissions granted and
 * Bluetooth on. Further helpers post EventBus messages, run or wait on the main looper and read
 * views. connect() puts a connected device into BleService's statics, whose Link records each
 * command written instead of sending it.
 */
package testutil;

import static android.Manifest.permission.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.*;
import android.widget.TextView;

import com.dc.battery.monitor2_ancel.R;
import com.dc.battery.monitor2_ancel.activity.MainActivity;
import com.dc.battery.monitor2_ancel.bean.*;
import com.dc.battery.monitor2_ancel.ble.*;
import com.google.android.material.tabs.TabLayout;

import java.util.*;
import java.util.concurrent.*;
import java.util.function.BooleanSupplier;

import org.junit.rules.*;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.greenrobot.eventbus.EventBus;
import org.robolectric.util.ReflectionHelpers;

import app.db.BatteryInfoStore;
import app.util.BleUtils;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/** Helpers for the main screens' tests. */
public final class MainScreen {
    /**
     * Saved by clean() as the last device; it is also the address used by saveBattery and by
     * connect()'s device.
     */
    public static final String MAC = "AA:BB:CC:DD:EE:09";

    /** Fresh singletons, EventBus and BLE state (also after), Rx io inline, MAC as last device. */
    public static TestRule clean() {
        return new ExternalResource() {
            @Override
            protected void before() {
                UiTests.reset();
                // after() runs first as well, so the statics are cleared even if the previous test
                // did not use this rule.
                after();
                // trampoline runs io work on the calling thread, so work subscribed on
                // Schedulers.io() finishes before the call that started it returns.
                RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
                BleUtils.saveLastMac(MAC);
            }

            @Override
            protected void after() {
                // Undoes the io handler set in before().
                RxJavaPlugins.reset();
                BleUtils.lastStatus = 0;
                // historyReady is private, so it is set by reflection.
                ReflectionHelpers.setStaticField(BleService.class, "historyReady", false);
                BleService.connected = false;
                BleService.currentDevice = null;
                ble.BleBluetooth.getInstance().setReconnectEnabled(true);
            }
        };
    }

    public static MainActivity open() {
        // Permissions and an enabled adapter are set before the activity is built, so setup()
        // already sees them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION,
                ACCESS_COARSE_LOCATION, ACCESS_BACKGROUND_LOCATION, BLUETOOTH_SCAN, BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs what the activity's start-up posted to the main looper.
        idle();
        return a;
    }

    public static void post(int type, Object data) {
        EventBus.getDefault().post(new BMMessage<>(type, data));
        // Advances the main looper clock by one second and runs the tasks due by then, so posts
        // delayed up to 1 s also run.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
    }

    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void until(BooleanSupplier condition) {
        // At most 1500 rounds of a 10 ms sleep and an idle, about 15 s. Idling each round lets
        // main-thread results of background work arrive.
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
            idle();
        }
        // One last check after the loop. The message names no condition, so a failure shows only
        // its stack.
        if (!condition.getAsBoolean()) throw new AssertionError("condition not met");
    }

    public static void tab(MainActivity a, int i) {
        TabLayout tabs = a.findViewById(R.id.tab_layout);
        ((View) tabs.getTabAt(i).getCustomView().getParent()).performClick();
        idle();
    }

    public static List<View> items(ViewGroup list) {
        // The width spec is exactly 1080 px; a height spec of 0 means UNSPECIFIED with no size. A
        // list that lays out its rows while measuring then has them as children. Only the rows
        // laid out are returned, not every adapter item.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0);
        List<View> views = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) views.add(list.getChildAt(i));
        return views;
    }

    public static String text(Object root, int id) {
        // root must be a Dialog or a View, and the found view a TextView; anything else throws a
        // ClassCastException.
        View v = root instanceof Dialog ? ((Dialog) root).findViewById(id) : ((View) root).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /** The cell of that day of the shown month. */
    public static TextView cell(Dialog picker, int day) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText ignores case and matches by containment, so day 1 also finds 10 to 19,
        // 21 and 31. The loop keeps only cells with exactly that text and with alpha 1.
        picker.findViewById(R.id.ll_date_grid).findViewsWithText(found, "" + day, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) if (v.getAlpha() == 1f && ((TextView) v).getText().toString().equals("" + day)) return (TextView) v;
        throw new AssertionError("no day " + day);
    }

    public static void saveBattery(String name, String bleName) {
        BatteryInfo info = new BatteryInfo();
        info.batteryMac = MAC;
        info.batteryName = name;
        info.bleName = bleName;
        // Saved under MAC with false as the third argument.
        BatteryInfoStore.getInstance().save(MAC, info, false);
    }

    /** A connected device whose link records the plain commands. */
    public static Link connect() {
        DeviceBean device = new DeviceBean();
        device.mac = MAC;
        device.bleBluetooth = new Link();
        BleService.currentDevice = device;
        // Sets BleService's statics directly, with no scan or BLE connection; clean() clears them
        // again.
        BleService.connected = true;
        return (Link) device.bleBluetooth;
    }

    public static class Link extends BleConnection {
        /**
         * A CopyOnWriteArrayList, so sent() can iterate while another thread records a command,
         * without a ConcurrentModificationException.
         */
        final List<byte[]> sent = new CopyOnWriteArrayList<>();
        public boolean disconnected;

        Link() {
            super(MAC);
        }

        @Override
        public boolean writeEncrypted(byte[] command) {
            sent.add(command);
            return true;
        }

        @Override
        public void disconnect() {
            // Only sets the flag.
            disconnected = true;
        }

        public boolean sent(byte[] command) {
            // byte[] equals compares identity, so contents are compared with Arrays.equals.
            // Returns true if any recorded command matches.
            for (byte[] c : sent) if (Arrays.equals(c, command)) return true;
            return false;
        }
    }
}
