package com.dc.battery.monitor2_ancel.bean.body;

import com.google.gson.Gson;

/**
 * One day of voltage history, sent encrypted. status 0 = the day has a low point, 1 = all fine.
 */
public class HistoryBody {
    public String mac;
    public String recordDate;
    public int status;

    public HistoryBody(String mac, String recordDate, int status) {
        this.mac = mac;
        this.recordDate = recordDate;
        this.status = status;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
