/*
 * Builds the parameter string for the brand intro request, without credentials, and appends lang
 * only if the application's language string is non-null.
 */
package com.torvaren.app.client.request;

import com.torvaren.app.client.application.RutaxiOnlineApplication;

public class BrandIntroUrl {
	
	public String build() {
		
		StringBuilder sb = new StringBuilder();
		
		String lang = RutaxiOnlineApplication.getInstance().getLanguageString();
		
		sb.append("t=brands");
		sb.append("&intro=yes");
		sb.append("&enc=");
		sb.append("utf8");
		
		if (lang != null) {
			sb.append("&lang=");
			sb.append(lang);
		}
		
		return sb.toString();
	}
	
}
