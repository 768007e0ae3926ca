/*
 * Serializable point pairing a long time t with a float voltage v.
 */
package com.dc.battery.monitor2_ancel.bean;

import java.io.Serializable;

/**
 * 点火电压曲线点
 */
public class BUPoint implements Serializable {

    public BUPoint(long t, float v) {
        this.t = t;
        this.v = v;
    }

    public long t;
    public float v;
}
