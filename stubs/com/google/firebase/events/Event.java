// Stand-in for Firebase's Event (com.google.firebase.events): an event whose type picks the handlers
// it goes to.
package com.google.firebase.events;

public class Event<T> {

	private final Class<T> type;

	public Event(Class<T> type) {
		this.type = type;
	}

	public Class<T> getType() {
		return type;
	}
}
