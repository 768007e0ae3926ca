package com.dc.battery.monitor2_ancel.bean.body;

import com.google.gson.Gson;

/**
 * Upload envelope: the RSA-encrypted JSON of one of the test bodies.
 */
public class BaseBody {
    public String data;

    public BaseBody(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
