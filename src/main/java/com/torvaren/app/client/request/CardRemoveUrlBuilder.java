/*
 * Builds the card "remove" query string for one card, with the user's credentials and, when set,
 * the app language.
 */
package com.torvaren.app.client.request;

import android.net.Uri;

import com.torvaren.app.client.application.RutaxiOnlineApplication;

public class CardRemoveUrlBuilder {
	
	public CardRemoveUrlBuilder() {
		
	}
	
	/**
	 * The card is appended without encoding; login and pass are URL-encoded.
	 */
	public String buildCardRemoveUrl(String login, String pass, String card) {
		StringBuilder sb = new StringBuilder(30);
		sb.append("t=card");
		sb.append("&action=remove");
		sb.append("&card=").append(card);
		sb.append("&l=").append(Uri.encode(login));
		sb.append("&p=").append(Uri.encode(pass));
		// The enc and lang keys follow the credentials, so every result begins with
		// "t=card&action=remove&card=".
		sb.append("&enc=").append("utf8");
		String language = RutaxiOnlineApplication.getInstance().getLanguageString();
		if (language != null) {
			sb.append("&lang=").append(language);
		}
		
		return sb.toString();
	}
}
