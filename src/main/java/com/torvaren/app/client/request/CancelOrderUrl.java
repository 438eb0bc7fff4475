/*
 * Builds the cancel-order query string from the URL-encoded credentials and the order id, with
 * lang added last when it is set.
 */
package com.torvaren.app.client.request;

import com.torvaren.app.client.application.RutaxiOnlineApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** Request string that cancels an order. */
public class CancelOrderUrl {

	/**
	 * A null value stays null, which append later writes as the text "null"; a charset failure
	 * returns the value unencoded.
	 */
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
	
	public String build(String login, String password, String orderId) {
		
		StringBuilder sb = new StringBuilder();
		
		sb.append("t=5");
		sb.append("&l=");
		sb.append(encode(login));
		sb.append("&p=");
		sb.append(encode(password));
		sb.append("&z=");
		// orderId is appended raw, so it must not contain '&', '=' or spaces.
		sb.append(orderId);
		sb.append("&enc=");
		sb.append("utf8");
		
		// The language is read on every call, so a language change applies to the next string
		// built.
		String lang = RutaxiOnlineApplication.getInstance().getLanguageString();

		if (lang != null) {
			sb.append("&lang=");
			sb.append(lang);
		}

		return sb.toString();		
	}
}
