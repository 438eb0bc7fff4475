package com.google.firebase.components;

import com.google.firebase.inject.Provider;

final class Lazy<T> implements Provider<T> {
  // Double-checked lazy initialization. The provider ref is null'd after computation for GC.
  private static final Object UNINITIALIZED = new Object();
  private volatile Provider<T> provider;
  private volatile Object instance = UNINITIALIZED;

  Lazy(ComponentFactory<T> factory, ComponentContainer container) {
    this.provider = o.a(factory, container);
  }

  @Override
  public final T get() {
    Object localValue = instance;
    // The sentinel marks "not computed", so a null is cached too. Nulling provider afterwards
    // releases the factory.
    if (localValue == UNINITIALIZED) {
      synchronized (this) {
        localValue = instance;
        if (localValue == UNINITIALIZED) {
          instance = localValue = provider.get();
          provider = null;
        }
      }
    }
    return (T) localValue;
  }
}
