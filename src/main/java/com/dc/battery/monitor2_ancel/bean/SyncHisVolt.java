/*
 * Pairs one HistoricalVoltage with its MAC and a time string.
 */
package com.dc.battery.monitor2_ancel.bean;

public class SyncHisVolt {
    public String mac;
    public HistoricalVoltage hisVolt;
    public String strTime;

}
