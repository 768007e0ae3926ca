// Small stand-in for the AndroidUtilCode library's StringUtils (com.blankj:utilcode).
package com.blankj.utilcode.util;

public final class StringUtils {

    private StringUtils() {
    }

    /** Null or only whitespace. */
    public static boolean isTrimEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
