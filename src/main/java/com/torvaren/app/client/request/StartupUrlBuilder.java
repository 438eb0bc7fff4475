/*
 * Builds the startup query string from the login and password, adding the stored push token and
 * the language when present. buildStartupUrl is static, so calling it needs no instance.
 */
package com.torvaren.app.client.request;

import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.torvaren.app.client.application.RutaxiOnlineApplication;

public class StartupUrlBuilder {
	
	public StartupUrlBuilder() {
		
	}
	
	public static String buildStartupUrl(String login, String pass) {
		StringBuilder sb = new StringBuilder();
		sb.append("t=15" + "&l=" + Uri.encode(login) + "&p=" + Uri.encode(pass));
		sb.append("&enc=utf8");
		final RutaxiOnlineApplication app = RutaxiOnlineApplication.getInstance();
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
    	// An absent or empty "gcm_token" preference leaves out "guid" entirely instead of sending
    	// an empty value.
    	String gcmToken = sp.getString("gcm_token", null);
    	if (!TextUtils.isEmpty(gcmToken)) {
    		sb.append("&guid=").append(gcmToken);
    	}
		// The application instance is fetched again here, although the same instance was already
		// read above for the preferences.
		String language = RutaxiOnlineApplication.getInstance().getLanguageString();
		if (language != null) {
			sb.append("&lang=").append(language);
		}
		
		return sb.toString();
	}
}
