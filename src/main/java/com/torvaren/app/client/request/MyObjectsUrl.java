/*
 * Builds the request string for the user's own objects from the URL-encoded login and password,
 * plus the encoding field and an optional language.
 */
package com.torvaren.app.client.request;

import com.torvaren.app.client.application.RutaxiOnlineApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MyObjectsUrl {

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
	
	public String build(String login, String password) {

		StringBuilder sb = new StringBuilder();
		
		// This string concatenation also writes a null result of encode as the text "null".
		sb.append("t=myobjs&l=" + encode(login) + "&p=" + encode(password));
		sb.append("&enc=");
		sb.append("utf8");
		
		String lang = RutaxiOnlineApplication.getInstance().getLanguageString();

		if (lang != null) {
			sb.append("&lang=");
			sb.append(lang);
		}

		return sb.toString();
	}
}
