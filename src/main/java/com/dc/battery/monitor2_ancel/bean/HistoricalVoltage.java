/*
 * Serializable voltage sample whose time and voltage map to the JSON keys t and v; type carries no
 * Gson annotations.
 */
package com.dc.battery.monitor2_ancel.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HistoricalVoltage implements Serializable {

    private static final long serialVersionUID = -8490988578329759531L;

    @Expose
    @SerializedName("t")
    public long time;

    @Expose
    @SerializedName("v")
    public float voltage;

    public int type;

}
