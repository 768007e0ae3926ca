// Small stand-in for Glide's ByteBufferUtil.
package com.bumptech.glide.util;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class ByteBufferUtil {

    private ByteBufferUtil() {
    }

    /** Back to position 0. */
    public static void rewind(ByteBuffer buffer) {
        ((Buffer) buffer).position(0);
    }
}
