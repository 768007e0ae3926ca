package com.dc.battery.monitor2_ancel;

public final class R$array {
    /**
     * Array resource IDs use type byte 0x03.
     */
    public static final int BatteryVoltState = 0x7f030000;
    public static final int CrankTestStatus = 0x7f030001;
    public static final int IntervalTime = 0x7f030002;
    public static final int days_select = 0x7f030003;
    public static final int language_array = 0x7f030004;

    private R$array() {
    }
}
