// Stand-in for the AppsFlyer SDK under an obfuscated name (com.appsflyer.i, the library object that
// c() returns and a(...) tracks an event on): the service can't be reached here, so events are only
// written to the log (tag "AppsFlyer"); nothing is sent.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class i {

	private static final i INSTANCE = new i();

	private i() {
	}

	/** The library object. */
	public static i c() {
		return INSTANCE;
	}

	/** Tracks an event. */
	public void a(Context context, String name, Map<String, Object> values) {
		Log.i("AppsFlyer", name + " " + values);
	}
}
