/*
 * Serializable point on a voltage history series with an index, voltage, time and an optional date
 * string that the three-argument constructor leaves null.
 */
package com.dc.battery.monitor2_ancel.bean;

import java.io.Serializable;

/**
 * 电压历史点
 */
public class VoltPoint implements Serializable {

    public int index;
    public float voltage;
    public long time;
    public String date;

    public VoltPoint() {
    }

    public VoltPoint(int index, float voltage, long time) {
        this.index = index;
        this.voltage = voltage;
        this.time = time;
    }
}
