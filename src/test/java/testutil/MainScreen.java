package testutil;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dc.battery.monitor2_ancel.R;
import com.dc.battery.monitor2_ancel.activity.MainActivity;
import com.dc.battery.monitor2_ancel.bean.DeviceBean;
import com.dc.battery.monitor2_ancel.ble.BleConnection;
import com.dc.battery.monitor2_ancel.ble.BleService;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.util.BleUtils;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/**
 * Helpers for the main screens: a clean start (singletons, EventBus, BleService statics, Rx io
 * run inline), MainActivity opened as the app opens it, and a device link that records writes.
 */
public final class MainScreen {
    private MainScreen() {
    }

    public static void reset() {
        UiTests.reset();
        Reset.singletons();
        BleUtils.lastStatus = 0;
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
    }

    /** Permissions MainActivity asks for granted, Bluetooth on. */
    public static MainActivity open() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return a;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void until(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met");
    }

    public static void tab(MainActivity a, int i) {
        TabLayout tabs = a.findViewById(R.id.tab_layout);
        ((View) tabs.getTabAt(i).getCustomView().getParent()).performClick();
        idle();
    }

    /** Measures a list so its item views are built, and returns them. */
    public static List<View> items(ViewGroup list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        List<View> views = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) views.add(list.getChildAt(i));
        return views;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Makes the app see a connected device whose link records the plain commands written. */
    public static Link connect(String mac) {
        Link link = new Link(mac);
        DeviceBean device = new DeviceBean();
        device.mac = mac;
        device.bleBluetooth = link;
        BleService.currentDevice = device;
        BleService.connected = true;
        return link;
    }

    public static class Link extends BleConnection {
        public final List<byte[]> sent = new java.util.concurrent.CopyOnWriteArrayList<>();
        public boolean disconnected;

        Link(String mac) {
            super(mac);
        }

        @Override
        public boolean writeEncrypted(byte[] command) {
            sent.add(command);
            return true;
        }

        @Override
        public void disconnect() {
            disconnected = true;
        }

        public boolean sent(byte[] command) {
            for (byte[] c : sent) if (Arrays.equals(c, command)) return true;
            return false;
        }
    }
}
