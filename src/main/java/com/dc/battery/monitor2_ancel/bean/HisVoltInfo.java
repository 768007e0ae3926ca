/*
 * Holder for one MAC's history entry: a time string plus day and abnormal values as ints.
 */
package com.dc.battery.monitor2_ancel.bean;

public class HisVoltInfo {
    public String mac;
    public String time;
    public int day;
    public int abnormal;
}
