package com.torvaren.app.client.request;

import android.text.TextUtils;

import com.torvaren.app.client.application.RutaxiOnlineApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/* Request string for address objects.
 * 
 */
public class AddressObjectsUrl {

	/**
	 * A null input stays null. If encoding fails, the raw value is kept.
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
	
	public String build(String login, String password, String query, String stationsOnly) {

		StringBuilder sb = new StringBuilder();
		
		sb.append("t=");
		sb.append("6");
		sb.append("&l=");
		sb.append(encode(login));
		sb.append("&p=");
		sb.append(encode(password));
		sb.append("&w=");
		// The query is appended unencoded, so the caller must supply them already in query-safe
		// form.
		sb.append(query);
		
		// The stations-only flag is sent only when non-empty, and it is also unencoded.
		if (!TextUtils.isEmpty(stationsOnly)) {
			sb.append("&f=");
			sb.append(stationsOnly);
		}
		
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
