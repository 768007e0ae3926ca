package bytes;

public class ByteUtils {

    /**
     * Joins two bytes into a short, hi first: (0x12, 0x34) → 0x1234.
     */
    public static short bytesToShort(byte hi, byte lo) {
        return (short) (((hi & 0xff) << 8) | (lo & 0xff));
    }
}
