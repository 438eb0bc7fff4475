package com.google.firebase.components;

final class g implements c {
  private final Object a;

  private g(Object value) {
    this.a = value;
  }

  /**
   * The container argument is ignored; the result depends only on the wrapped value.
   */
  public static c a(Object value) {
    return new g(value);
  }

  @Override
  public final Object a(b_2 container) {
    return a_2.access$000(a);
  }
}
