/*
 * Record with a time string and an int type.
 */
package com.dc.battery.monitor2_ancel.bean;

public class OldRecordBean {
	public String time;
	public int type;
}
