/*
 * Builds the corporate balance request string, which carries the client id and client password in
 * cl and cp rather than the l and p fields used by most other builders here. Both values are
 * URL-encoded, and lang is appended only when it is non-null.
 */
package com.torvaren.app.client.request;

import com.torvaren.app.client.application.RutaxiOnlineApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CorpBalanceUrl {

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
	
	public String build(String clientId, String clientPassword) {
		
		StringBuilder sb = new StringBuilder();
		
		// The language is read before any field is appended, but it is still placed at the end.
		String lang = RutaxiOnlineApplication.getInstance().getLanguageString();
		
		sb.append("t=");
		sb.append("corp");
		
		sb.append("&cl=");
		sb.append(encode(clientId));
		sb.append("&cp=");
		sb.append(encode(clientPassword));
		sb.append("&action=balance");
		sb.append("&enc=");
		sb.append("utf8");
		
		if (lang != null) {
			sb.append("&lang=");
			sb.append(lang);
		}
		
		return sb.toString();
	}

}
