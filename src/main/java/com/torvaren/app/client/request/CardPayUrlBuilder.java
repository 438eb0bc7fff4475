/*
 * Builds the card "pay" query string for one order and card mask, with the user's credentials and
 * the app language. The builder keeps no state, so one instance can serve any number of calls.
 */
package com.torvaren.app.client.request;

import android.net.Uri;

import com.torvaren.app.client.application.RutaxiOnlineApplication;

public class CardPayUrlBuilder {

    public CardPayUrlBuilder() {

    }

    /**
     * Login and pass are URL-encoded; the other arguments must already be safe to put in a query.
     */
    public String buildCardPayUrl(String login, String pass, String orderId, String cardMask) {
        StringBuilder sb = new StringBuilder(30);
        sb.append("t=card");
        sb.append("&action=pay");
        sb.append("&order_id=").append(orderId);
        sb.append("&card_mask=").append(cardMask);
        sb.append("&l=").append(Uri.encode(login));
        sb.append("&p=").append(Uri.encode(pass));
        sb.append("&enc=").append("utf8");
        // The language is read again on every call, so a language change in the app shows up in
        // the next URL built.
        String language = RutaxiOnlineApplication.getInstance().getLanguageString();
        if (language != null) {
            sb.append("&lang=").append(language);
        }

        return sb.toString();
    }
}
