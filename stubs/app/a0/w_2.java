// Small stand-in for Glide's RecyclableBufferedInputStream (the app names it a0.w_2): a buffered, markable
// stream whose buffer is borrowed from a byte array pool and given back by h().
package a0;

import java.io.BufferedInputStream;
import java.io.InputStream;

import u.b_2;

public class w_2 extends BufferedInputStream {
    private static final int BUFFER_SIZE = 64 * 1024;
    private final b_2 pool;

    public w_2(InputStream in, b_2 pool) {
        super(in, 1);
        this.pool = pool;
        buf = pool.get(BUFFER_SIZE);
    }

    /** release: hands the buffer back to the pool; the stream is not read after this. */
    public synchronized void h() {
        if (buf != null) {
            pool.put(buf);
            buf = null;
        }
    }
}
