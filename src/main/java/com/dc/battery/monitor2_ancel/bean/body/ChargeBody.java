/*
 * Carries one charging test result: the device MAC, idle and high voltages, test time and a status
 * code. toString serializes these five public fields with Gson, keyed by field name.
 */
package com.dc.battery.monitor2_ancel.bean.body;

import com.google.gson.Gson;

/**
 * Charging test, sent encrypted. Times are in seconds.
 */
public class ChargeBody {
    public String mac;
    public float idleVolt;
    public float highVolt;
    public long testTime;
    public int status;

    public ChargeBody(String mac, float idleVolt, float highVolt, long testTime, int status) {
        this.mac = mac;
        this.idleVolt = idleVolt;
        this.highVolt = highVolt;
        this.testTime = testTime;
        this.status = status;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
