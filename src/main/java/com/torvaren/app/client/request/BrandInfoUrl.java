/*
 * Builds the parameter string for the brand information request with no credentials; the lang
 * field is added only when the application reports a non-null language.
 */
package com.torvaren.app.client.request;

import com.torvaren.app.client.application.RutaxiOnlineApplication;

public class BrandInfoUrl {
	
	public String build() {
		
		StringBuilder sb = new StringBuilder();
		
		String lang = RutaxiOnlineApplication.getInstance().getLanguageString();
		
		sb.append("t=brands");
		sb.append("&info=yes");
		sb.append("&html=no");
		sb.append("&enc=");
		sb.append("utf8");
		
		if (lang != null) {
			sb.append("&lang=");
			sb.append(lang);
		}
		
		return sb.toString();
	}
	
}
