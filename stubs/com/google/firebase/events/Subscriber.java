// Stand-in for Firebase's Subscriber (com.google.firebase.events): where handlers subscribe to an
// event type, on a given executor or on the default one.
package com.google.firebase.events;

import java.util.concurrent.Executor;

public interface Subscriber {

	<T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> handler);

	<T> void subscribe(Class<T> type, EventHandler<? super T> handler);
}
