// Stand-in for the Facebook SDK's event logger under an obfuscated name (com.facebook.a.g): the
// service can't be reached here, so events are only written to the log (tag "Facebook"); nothing is
// sent.
package com.facebook.a;

import android.content.Context;
import android.util.Log;

public class g {

	private g() {
	}

	/** A logger for the app. */
	public static g a(Context context) {
		return new g();
	}

	/** Logs an event. */
	public void a(String event) {
		Log.i("Facebook", event);
	}
}
