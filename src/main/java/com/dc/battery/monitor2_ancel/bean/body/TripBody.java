/*
 * Carries one trip as a device MAC with start and stall times. toString serializes these three
 * public fields with Gson, keyed by field name.
 */
package com.dc.battery.monitor2_ancel.bean.body;

import com.google.gson.Gson;

/**
 * One trip, sent encrypted. Times are in seconds.
 */
public class TripBody {
    public String mac;
    public long startTime;
    public long stallTime;

    public TripBody(String mac, long startTime, long stallTime) {
        this.mac = mac;
        this.startTime = startTime;
        this.stallTime = stallTime;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
