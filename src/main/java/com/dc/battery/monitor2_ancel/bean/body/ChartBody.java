package com.dc.battery.monitor2_ancel.bean.body;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Upload envelope with a chart: the encrypted body plus the point list, embedded as JSON.
 */
public class ChartBody {
    public String data;
    public String list;

    public ChartBody(String data, String list) {
        this.data = data;
        this.list = list;
    }

    @Override
    public String toString() {
        JsonObject json = new JsonObject();
        json.addProperty("data", data);
        json.add("list", JsonParser.parseString(list == null ? "[]" : list));
        return json.toString();
    }
}
