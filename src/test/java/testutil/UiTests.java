/*
 * Test setup for the settings screens. reset() tears down what a previous test left behind: its
 * BleService's pending Rx work, the current link, the singletons, the default EventBus,
 * BleService's statics, the click time and the scan state. monitorAndService() installs a
 * BatteryMonitor and starts a BleService with the needed permissions, keeping the service for the
 * next reset(). connect() then lets that service's scan find the monitor and waits until the
 * connection is stored.
 */
package testutil;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;

import com.dc.battery.monitor2_ancel.ble.BleService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

import app.db.BatteryInfoStore;
import host.BatteryMonitor;

/**
 * Helpers for the settings screens: a clean start (singletons, EventBus, BleService statics, scan
 * state), a stand-in monitor connected the way the app connects, and a view finder.
 */
public final class UiTests {
    /**
     * The service from the last monitorAndService call; reset() clears its disposables and drops
     * it.
     */
    private static BleService service;

    private UiTests() {
    }

    public static void reset() {
        try {
            // Nothing is cleared here when the previous test started no service.
            if (service != null) {
                // the last test's service would still time out, disconnect or retry on the statics
                for (String name : new String[]{"disposables", "netDisposables"}) {
                    Field f = BleService.class.getDeclaredField(name);
                    f.setAccessible(true);
                    ((io.reactivex.disposables.CompositeDisposable) f.get(service)).clear();
                }
                // After the service's own sets, the shared disposables in BleUtils are cleared
                // too.
                app.util.BleUtils.clearDisposables();
                service = null;
            }
            if (BleService.currentDevice != null && BleService.currentDevice.bleBluetooth != null) {
                // The link is released before currentDevice is nulled below, since after that
                // nothing would refer to it.
                BleService.currentDevice.bleBluetooth.release();
            }
            Reset.singletons();
            Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            // With defaultInstance null, the next getDefault() builds a new bus, so no subscriber
            // from the previous test gets messages.
            bus.set(null, null);
            BleService.connected = false;
            BleService.currentDevice = null;
            Field click = app.util.AppUtils.class.getDeclaredField("lastClickTime");
            click.setAccessible(true);
            // Set back to 0, so an early click in this test is not compared with a click from the
            // last one.
            click.set(null, 0L);
            Field devices = util.ScanRecorder.class.getDeclaredField("devices");
            devices.setAccessible(true);
            ((Map<?, ?>) devices.get(util.ScanRecorder.getInstance())).clear();
            ble.BleBluetooth.getInstance().setReconnectEnabled(true);
            scan.ScanController.getInstance().setScanEnabled(true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A monitor in reach, Bluetooth on and permitted, BleService started (its scan running). */
    public static BatteryMonitor monitorAndService(String mac) {
        BatteryMonitor monitor = BatteryMonitor.install(mac);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        // startCommand(0, 1) passes no flags and start id 1. The service is kept so the next
        // reset() can clear its work.
        service = Robolectric.buildService(BleService.class).create().startCommand(0, 1).get();
        return monitor;
    }

    public static BatteryMonitor connected(String mac) {
        return connect(monitorAndService(mac), mac);
    }

    /** The service's scan finds the monitor and connects; waits until its version is stored. */
    public static BatteryMonitor connect(BatteryMonitor monitor, String mac) {
        monitor.advertise();
        // Waits up to 10 s for three things: BleService is connected, a record exists for mac, and
        // that record's version equals the monitor's. A timeout fails the assertion.
        assertTrue(BatteryMonitor.runUntil(() -> BleService.connected && BatteryInfoStore.getInstance().exists(mac)
                && BatteryInfoStore.getInstance().getBatteryInfo(mac).version == monitor.getVersion(), 10_000));
        return monitor;
    }

    public static <T extends View> T find(View root, Class<T> type) {
        // Searches depth-first with the root checked first, returning the first match in child
        // order, or null if there is none.
        if (type.isInstance(root)) return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }
}
