/*
 * Carries one voltage test: the MAC, voltage, battery power value, test time and status code.
 * toString serializes these five public fields with Gson, keyed by field name.
 */
package com.dc.battery.monitor2_ancel.bean.body;

import com.google.gson.Gson;

/**
 * Voltage test, sent encrypted. Times are in seconds.
 */
public class TestBody {
    public String mac;
    public float voltage;
    public int batteryPower;
    public long testTime;
    public int status;

    public TestBody(String mac, float voltage, int batteryPower, long testTime, int status) {
        this.mac = mac;
        this.voltage = voltage;
        this.batteryPower = batteryPower;
        this.testTime = testTime;
        this.status = status;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
