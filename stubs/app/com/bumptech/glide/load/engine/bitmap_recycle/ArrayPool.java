// Small stand-in for Glide's ArrayPool: lends byte arrays for buffers and takes them back.
package com.bumptech.glide.load.engine.bitmap_recycle;

public interface ArrayPool {
    /** An array of at least size bytes. */
    byte[] get(int size);

    void put(byte[] array);
}
