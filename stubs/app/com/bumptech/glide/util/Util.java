// Small stand-in for Glide's Util.
package com.bumptech.glide.util;

public final class Util {

    private Util() {
    }

    public static boolean bothNullOrEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
