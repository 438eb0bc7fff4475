/*
 * Builds the query string that deletes one history entry by id; the login and password are
 * URL-encoded, and the id is appended as given.
 */
package com.torvaren.app.client.request;

import com.torvaren.app.client.application.RutaxiOnlineApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DeleteHistoryUrl {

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
	public String build(String login, String password, String id) {
		StringBuilder sb = new StringBuilder();
		
		sb.append("t=del");
		sb.append("&l=");
		sb.append(encode(login));
		sb.append("&p=");
		sb.append(encode(password));
		sb.append("&id=");
		sb.append(id);

		sb.append("&enc=");
		sb.append("utf8");

		// lang is added only when the application returns a non-null language string, so callers
		// may get strings with or without it.
		String lang = RutaxiOnlineApplication.getInstance().getLanguageString();
		
		if (lang != null) {
			sb.append("&lang=");
			sb.append(lang);
		}

		return sb.toString();
	}
}
