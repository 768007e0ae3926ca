// Small stand-in for OkGo 3.x's HttpHeaders (com.lzy.okgo.model): request headers in insertion order.
package com.lzy.okgo.model;

import java.util.LinkedHashMap;

public class HttpHeaders extends LinkedHashMap<String, String> {

    /** Null keys or values are left out. */
    @Override
    public String put(String key, String value) {
        if (key == null || value == null) {
            return null;
        }
        return super.put(key, value);
    }
}
