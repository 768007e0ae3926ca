/*
 * Serializable crank test result for a MAC, with test time, status, one voltage value and the list
 * of recorded voltages.
 */
package com.dc.battery.monitor2_ancel.bean;

import java.io.Serializable;
import java.util.List;

public class CrankTestResultBean implements Serializable {

    private static final long serialVersionUID = 6326093164798709211L;

    public long testTime;
    public String mac;
    public float voltage;
    public int status;
    public List<Float> voltageList;
}
