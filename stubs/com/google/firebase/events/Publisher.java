// Stand-in for Firebase's Publisher (com.google.firebase.events): where events are published.
package com.google.firebase.events;

public interface Publisher {

	void publish(Event<?> event);
}
