package com.google.firebase.components;

final class n<T> implements com.google.firebase.b.a_2<T> {
  // Double-checked lazy initialization. The provider ref is null'd after computation for GC.
  private static final Object a = new Object();
  private volatile com.google.firebase.b.a_2<T> c;
  private volatile Object b = a;

  n(c<T> factory, b_2 container) {
    this.c = o.a(factory, container);
  }

  @Override
  public final T a() {
    Object localValue = b;
    // The sentinel a marks "not computed", so a null result is cached too. Nulling c afterwards
    // releases the factory.
    if (localValue == a) {
      synchronized (this) {
        localValue = b;
        if (localValue == a) {
          b = localValue = c.a();
          c = null;
        }
      }
    }
    return (T) localValue;
  }
}
