/*
 * Serializable result of one charge test for a device MAC, with test time, status code and idle
 * and high voltage readings.
 */
package com.dc.battery.monitor2_ancel.bean;

import java.io.Serializable;

public class ChargeTestResultBean implements Serializable {
    private static final long serialVersionUID = 8543980546915642923L;
 
    public long testTime;
    public String mac;

    public int status;
    public float idleVolt;
    public float highVolt;
}
