// Small stand-in for Glide's TransitionFactory (the app names it k0.c_2): makes the transition shown when an
// image arrives; the app only keeps and compares factories.
package k0;

public interface c_2<R> {
}
