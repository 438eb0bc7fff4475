/*
 * Builds the query string for adding a card: fixed card and action fields, the URL-encoded login
 * and password, the encoding field and an optional language.
 */
package com.torvaren.app.client.request;

import com.torvaren.app.client.application.RutaxiOnlineApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CardAddUrl {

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
		// The capacity of 30 is only a starting size; the builder grows as needed for longer
		// credentials.
		StringBuilder sb = new StringBuilder(30);
		
		sb.append("t=card");
		sb.append("&action=add");
		sb.append("&l=");
		sb.append(encode(login));
		sb.append("&p=");
		sb.append(encode(password));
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
