// Stand-in for Firebase's EventHandler (com.google.firebase.events).
package com.google.firebase.events;

public interface EventHandler<T> {

	void handle(Event<T> event);
}
