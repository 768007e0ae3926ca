package com.dc.battery.monitor2_ancel.ble;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.dc.battery.monitor2_ancel.bean.BMMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.db.DatabaseHelper;
import app.util.BleUtils;
import app.util.PrefsHelper;
import ble.BleBluetooth;
import host.BatteryMonitor;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import scan.ScanController;

/**
 * Starts BleService as the app does, with the stand-in monitor in range, and records the
 * BMMessage events. Resets the process-wide state that outlives a Robolectric test.
 */
public abstract class BleTestBase {
    static final String MAC = "AA:BB:CC:DD:EE:01";

    final List<BMMessage<?>> events = new ArrayList<>();
    BatteryMonitor monitor;
    ServiceController<BleService> service;

    @Before
    public void setUpBle() throws Exception {
        // a service that a screen test started would still answer events and time out on the statics
        testutil.UiTests.reset();
        resetStatics();
        System.setProperty("okgo.server", "http://127.0.0.1:9");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        monitor = BatteryMonitor.install(MAC);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDownBle() throws Exception {
        EventBus.getDefault().unregister(this);
        // onDestroy ends the process (System.exit), so the service is not destroyed: its timers,
        // requests and EventBus registration are stopped here instead.
        if (service != null) {
            BleService s = service.get();
            if (EventBus.getDefault().isRegistered(s)) {
                EventBus.getDefault().unregister(s);
            }
            ((CompositeDisposable) field(BleService.class, "disposables").get(s)).clear();
            ((CompositeDisposable) field(BleService.class, "netDisposables").get(s)).clear();
        }
        BleUtils.clearDisposables();
        resetStatics();
        System.clearProperty("okgo.server");
    }

    @Subscribe
    public void onEvent(BMMessage<?> event) {
        synchronized (events) {
            events.add(event);
        }
    }

    /** Starts the service the way the host starts it and lets the monitor be found and connected. */
    void startAndConnect() {
        service = Robolectric.buildService(BleService.class).create().startCommand(0, 1);
        monitor.advertise();
        assertTrue("connected", run(() -> BleService.connected && monitor.isLinkUp(), 5000));
    }

    /** Runs until the connect sequence has stored the history and sent IGNITION or END_HISTORY. */
    void connectAndSync() {
        startAndConnect();
        boolean synced = run(() -> BleService.isHistoryReady()
                && (monitor.received(command.BleCommand.IGNITION) || monitor.received(command.BleCommand.END_HISTORY)), 15000);
        assertTrue("history synced: " + monitor.getCommands() + " " + eventTypes(), synced);
    }

    String eventTypes() {
        StringBuilder sb = new StringBuilder();
        synchronized (events) {
            for (BMMessage<?> e : events) {
                sb.append(e.type).append('/').append(e.data).append(' ');
            }
        }
        return sb.toString();
    }

    static boolean run(BooleanSupplier condition, long ms) {
        return BatteryMonitor.runUntil(condition, ms);
    }

    boolean hasEvent(int type, Object data) {
        synchronized (events) {
            for (BMMessage<?> e : events) {
                if (e.type == type && (data == null || data.equals(e.data))) {
                    return true;
                }
            }
        }
        return false;
    }

    <T> T eventData(int type, Class<T> cls) {
        synchronized (events) {
            for (BMMessage<?> e : events) {
                if (e.type == type && cls.isInstance(e.data)) {
                    return cls.cast(e.data);
                }
            }
        }
        return null;
    }

    static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static Notification notification(int id) {
        return shadowOf(notifications()).getNotification(id);
    }

    static void resetStatics() throws Exception {
        BleService.currentDevice = null;
        BleService.connected = false;
        BleService.latestVoltTest = null;
        BleService.lowPowerLevel1Notified = false;
        BleService.lowPowerLevel2Notified = false;
        field(BleService.class, "historyReady").set(null, false);
        ((StringBuilder) field(BleService.class, "historyBuffer").get(null)).setLength(0);
        BleUtils.lastStatus = 0;
        BleUtils.tripPending = false;
        // a pending ignition timer would write IGNITION to the next test's monitor
        Disposable hitTimer = (Disposable) field(BleUtils.class, "hitTimer").get(null);
        if (hitTimer != null) {
            hitTimer.dispose();
        }
        // singletons that hold the previous test's application
        field(DatabaseHelper.class, "instance").set(null, null);
        field(PrefsHelper.class, "instance").set(null, null);
        BleBluetooth.getInstance().setReconnectEnabled(true);
        ScanController.getInstance().setScanEnabled(true);
    }

    static Field field(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
