/*
 * Sends named events, with or without JSON properties, to the com.amplitude.api client, but only
 * when the configured brand is Rutaxi; other brands drop them.
 */
package com.torvaren.app.client.analytics;

import com.amplitude.api.Amplitude;
import com.torvaren.app.client.application.AppBrandHolder;
import com.torvaren.app.client.application.AppConfig;

import org.json.JSONObject;

public class Analytics {

	public static void logEvent(String name) {
		if (AppConfig.brand == AppBrandHolder.Brand.Rutaxi)
			Amplitude.getInstance().logEvent(name);
	}

	public static void logEvent(String name, JSONObject properties) {
		if (AppConfig.brand == AppBrandHolder.Brand.Rutaxi)
			Amplitude.getInstance().logEvent(name, properties);
	}

}
