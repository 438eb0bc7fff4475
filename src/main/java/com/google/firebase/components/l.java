package com.google.firebase.components;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

class l implements com.google.firebase.a.c, com.google.firebase.a.d {
  /**
   * A map from event type to registered event handlers.
   */
  private final Map<Class<?>, ConcurrentHashMap<com.google.firebase.a.b_2<Object>, Executor>>
      a = new HashMap<>();

  /** A bus-specific executor for events. */
  private final Executor c;

  /**
   * Pending published events. When posted before initialization is complete, they are stored here
   * until they can be safely published. When this value is {@code null}, all events can safely be
   * posted.
   */
  private Queue<com.google.firebase.a.a_2<?>> b = new ArrayDeque<>();

  l(Executor defaultExecutor) {
    this.c = defaultExecutor;
  }

  /**
   * Posts an event to all registered subscribers. This method hands the event to each handler's
   * executor and does not wait for the delivery.
   *
   * @param event the event to post to all subscribers
   */
  public void a(com.google.firebase.a.a_2<?> event) {
    com.google.android.gms.common.internal.o.a(event);
    synchronized (this) {
      // While b is non-null, events are queued instead of delivered. The check runs under the same
      // lock a() uses to swap b, so no event is lost between queueing and draining.
      if (b != null) {
        b.add(event);
        return;
      }
    }

    // Handlers are looked up outside the lock. Each handler runs on its own executor, and posting
    // does not wait for it.
    for (Map.Entry<com.google.firebase.a.b_2<Object>, Executor> entry :
        b(event)) {
      entry.getValue().execute(
          () -> entry.getKey().a((com.google.firebase.a.a_2<Object>) event));
    }
  }

  /**
   * Returns the live entry set of a ConcurrentHashMap, so iteration tolerates concurrent
   * registration. Returns an empty set when nothing is registered under event.a().
   */
  private synchronized Set<Map.Entry<com.google.firebase.a.b_2<Object>, Executor>> b(
          com.google.firebase.a.a_2<?> event) {
    ConcurrentHashMap<com.google.firebase.a.b_2<Object>, Executor> handlers = a.get(event.a());
    if (handlers == null) {
      return Collections.emptySet();
    }
    return handlers.entrySet();
  }

  @Override
  public synchronized <T> void a(
      Class<T> type, Executor executor, com.google.firebase.a.b_2<? super T> handler) {
    com.google.android.gms.common.internal.o.a(type);
    com.google.android.gms.common.internal.o.a(handler);
    com.google.android.gms.common.internal.o.a(executor);
    // The first registration for a type creates its map. Registering the same handler again
    // replaces its executor.
    if (!a.containsKey(type)) {
      a.put(type, new ConcurrentHashMap<com.google.firebase.a.b_2<Object>, Executor>());
    }
    a.get(type).put((com.google.firebase.a.b_2<Object>) handler, executor);
  }

  @Override
  public <T> void a(Class<T> type, com.google.firebase.a.b_2<? super T> handler) {
    // Handlers registered without an executor run on the bus default executor c.
    a(type, this.c, handler);
  }

  /**
   * Enables the event bus and publishes any pending events which were previously posted to it.
   * Further events posted to this bus will be delivered immediately.
   */
  final void a() {
    Queue<com.google.firebase.a.a_2<?>> events = null;
    synchronized (this) {
      // Setting b to null under the lock makes later posts deliver directly. Only the first call
      // drains; later calls find null and do nothing.
      if (b != null) {
        events = b;
        b = null;
      }
    }
    if (events != null) {
      // Runs outside the lock. Since b is now null, a(event) delivers instead of re-queueing, in
      // the original posting order.
      for (com.google.firebase.a.a_2<?> event : events) {
        a(event);
      }
    }
  }
}
