/*
 * Builds the query string for the callme request from a login, adding the app's current language
 * when one is set; the keys always come in the same order, with the flag placed right after the
 * login.
 */
package com.torvaren.app.client.request;

import android.net.Uri;

import com.torvaren.app.client.application.RutaxiOnlineApplication;

/**
 * Differs from the password reminder request only by the bare "callme" flag.
 */
public class CallMeUrlBuilder {

	public String buildCallMeUrl(String login) {
		StringBuilder sb = new StringBuilder();
		sb.append("t=13");
		sb.append("&version=").append("2");
		sb.append("&l=").append(Uri.encode(login));
		sb.append("&callme");
		sb.append("&enc=").append("utf8");
		String language = RutaxiOnlineApplication.getInstance().getLanguageString();
		if (language != null) {
			sb.append("&lang=").append(language);
		}
		return sb.toString();
	}
}
