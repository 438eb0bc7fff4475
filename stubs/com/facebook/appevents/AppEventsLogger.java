// Stand-in for the Facebook SDK's AppEventsLogger (com.facebook.appevents): the service can't be
// reached here, so events are only written to the log (tag "Facebook"); nothing is sent.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {

	private AppEventsLogger() {
	}

	public static AppEventsLogger newLogger(Context context) {
		return new AppEventsLogger();
	}

	public void logEvent(String event) {
		Log.i("Facebook", event);
	}
}
