/*
 * Reads the whole OkHttp response body as a string for OkGo callbacks; a response without a body
 * yields null.
 */
package com.dc.battery.monitor2_ancel.bean;

import com.lzy.okgo.convert.Converter;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Turns a server response into its body text.
 */
public class StringConverter implements Converter<String> {
    @Override
    public String convertResponse(Response response) throws Throwable {
        ResponseBody body = response.body();
        return body == null ? null : body.string();
    }
}
