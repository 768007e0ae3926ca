/*
 * Manages one GATT link to a device, opened by MAC in the constructor. Setup runs as a chain of
 * callbacks. The connected state starts service discovery, discovery finds the characteristics and
 * queues the notification descriptors, and each finished descriptor write sends the next. An empty
 * queue calls onReady, which makes the link writable and reports CONNECT_SUCCESS. Link loss,
 * close() and release() all end in reportDown, which reports DISCONNECTED at most once per object.
 * After a loss nobody asked for, one automatic reconnect may be tried first.
 */
package com.dc.battery.monitor2_ancel.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Build;

import com.dc.battery.monitor2_ancel.app.MyApp;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.UUID;

import ble.BleBluetooth;
import util.AesCipher;

/**
 * 与一个电池检测仪的蓝牙连接:连接、发现服务、打开通知,然后回调 CONNECT_SUCCESS(100);
 * 断开时回调 DISCONNECTED(-99)。意外断开且允许重连时,先重连同一个mac。
 */
@SuppressLint("MissingPermission")
public class BleConnection {

    /**
     * Encrypted data traffic uses this service and characteristic; setup is aborted if they are
     * absent.
     */
    public static final UUID DATA_SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID DATA_CHAR = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb");
    /**
     * The upgrade service is optional, and its characteristic carries raw bytes.
     */
    public static final UUID UPGRADE_SERVICE = UUID.fromString("f000ffc0-0451-4000-b000-000000000000");
    public static final UUID UPGRADE_CHAR = UUID.fromString("f000ffc1-0451-4000-b000-000000000000");
    /**
     * The standard Client Characteristic Configuration descriptor; writing it turns notifications
     * on or off at the device.
     */
    public static final UUID CCC_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public static final int CONNECT_SUCCESS = 100;
    public static final int DISCONNECTED = -99;

    public interface BleBluetoothListener {
        /**
         * 数据特征值的通知(加密)
         */
        void onDataReceived(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

        /**
         * 升级特征值的通知(未加密)
         */
        void onUpgradeData(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

        void onConnectionState(int newState, String btMac);
    }

    /**
     * The device has the data service but no upgrade service.
     */
    public boolean ch852;

    private final String mac;
    /**
     * connect() replaces it on a reconnect, and close() or a final loss clears it. Methods copy it
     * into a local once, so a concurrent clear cannot cause a null dereference between the check
     * and the use.
     */
    private volatile BluetoothGatt gatt;
    private BluetoothGattCharacteristic dataChar;
    private BluetoothGattCharacteristic upgradeChar;
    /**
     * GATT allows one outstanding operation at a time, so descriptor writes are queued and sent
     * one per onDescriptorWrite callback.
     */
    private final Queue<BluetoothGattDescriptor> descriptors = new ArrayDeque<>();
    private volatile BleBluetoothListener listener;
    /**
     * listener receives connection states and dataListener receives notifications; either may be
     * null.
     */
    private volatile BleBluetoothListener dataListener;
    /**
     * True only from onReady until link loss or close. It gates write() and makes onReady run once
     * per connection.
     */
    private volatile boolean connected;
    /**
     * Set when the stack reports STATE_CONNECTED, before setup finishes. disconnect() uses it to
     * choose between an orderly disconnect and an immediate close.
     */
    private volatile boolean linkUp;
    private volatile boolean disconnectRequested;
    /**
     * Marks the one allowed reconnect attempt. onReady clears it, so each completed setup allows
     * another attempt.
     */
    private boolean reconnecting;
    /**
     * Set by the first reportDown and never cleared, so this object reports DISCONNECTED at most
     * once.
     */
    private boolean ended;

    public BleConnection(String mac) {
        this.mac = mac;
        // Connecting starts at once, and any state reported while no listener is set is lost, so
        // set the listener right after construction.
        connect();
    }

    private void connect() {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // autoConnect false makes a direct connection attempt; TRANSPORT_LE, available from
            // API 23, asks for a low energy link on dual mode devices.
            gatt = device.connectGatt(MyApp.getInstance(), false, callback, BluetoothDevice.TRANSPORT_LE);
        } else {
            gatt = device.connectGatt(MyApp.getInstance(), false, callback);
        }
    }

    public void setListener(BleBluetoothListener listener) {
        this.listener = listener;
    }

    public void setDataListener(BleBluetoothListener dataListener) {
        this.dataListener = dataListener;
    }

    /**
     * Encrypts the command (zero-padded to 16 bytes) and writes it to the data characteristic.
     */
    public boolean writeEncrypted(byte[] command) {
        // Returns false before setup finishes or after a loss, because write() checks connected.
        return write(dataChar, AesCipher.encrypt(command));
    }

    /**
     * Writes the bytes as they are to the upgrade characteristic.
     */
    public boolean writeRaw(byte[] command) {
        // Returns false when the device has no upgrade characteristic, which is when ch852 is set.
        return write(upgradeChar, command);
    }

    @SuppressWarnings("deprecation")
    private synchronized boolean write(BluetoothGattCharacteristic characteristic, byte[] value) {
        BluetoothGatt g = gatt;
        // A true result only means the stack accepted the write, not that the device received it.
        if (g == null || characteristic == null || !connected) {
            return false;
        }
        // Because the method is synchronized, the setValue and writeCharacteristic pair of one
        // call cannot interleave with another call's pair.
        characteristic.setValue(value);
        return g.writeCharacteristic(characteristic);
    }

    public void setMtu(int mtu) {
        BluetoothGatt g = gatt;
        if (g != null) {
            // Only requests the MTU; the negotiated size is not tracked in this class.
            g.requestMtu(mtu);
        }
    }

    /**
     * Turns the notifications of both characteristics on or off, one descriptor write at a time.
     */
    @SuppressWarnings("deprecation")
    public void setNotifyEnabled(boolean enable) {
        BluetoothGatt g = gatt;
        if (g == null) {
            return;
        }
        for (BluetoothGattCharacteristic characteristic : new BluetoothGattCharacteristic[]{dataChar, upgradeChar}) {
            // Skips a characteristic that discovery did not find, so without the upgrade service
            // only the data descriptor is written.
            if (characteristic == null) {
                continue;
            }
            // setCharacteristicNotification only enables delivery on the phone; the descriptor
            // write tells the device itself to send.
            g.setCharacteristicNotification(characteristic, enable);
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCC_DESCRIPTOR);
            if (descriptor != null) {
                descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                synchronized (descriptors) {
                    descriptors.add(descriptor);
                }
            }
        }
        // Starts the chain; if nothing was queued it goes straight to onReady.
        writeNextDescriptor();
    }

    public void stopNotify() {
        // When stopping while connected, the drained queue calls onReady, which returns at once
        // because connected is already true.
        setNotifyEnabled(false);
    }

    /**
     * 手动断开,不重连
     */
    public void disconnect() {
        disconnectRequested = true;
        BluetoothGatt g = gatt;
        // With the link up, disconnecting finishes in onLinkLost, which sees disconnectRequested
        // and reports without reconnecting. Otherwise no callback will come, so the connection is
        // closed now.
        if (g != null && linkUp) {
            g.disconnect();
        } else {
            close();
        }
    }

    /**
     * Drops the link without waiting for the stack and reports DISCONNECTED once.
     */
    public void close() {
        disconnectRequested = true;
        connected = false;
        BluetoothGatt g = gatt;
        // Cleared before closing so onReady, writes and notification changes see the connection as
        // gone.
        gatt = null;
        if (g != null) {
            g.close();
        }
        reportDown();
    }

    /**
     * Closes without reporting to the listeners.
     */
    public void release() {
        // The listeners are dropped first, so the DISCONNECTED from close() reaches nobody but
        // still uses up the single report.
        listener = null;
        dataListener = null;
        close();
    }

    @SuppressWarnings("deprecation")
    private void writeNextDescriptor() {
        BluetoothGattDescriptor descriptor;
        synchronized (descriptors) {
            descriptor = descriptors.poll();
        }
        if (descriptor == null) {
            onReady();
            return;
        }
        BluetoothGatt g = gatt;
        // A write the stack refuses is skipped and the next one is tried, so one failed descriptor
        // does not stall setup.
        if (g == null || !g.writeDescriptor(descriptor)) {
            writeNextDescriptor();
        }
    }

    private void onReady() {
        // Stops a second run, a ready report after a disconnect requested during setup, and a run
        // after the gatt was cleared.
        if (connected || disconnectRequested || gatt == null) {
            return;
        }
        connected = true;
        reconnecting = false;
        // Turns automatic reconnection back on in BleBluetooth; onLinkLost checks it before
        // reconnecting.
        BleBluetooth.getInstance().setReconnectEnabled(true);
        report(CONNECT_SUCCESS);
    }

    private void onLinkLost(BluetoothGatt g) {
        // A reconnect is tried only if setup had finished, no disconnect was asked for, no
        // reconnect is running and BleBluetooth allows it. For example, a loss during the
        // reconnect attempt finds reconnecting true and wasConnected false, so it reports
        // DISCONNECTED instead of retrying.
        boolean wasConnected = connected;
        connected = false;
        linkUp = false;
        // The old gatt is always closed; a reconnect opens a fresh one through connect().
        g.close();
        if (!disconnectRequested && wasConnected && !reconnecting && BleBluetooth.getInstance().isReconnectEnabled()) {
            reconnecting = true;
            connect();
            return;
        }
        gatt = null;
        reportDown();
    }

    private void reportDown() {
        // The check and the set are synchronized because loss callbacks and close() can run on
        // different threads.
        synchronized (this) {
            if (ended) {
                return;
            }
            ended = true;
        }
        report(DISCONNECTED);
    }

    private void report(int state) {
        BleBluetoothListener l = listener;
        if (l != null) {
            l.onConnectionState(state, mac);
        }
    }

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                linkUp = true;
                // If discovery cannot start, disconnecting leads to onLinkLost, which ends or
                // retries the connection.
                if (!g.discoverServices()) {
                    g.disconnect();
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                onLinkLost(g);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattService data = g.getService(DATA_SERVICE);
            BluetoothGattService upgrade = g.getService(UPGRADE_SERVICE);
            dataChar = data == null ? null : data.getCharacteristic(DATA_CHAR);
            upgradeChar = upgrade == null ? null : upgrade.getCharacteristic(UPGRADE_CHAR);
            // A failed discovery or a missing data characteristic aborts setup; a missing upgrade
            // characteristic only sets ch852.
            if (status != BluetoothGatt.GATT_SUCCESS || dataChar == null) {
                g.disconnect();
                return;
            }
            ch852 = upgradeChar == null;
            setNotifyEnabled(true);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            // Continues the queue whatever the status, so a failed descriptor write does not stop
            // setup.
            writeNextDescriptor();
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            // Notifications are dropped while no data listener is set; otherwise they are routed
            // by characteristic UUID.
            BleBluetoothListener l = dataListener;
            if (l == null) {
                return;
            }
            if (DATA_CHAR.equals(characteristic.getUuid())) {
                l.onDataReceived(g, characteristic);
            } else if (UPGRADE_CHAR.equals(characteristic.getUuid())) {
                l.onUpgradeData(g, characteristic);
            }
        }
    };
}
