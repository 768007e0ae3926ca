// Small stand-in for Glide's ArrayPool (the app names it u.b_2): lends byte arrays for buffers and takes them back.
package u;

public interface b_2 {
    /** An array of at least size bytes. */
    byte[] get(int size);

    void put(byte[] array);
}
