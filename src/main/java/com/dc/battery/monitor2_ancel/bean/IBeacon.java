/*
 * Holder for a scanned beacon: iBeacon identity fields (UUID, major, minor, tx power), signal
 * strength, name and address, plus power, crank and voltage readings.
 */
package com.dc.battery.monitor2_ancel.bean;

public class IBeacon {

    public String proximityUuid;
    public int major;
    public int minor;
    public int txPower;

    public int rssi;
    public String name;
    public String bluetoothAddress;

    public int power;
    public int crankState;
    public int voltageState;
    public float crankVoltage;
}
