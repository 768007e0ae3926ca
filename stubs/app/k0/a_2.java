// Small stand-in for Glide's NoTransition (the app names it k0.a_2): the factory of "no transition".
package k0;

public final class a_2 {
    private static final c_2<Object> FACTORY = new c_2<Object>() {
    };

    private a_2() {
    }

    /** getFactory: one shared factory. */
    @SuppressWarnings("unchecked")
    public static <R> c_2<R> b() {
        return (c_2<R>) FACTORY;
    }
}
