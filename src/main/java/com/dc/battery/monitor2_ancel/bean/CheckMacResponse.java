/*
 * Response holder with code, method and message fields and a data object that declares no fields.
 */
package com.dc.battery.monitor2_ancel.bean;

public class CheckMacResponse {

    public int code;
    public DataBean data;
    public String method;
    public String msg;
    public String msgcode;

    private static class DataBean {
    }
}
