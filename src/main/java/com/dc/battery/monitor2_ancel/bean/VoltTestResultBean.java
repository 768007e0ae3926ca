/*
 * Serializable voltage test result for a MAC with test time, battery power, two int timings named
 * timeB and timeC, status and voltage, plus a waveform kept as BUPoint samples.
 */
package com.dc.battery.monitor2_ancel.bean;

import java.io.Serializable;
import java.util.List;

public class VoltTestResultBean implements Serializable {

    private static final long serialVersionUID = 3453446264441593936L;

    /**
     * 测试时间
     */
    public long testTime;

    public String mac;

    public int batteryPower;

    public int timeB;

    public int timeC;

    /**
     * 电池状态
     */
    public int status;

    /**
     * 电池电压
     */
    public float voltage;

    /**
     * 点火波形
     */
    public List<BUPoint> buPointList;
}
