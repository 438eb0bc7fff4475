/*
 * Builds the service-type request string from a type value and the URL-encoded credentials; build
 * is static, so no instance is needed.
 */
package com.torvaren.app.client.request;

import com.torvaren.app.client.application.RutaxiOnlineApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ServiceTypeUrl {

	private static String encode(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "utf-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
	public static String build(String type, String login, String password) {
		StringBuilder sb = new StringBuilder();

		String lang = RutaxiOnlineApplication.getInstance().getLanguageString();
		
		// type is concatenated without encoding, so it must already be query-safe, and null
		// arguments show up as the text "null".
		sb.append("t=61" + "&l=" + encode(login) + "&p=" + encode(password) + "&type=" + type + "&enc=utf8");
		
		if (lang != null) {
			sb.append("&lang=");
			sb.append(lang);
		}
		
		return sb.toString();
	}
}
