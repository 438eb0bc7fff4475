package com.torvaren.app.client.request;

import com.torvaren.app.client.application.RutaxiOnlineApplication;

/**
 * Builds the query string that removes a saved card.
 */
public class CardRemoveUrlBuilder {
	
	public CardRemoveUrlBuilder() {
		
	}
	
	/**
	 * The card, login and pass are appended without encoding.
	 */
	public String buildCardRemoveUrl(String login, String pass, String card) {
		StringBuilder sb = new StringBuilder(30);
		sb.append("t=card");
		sb.append("&action=remove");
		sb.append("&card=").append(card);
		sb.append("&l=").append(login);
		sb.append("&p=").append(pass);
		sb.append("&enc=").append("utf8");
		String language = RutaxiOnlineApplication.getInstance().getLanguageString();
		if (language != null) {
			sb.append("&lang=").append(language);
		}
		
		return sb.toString();
	}
}
