// Small stand-in for Glide's NoTransition: the factory of "no transition".
package com.bumptech.glide.request.transition;

public final class NoTransition {
    private static final TransitionFactory<Object> FACTORY = new TransitionFactory<Object>() {
    };

    private NoTransition() {
    }

    /** One shared factory. */
    @SuppressWarnings("unchecked")
    public static <R> TransitionFactory<R> getFactory() {
        return (TransitionFactory<R>) FACTORY;
    }
}
