/*
 * Builds the query string that deletes a favourite by its id, with URL-encoded credentials and an
 * optional language field.
 */
package com.torvaren.app.client.request;

import com.torvaren.app.client.application.RutaxiOnlineApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DeleteFavoriteUrl {

	/**
	 * Returns null for a null value, which append then writes as the text "null"; if UTF-8 were
	 * unsupported, the value would go out unencoded.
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
	public String build(String login, String password, String favoriteId) {
		
		StringBuilder sb = new StringBuilder();
		
		sb.append("t=");
		sb.append("9");
		
		sb.append("&l=");
		sb.append(encode(login));
		
		sb.append("&p=");
		sb.append(encode(password));
		
		sb.append("&i=");
		// favoriteId is appended without encoding, unlike the credentials.
		sb.append(favoriteId);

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
