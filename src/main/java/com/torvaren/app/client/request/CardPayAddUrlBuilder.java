/*
 * Builds the card "payadd" query string from an order id, a sum and the user's credentials, adding
 * the app language when one is set.
 */
package com.torvaren.app.client.request;

import android.net.Uri;

import com.torvaren.app.client.application.RutaxiOnlineApplication;

public class CardPayAddUrlBuilder {
	
	public CardPayAddUrlBuilder() {
		
	}
	
	public String buildCardPayAddUrl(String login, String pass, String orderId, String sum) {
		StringBuilder sb = new StringBuilder(30);
		sb.append("t=card");
		sb.append("&action=payadd");
		sb.append("&order_id=").append(orderId);
		sb.append("&sum=").append(sum);
		// Only the login and password go through Uri.encode; the order id and the sum are appended
		// exactly as the caller passes them.
		sb.append("&l=").append(Uri.encode(login));
		sb.append("&p=").append(Uri.encode(pass));
		sb.append("&enc=").append("utf8");
		String language = RutaxiOnlineApplication.getInstance().getLanguageString();
		if (language != null) {
			sb.append("&lang=").append(language);
		}
		
		return sb.toString();
	}
}
