// Small stand-in for Glide's Util (the app names it m0.k_2).
package m0;

public final class k_2 {

    private k_2() {
    }

    /** bothNullOrEqual */
    public static boolean d(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
