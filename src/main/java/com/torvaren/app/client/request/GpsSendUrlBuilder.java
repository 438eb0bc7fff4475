/*
 * Builds the "sendgps" query string that reports one position for an order, with the user's
 * credentials and the app language.
 */
package com.torvaren.app.client.request;

import android.net.Uri;

import com.torvaren.app.client.application.RutaxiOnlineApplication;

public class GpsSendUrlBuilder {
    public GpsSendUrlBuilder() {

    }

    public String buildGpsUrl(String login, String pass, String orderId, String latitude, String longtitude) {
        StringBuilder sb = new StringBuilder(30);
        sb.append("t=gps");
        sb.append("&action=sendgps");
        sb.append("&order_id=").append(orderId);
        // The latitude and longitude are strings appended unchanged, so the caller fixes their
        // text form, for example "55.75".
        sb.append("&lat=").append(latitude);
        sb.append("&lon=").append(longtitude);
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
