// Stand-in for the Facebook SDK's FacebookSdk (com.facebook): the app id, the set-up and the start
// are only noted in the log (tag "Facebook"); nothing connects.
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {

	private FacebookSdk() {
	}

	public static void setApplicationId(String appId) {
		Log.i("Facebook", "app id " + appId);
	}

	public static void sdkInitialize(Context context) {
		Log.i("Facebook", "set up");
	}

	public static void fullyInitialize() {
		Log.i("Facebook", "started");
	}
}
