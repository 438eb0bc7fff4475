// Stand-in for the Amplitude SDK's client (com.amplitude.api; the app never names this type): the
// service can't be reached here, so events are only written to the log (tag "Amplitude"); nothing is
// sent.
package com.amplitude.api;

import android.util.Log;

import org.json.JSONObject;

public class c {

	c() {
	}

	/** Logs an event. */
	public void a(String event) {
		Log.i("Amplitude", event);
	}

	/** Logs an event with properties. */
	public void a(String event, JSONObject properties) {
		Log.i("Amplitude", event + " " + properties);
	}
}
