/*
 * Carries a device's identity, its SoC voltage table and the phone's details in one object. The
 * constructor takes all fourteen values in field order. Many neighbouring parameters are Strings,
 * so they must be passed in exactly that order, because a swap still compiles. toString serializes
 * every public field with Gson, keyed by field name.
 */
package com.dc.battery.monitor2_ancel.bean.body;

import com.google.gson.Gson;

/**
 * Device info with its SoC voltage table, sent encrypted.
 */
public class SoCBody {
    public String mac;
    public String name;
    public int type;
    public int customType;
    public String socVoltages;
    public String vFlag;
    public int version;
    public String phoneModel;
    public String osVersion;
    public String appVersion;
    public String longitude;
    public String latitude;
    public String address;
    public String bleName;

    public SoCBody(String mac, String name, int type, int customType, String socVoltages, String vFlag, int version,
                   String phoneModel, String osVersion, String appVersion, String longitude, String latitude,
                   String address, String bleName) {
        this.mac = mac;
        this.name = name;
        this.type = type;
        this.customType = customType;
        this.socVoltages = socVoltages;
        this.vFlag = vFlag;
        this.version = version;
        this.phoneModel = phoneModel;
        this.osVersion = osVersion;
        this.appVersion = appVersion;
        this.longitude = longitude;
        this.latitude = latitude;
        this.address = address;
        this.bleName = bleName;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
