// Small stand-in for Glide's TransitionFactory: makes the transition shown when an image arrives; the app
// only keeps and compares factories.
package com.bumptech.glide.request.transition;

public interface TransitionFactory<R> {
}
