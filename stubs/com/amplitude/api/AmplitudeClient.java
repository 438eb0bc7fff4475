// Stand-in for the Amplitude SDK's AmplitudeClient (com.amplitude.api; the app never names this
// type): the service can't be reached here, so events are only written to the log (tag "Amplitude");
// nothing is sent.
package com.amplitude.api;

import android.util.Log;

import org.json.JSONObject;

public class AmplitudeClient {

	AmplitudeClient() {
	}

	public void logEvent(String event) {
		Log.i("Amplitude", event);
	}

	public void logEvent(String event, JSONObject properties) {
		Log.i("Amplitude", event + " " + properties);
	}
}
