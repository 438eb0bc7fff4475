// Stand-in for the Facebook SDK's set-up calls under an obfuscated name (com.facebook.f): the app id,
// the context and the start call are only noted in the log (tag "Facebook"); nothing connects.
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class f {

	private f() {
	}

	/** Sets the app id. */
	public static void a(String appId) {
		Log.i("Facebook", "app id " + appId);
	}

	/** Set-up with the application's context. */
	public static void a(Context context) {
		Log.i("Facebook", "set up");
	}

	/** Start. */
	public static void a() {
		Log.i("Facebook", "started");
	}
}
