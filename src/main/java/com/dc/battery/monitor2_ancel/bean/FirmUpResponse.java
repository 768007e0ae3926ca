/*
 * Response holder whose code, method and message fields sit beside a DataBean of firmware release
 * details such as URL, version names and type strings, a force_update flag and a file type.
 */
package com.dc.battery.monitor2_ancel.bean;

public class FirmUpResponse {

    public int code;
    public DataBean data;
    public String method;
    public String msg;
    public String msgcode;

    public static class DataBean {
        public String createTime;
        public int id;
        /**
         * Typed as Object, so the value arrives untyped and callers must cast it.
         */
        public Object ostype;
        public String ptype;
        public String updateTime;
        public String url;
        public Object vcode;
        public String vflag;
        public String vlog;
        public String vm;
        public String vname;
        public String vtype;
        public boolean force_update;
        public String fileType;
    }
}
