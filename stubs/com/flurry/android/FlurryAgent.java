// Stand-in for the Flurry analytics SDK's FlurryAgent (com.flurry.android): the service can't be
// reached here, so events are only written to the log (tag "FlurryAgent"); nothing is sent.
package com.flurry.android;

import android.util.Log;

import java.util.Map;

public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	private FlurryAgent() {
	}

	public static void logEvent(String name) {
		Log.i(TAG, name);
	}

	public static void logEvent(String name, Map<String, String> params) {
		Log.i(TAG, name + " " + params);
	}
}
