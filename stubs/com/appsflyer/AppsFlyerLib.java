// Stand-in for the AppsFlyer SDK's AppsFlyerLib (com.appsflyer): the service can't be reached here,
// so events are only written to the log (tag "AppsFlyer"); nothing is sent.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {

	private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

	private AppsFlyerLib() {
	}

	public static AppsFlyerLib getInstance() {
		return INSTANCE;
	}

	public void trackEvent(Context context, String name, Map<String, Object> values) {
		Log.i("AppsFlyer", name + " " + values);
	}
}
