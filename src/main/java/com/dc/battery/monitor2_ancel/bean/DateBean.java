/*
 * Day cell with year, month and day plus flags for data present, selection, current month and
 * abnormal state.
 */
package com.dc.battery.monitor2_ancel.bean;

public class DateBean {
    public int year;
    public int month;
    public int day;
    public boolean hasData;
    public boolean isSelected;
    public boolean isThisMonth;
    public boolean isAbnormal;
}
