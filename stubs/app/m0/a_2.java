// Small stand-in for Glide's ByteBufferUtil (the app names it m0.a_2).
package m0;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class a_2 {

    private a_2() {
    }

    /** rewind: back to position 0. */
    public static void d(ByteBuffer buffer) {
        ((Buffer) buffer).position(0);
    }
}
