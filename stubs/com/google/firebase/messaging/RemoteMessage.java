// Stand-in for Firebase Messaging's RemoteMessage (com.google.firebase.messaging): a push message
// carrying its data map; the host that delivers a message makes it with that map.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

	private final Map<String, String> data;

	public RemoteMessage(Map<String, String> data) {
		this.data = Collections.unmodifiableMap(new HashMap<>(data));
	}

	public Map<String, String> getData() {
		return data;
	}

	/** The notification payload: these messages carry data only, so there is none. */
	public Object getNotification() {
		return null;
	}
}
