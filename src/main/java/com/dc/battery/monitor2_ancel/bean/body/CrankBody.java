/*
 * Carries one cranking test: the device MAC, voltage, test time and status code. toString
 * serializes these four public fields with Gson, keyed by field name.
 */
package com.dc.battery.monitor2_ancel.bean.body;

import com.google.gson.Gson;

/**
 * Cranking test, sent encrypted. Times are in seconds.
 */
public class CrankBody {
    public String mac;
    public float voltage;
    public long testTime;
    public int status;

    public CrankBody(String mac, float voltage, long testTime, int status) {
        this.mac = mac;
        this.voltage = voltage;
        this.testTime = testTime;
        this.status = status;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
