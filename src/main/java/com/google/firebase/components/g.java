/*
 * Wraps one stored value as a ComponentFactory whose create ignores the container and returns
 * Component.access$000 of that value.
 */
package com.google.firebase.components;

final class g implements ComponentFactory {
  private final Object a;

  private g(Object value) {
    this.a = value;
  }

  public static ComponentFactory a(Object value) {
    return new g(value);
  }

  @Override
  public final Object create(ComponentContainer container) {
    return Component.access$000(a);
  }
}
