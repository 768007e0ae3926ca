/*
 * Voltage reading for a MAC with its date kept as a string.
 */
package com.dc.battery.monitor2_ancel.bean;

public class OldHistoricalVoltBean {
	public String mac;
	public float voltage;
	public String date;
}
