/*
 * Builds the fixed promo query string, which carries no credentials; only the optional language
 * changes between calls.
 */
package com.torvaren.app.client.request;

import com.torvaren.app.client.application.RutaxiOnlineApplication;

public class PromoUrlBuilder {
	
	public PromoUrlBuilder() {
		
	}
	
	public String buildPromoUrl() {
		StringBuilder sb = new StringBuilder();
		String language = RutaxiOnlineApplication.getInstance().getLanguageString();
		sb.append("t=17&with_promo=yes");
		if (language != null) {
			sb.append("&lang=").append(language);
		}
		return sb.toString();
	}
}
