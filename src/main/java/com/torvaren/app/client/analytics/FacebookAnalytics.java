/*
 * Sets up an event logger once, in the constructor, for the Rutaxi brand only, and then passes
 * event names to it. For other brands, or when any setup step throws, logger stays null and events
 * are dropped.
 */
package com.torvaren.app.client.analytics;

import android.content.Context;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.torvaren.app.client.application.AppBrandHolder;
import com.torvaren.app.client.application.AppConfig;

public class FacebookAnalytics {

	/**
	 * Set only when every setup step before it finished without an exception.
	 */
	private AppEventsLogger logger = null;

	public FacebookAnalytics(Context context) {
		if (AppConfig.brand == AppBrandHolder.Brand.Rutaxi){
			try {
				FacebookSdk.setApplicationId("YOUR_FACEBOOK_APP_ID");
				FacebookSdk.sdkInitialize(context);
				FacebookSdk.fullyInitialize();
				logger = AppEventsLogger.newLogger(context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void logEvent(String name) {
		if (AppConfig.brand == AppBrandHolder.Brand.Rutaxi){
			if (logger != null)
				logger.logEvent(name);
		}
	}

}
