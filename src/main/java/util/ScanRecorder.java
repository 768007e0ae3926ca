/*
 * Keeps one DevicesBean per Bluetooth address for the scan list, and updates the signal strength
 * and name each time the device is seen again. Both methods lock the single instance, so scan
 * callbacks and readers on other threads do not interleave.
 */
package util;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;

import com.dc.battery.monitor2_ancel.bean.DevicesBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 保存扫描到的设备(按mac去重,保留最新的信号强度和名称)
 */
public class ScanRecorder {

    private static final ScanRecorder INSTANCE = new ScanRecorder();

    /**
     * Insertion-ordered, so getDevices lists devices by first sighting; recording an address again
     * does not move it.
     */
    private final Map<String, DevicesBean> devices = new LinkedHashMap<>();

    public static ScanRecorder getInstance() {
        return INSTANCE;
    }

    @SuppressLint("MissingPermission")
    public synchronized void record(BluetoothDevice device, int rssi, byte[] scanRecord) {
        DevicesBean bean = devices.get(device.getAddress());
        if (bean == null) {
            bean = new DevicesBean();
            bean.deviceMac = device.getAddress();
            devices.put(bean.deviceMac, bean);
        }
        bean.rssi = rssi;
        // Overwritten on each sighting, so a later packet that carries no name sets the name back
        // to null.
        bean.bleName = ScanNameParser.parse(device.getName(), scanRecord);
    }

    /**
     * The devices found so far, in the order they were first seen.
     */
    public synchronized List<DevicesBean> getDevices() {
        // A new list is returned, but the beans in it are the same objects that later record calls
        // keep changing.
        return new ArrayList<>(devices.values());
    }
}
