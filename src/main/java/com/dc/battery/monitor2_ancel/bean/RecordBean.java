/*
 * Serializable record for a MAC holding an int driveTime and long stall and start times.
 */
package com.dc.battery.monitor2_ancel.bean;

import java.io.Serializable;

public class RecordBean implements Serializable {
    private static final long serialVersionUID = 4678318070165849972L;

    public String mac;
    public int driveTime;
    public long stallTime;
    public long startTime;
}
