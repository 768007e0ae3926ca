/*
 * Holds a connected device's MAC, signal strength, advertised name and BleConnection.
 */
package com.dc.battery.monitor2_ancel.bean;

import com.dc.battery.monitor2_ancel.ble.BleConnection;

/**
 * 连接中的设备
 */
public class DeviceBean {
    public String mac;
    public int rssi;
    public String bleName;
    public BleConnection bleBluetooth;
}
