package com.google.firebase.components;

import com.google.firebase.inject.Provider;

final class Lazy<T> implements Provider<T> {
  // Double-checked lazy initialization. The provider ref is null'd after computation for GC.
  private static final Object a = new Object();
  private volatile Provider<T> c;
  private volatile Object b = a;

  Lazy(ComponentFactory<T> factory, ComponentContainer container) {
    this.c = o.a(factory, container);
  }

  @Override
  public final T get() {
    Object localValue = b;
    // The sentinel a marks "not computed", so a null result is cached too. Nulling c afterwards
    // releases the factory.
    if (localValue == a) {
      synchronized (this) {
        localValue = b;
        if (localValue == a) {
          b = localValue = c.get();
          c = null;
        }
      }
    }
    return (T) localValue;
  }
}
