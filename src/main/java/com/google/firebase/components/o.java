/*
 * Adapts a ComponentFactory and a ComponentContainer into a Provider. Each get runs the factory's
 * create against the container again, with no caching. Lazy wraps this provider to cache the
 * result.
 */
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

final class o implements Provider {
  private final ComponentFactory a;
  private final ComponentContainer b;

  private o(ComponentFactory factory, ComponentContainer container) {
    this.a = factory;
    this.b = container;
  }

  public static Provider a(ComponentFactory factory, ComponentContainer container) {
    return new o(factory, container);
  }

  @Override
  public final Object get() {
    return a.create(b);
  }
}
