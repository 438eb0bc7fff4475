/*
 * Builds the query string for a comment and rating on an order, leaving out each optional part
 * that is empty or zero.
 */
package com.torvaren.app.client.request;

import android.net.Uri;
import android.text.TextUtils;

import com.torvaren.app.client.application.RutaxiOnlineApplication;

public class CommentUrlBuilder {
	
	public CommentUrlBuilder() {
		
	}
	
	public String buildCommentUrl(String login, String pass, String text, String orderId, int rating) {
		StringBuilder sb = new StringBuilder();
		sb.append("t=16" + "&l=" + Uri.encode(login) + "&p=" + Uri.encode(pass));
		sb.append("&enc=").append("utf8");
		if (!TextUtils.isEmpty(text)) {
			// Only the text is encoded among the optional parts; the order id is appended as
			// given.
			sb.append("&text=").append(Uri.encode(text));
		}
		if (!TextUtils.isEmpty(orderId)) {
			sb.append("&order_id=").append(orderId);
		}
		// A rating of 0 means no mark, so "mark" is sent only for nonzero values; for example, 5
		// gives "&mark=5".
		if (rating != 0) {
			sb.append("&mark=").append(rating);
		}
		String language = RutaxiOnlineApplication.getInstance().getLanguageString();
		if (language != null) {
			sb.append("&lang=").append(language);
		}
		return sb.toString();
	}
}
