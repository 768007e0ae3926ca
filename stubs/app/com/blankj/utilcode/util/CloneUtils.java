// Small stand-in for the AndroidUtilCode library's CloneUtils (com.blankj:utilcode): deep clone through Gson.
package com.blankj.utilcode.util;

import com.google.gson.Gson;

public final class CloneUtils {
    private static final Gson GSON = new Gson();

    private CloneUtils() {
    }

    public static <T> T deepClone(T data, Class<T> type) {
        if (data == null) {
            return null;
        }
        return GSON.fromJson(GSON.toJson(data), type);
    }
}
