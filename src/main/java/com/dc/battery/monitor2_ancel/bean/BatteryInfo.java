/*
 * Serializable record for one battery that stores its voltage list as a JSON string, which Gson
 * turns into a List<Float> on read and setList writes back.
 */
package com.dc.battery.monitor2_ancel.bean;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BatteryInfo implements Serializable {

    private static final long serialVersionUID = 7101971907344455161L;

    public String batteryName;
    public String bleName;
    public String batteryMac;
    public String vFlag;
    public int version;
    public int customType;
    public int type;


    /**
     * JSON array of floats; when it is null or empty, getList falls back to getDefaultList.
     */
    private String voltageGson;

    /**
     * Eleven values from 12.9 down to 11.9 in steps of 0.1, highest first; the list is fixed-size,
     * so callers cannot add or remove entries.
     */
    public static List<Float> getDefaultList() {
        return Arrays.asList(12.9F, 12.8F, 12.7F, 12.6F, 12.5F, 12.4F, 12.3F, 12.2F, 12.1F, 12.0F, 11.9F);
    }

    public List<Float> getList() {
        if (TextUtils.isEmpty(voltageGson)) {
            return getDefaultList();
        } else {
            Gson gson = new Gson();
            return gson.fromJson(voltageGson, new TypeToken<List<Float>>() {
            }.getType());
        }
    }

    public void setList(List<Float> list) {
        Gson gson = new Gson();
        voltageGson = gson.toJson(list);
    }

    public String getSocVoltages() {
        List<Float> list = getList();
        // Reverses in place, so the default list becomes 11.9 up to 12.9; getList builds a new
        // list on each call, so the stored value is unchanged.
        Collections.reverse(list);
        Gson gson = new Gson();
        return gson.toJson(list);
    }

}
