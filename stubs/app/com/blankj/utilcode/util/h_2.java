// Small stand-in for the AndroidUtilCode library's CloneUtils (com.blankj:utilcode; the app names it h_2): deep clone through Gson.
package com.blankj.utilcode.util;

import com.google.gson.Gson;

public final class h_2 {
    private static final Gson GSON = new Gson();

    private h_2() {
    }

    /** deepClone */
    public static <T> T a(T data, Class<T> type) {
        if (data == null) {
            return null;
        }
        return GSON.fromJson(GSON.toJson(data), type);
    }
}
