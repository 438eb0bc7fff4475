package com.google.firebase.components;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

class EventBus implements Subscriber, Publisher {
  /**
   * A map from event type to registered event handlers.
   */
  private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>>
      a = new HashMap<>();

  /** A bus-specific executor for events. */
  private final Executor c;

  /**
   * Pending published events. When posted before initialization is complete, they are stored here
   * until they can be safely published. When this value is {@code null}, all events can safely be
   * posted.
   */
  private Queue<Event<?>> b = new ArrayDeque<>();

  EventBus(Executor defaultExecutor) {
    this.c = defaultExecutor;
  }

  /**
   * Posts an event to all registered subscribers. This method hands the event to each handler's
   * executor and does not wait for the delivery.
   *
   * @param event the event to post to all subscribers
   */
  public void publish(Event<?> event) {
    Preconditions.checkNotNull(event);
    synchronized (this) {
      // While b is non-null, events are queued instead of delivered. The check runs under the same
      // lock the flush below uses to swap b, so no event is lost between queueing and draining.
      if (b != null) {
        b.add(event);
        return;
      }
    }

    // Handlers are looked up outside the lock. Each handler runs on its own executor, and posting
    // does not wait for it.
    for (Map.Entry<EventHandler<Object>, Executor> entry :
        getHandlers(event)) {
      entry.getValue().execute(
          () -> entry.getKey().handle((Event<Object>) event));
    }
  }

  /**
   * Returns the live entry set of a ConcurrentHashMap, so iteration tolerates concurrent
   * registration. Returns an empty set when nothing is registered under event.getType().
   */
  private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> getHandlers(
          Event<?> event) {
    ConcurrentHashMap<EventHandler<Object>, Executor> handlers = a.get(event.getType());
    if (handlers == null) {
      return Collections.emptySet();
    }
    return handlers.entrySet();
  }

  @Override
  public synchronized <T> void subscribe(
      Class<T> type, Executor executor, EventHandler<? super T> handler) {
    Preconditions.checkNotNull(type);
    Preconditions.checkNotNull(handler);
    Preconditions.checkNotNull(executor);
    // The first registration for a type creates its map. Registering the same handler again
    // replaces its executor.
    if (!a.containsKey(type)) {
      a.put(type, new ConcurrentHashMap<EventHandler<Object>, Executor>());
    }
    a.get(type).put((EventHandler<Object>) handler, executor);
  }

  @Override
  public <T> void subscribe(Class<T> type, EventHandler<? super T> handler) {
    // Handlers registered without an executor run on the bus default executor c.
    subscribe(type, this.c, handler);
  }

  /**
   * Enables the event bus and publishes any pending events which were previously posted to it.
   * Further events posted to this bus will be delivered immediately.
   */
  final void enablePublishingAndFlushPending() {
    Queue<Event<?>> events = null;
    synchronized (this) {
      // Setting b to null under the lock makes later posts deliver directly. Only the first call
      // drains; later calls find null and do nothing.
      if (b != null) {
        events = b;
        b = null;
      }
    }
    if (events != null) {
      // Runs outside the lock. Since b is now null, publish delivers instead of re-queueing, in
      // the original posting order.
      for (Event<?> event : events) {
        publish(event);
      }
    }
  }
}
