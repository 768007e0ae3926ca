/*
 * Holds a scanned device's MAC, signal strength and advertised name.
 */
package com.dc.battery.monitor2_ancel.bean;

/**
 * 扫描到的设备
 */
public class DevicesBean {
    public String deviceMac;
    public int rssi;
    public String bleName;
}
