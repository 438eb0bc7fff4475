/*
 * Builds the query string for a password reminder from the login alone. The login is the only
 * URL-encoded value, and the keys always come in the same order.
 */
package com.torvaren.app.client.request;

import android.net.Uri;

import com.torvaren.app.client.application.RutaxiOnlineApplication;

/**
 * Builds the password reminder query string; a null language leaves out "lang".
 */
public class RemindPasswordUrlBuilder {
	
	public RemindPasswordUrlBuilder() {
		
	}
	
	public String buildRemindPasswordUrl(String login) {
		StringBuilder sb = new StringBuilder();
		sb.append("t=13");
		sb.append("&version=").append("2");
		sb.append("&l=").append(Uri.encode(login));
		sb.append("&enc=").append("utf8");
		String language = RutaxiOnlineApplication.getInstance().getLanguageString();
		if (language != null) {
			sb.append("&lang=").append(language);
		}
		return sb.toString();
	}
}
