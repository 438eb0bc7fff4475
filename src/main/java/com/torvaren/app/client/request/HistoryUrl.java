/*
 * Builds the history request string: URL-encoded credentials, fixed max and version fields, the
 * encoding field and an optional language.
 */
package com.torvaren.app.client.request;

import com.torvaren.app.client.application.RutaxiOnlineApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class HistoryUrl {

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
		
		sb.append("t=history");
		sb.append("&l=");
		// encode turns spaces into '+' and other reserved characters into %XX, so "a b" is sent as
		// "a+b".
		sb.append(encode(login));
		sb.append("&p=");
		sb.append(encode(password));
		// The limit and version are fixed here; callers cannot change them through build.
		sb.append("&max=30");
		sb.append("&version=2");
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
