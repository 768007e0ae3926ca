// Small stand-in for the AndroidUtilCode library's StringUtils (com.blankj:utilcode; the app names it e0_2).
package com.blankj.utilcode.util;

public final class e0_2 {

    private e0_2() {
    }

    /** isTrimEmpty: null or only whitespace. */
    public static boolean d(String s) {
        return s == null || s.trim().length() == 0;
    }
}
