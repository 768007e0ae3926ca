package com.bumptech.glide;

/**
 * A base class for transitioning builders.
 */
public abstract class m_2<CHILD extends m_2<CHILD, TranscodeType>,
    TranscodeType> implements Cloneable {
  /**
   * Equality and hashCode below depend only on this field.
   */
  private k0.c_2<? super TranscodeType> a = k0.a_2.b();

  @SuppressWarnings("unchecked")
  @Override
  public final CHILD clone() {
    try {
      // Object.clone is shallow, so the copy shares the same a instance as the original.
      return (CHILD) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new RuntimeException(e);
    }
  }

  final k0.c_2<? super TranscodeType> b() {
    return a;
  }

  @SuppressWarnings({"unchecked", "SameReturnValue"})
  @Override
  public boolean equals(Object o) {
    if (o instanceof m_2) {
      m_2<?, ?> other = (m_2<?, ?>) o;
      return m0.k_2.d(a, other.a);
    }
    return false;
  }

  @Override
  public int hashCode() {
    // A null a hashes to 0.
    return this.a != null ? this.a.hashCode() : 0;
  }
}
