/*
 * Holds the transition factory used by transition builders, which starts as the no-transition
 * factory. clone, equals and hashCode all work from this one field, so two options objects with
 * the same factory compare equal whatever their subclass.
 */
package com.bumptech.glide;

import com.bumptech.glide.request.transition.NoTransition;
import com.bumptech.glide.request.transition.TransitionFactory;
import com.bumptech.glide.util.Util;

/**
 * A base class for transitioning builders.
 */
public abstract class TransitionOptions<CHILD extends TransitionOptions<CHILD, TranscodeType>,
    TranscodeType> implements Cloneable {
  /**
   * Until a factory is set, an options object that is never configured plays no transition.
   */
  private TransitionFactory<? super TranscodeType> transitionFactory = NoTransition.getFactory();

  @SuppressWarnings("unchecked")
  @Override
  public final CHILD clone() {
    try {
      // Object.clone is shallow, so the copy shares the same transitionFactory instance as the
      // original.
      return (CHILD) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new RuntimeException(e);
    }
  }

  final TransitionFactory<? super TranscodeType> getTransitionFactory() {
    return transitionFactory;
  }

  @SuppressWarnings({"unchecked", "SameReturnValue"})
  @Override
  public boolean equals(Object o) {
    if (o instanceof TransitionOptions) {
      TransitionOptions<?, ?> other = (TransitionOptions<?, ?>) o;
      // Only the factory is compared; bothNullOrEqual counts two nulls as equal, which matches
      // hashCode giving 0 for null.
      return Util.bothNullOrEqual(transitionFactory, other.transitionFactory);
    }
    return false;
  }

  @Override
  public int hashCode() {
    // A null transitionFactory hashes to 0.
    return this.transitionFactory != null ? this.transitionFactory.hashCode() : 0;
  }
}
