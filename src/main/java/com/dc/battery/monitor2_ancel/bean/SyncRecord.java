/*
 * Pairs one RecordBean with its MAC and a time string.
 */
package com.dc.battery.monitor2_ancel.bean;

public class SyncRecord {
    public String mac;
    public RecordBean recordBean;
    public String strTime;
}
