/*
 * Builds the orders-state query string: URL-encoded credentials, the encoding field, a fixed
 * version field and, when set, the language.
 */
package com.torvaren.app.client.request;

import com.torvaren.app.client.application.RutaxiOnlineApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class OrdersStateUrl {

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
		// The capacity of 30 only sizes the initial buffer.
		StringBuilder sb = new StringBuilder(30);
		
		sb.append("t=42");
		sb.append("&l=");
		sb.append(encode(login));
		sb.append("&p=");
		sb.append(encode(password));
		sb.append("&enc=");
		sb.append("utf8");
		// Here version follows enc, so lang, if present, is always the final field.
		sb.append("&version=4.2.4");
		
		String lang = RutaxiOnlineApplication.getInstance().getLanguageString();

		if (lang != null) {
			sb.append("&lang=");
			sb.append(lang);
		}

		return sb.toString();
	}
}
