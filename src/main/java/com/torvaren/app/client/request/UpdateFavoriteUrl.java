/*
 * Builds the query string that updates a favourite from an Order. The credentials are URL-encoded,
 * the car and order ids are appended as returned, and lang follows enc; addresses, note and
 * comment come last, each added only when non-empty.
 */
package com.torvaren.app.client.request;

import android.text.TextUtils;

import com.torvaren.app.client.application.RutaxiOnlineApplication;
import com.torvaren.app.client.model.Order;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** Request string that updates a favourite.
 * 
 */
public class UpdateFavoriteUrl {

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
	
	public String build(String login, String password, Order order) {
		
		StringBuilder sb = new StringBuilder();
		
		sb.append("t=");
		sb.append("8");
		
		sb.append("&l=");
		sb.append(encode(login));
		
		sb.append("&p=");
		sb.append(encode(password));
		
		sb.append("&i=");
		// The car id is sent in i and the order id in o, and both go through append without
		// encoding.
		sb.append(order.getCarId());

		sb.append("&o=");
		sb.append(order.getOrderId());
		
		sb.append("&enc=");
		sb.append("utf8");
		
		String lang = RutaxiOnlineApplication.getInstance().getLanguageString();
		
		if (lang != null) {
			sb.append("&lang=");
			sb.append(lang);
		}

		// Addresses are sent only when the order type is 1; other types send just the note and
		// comment, if present.
		if (order.getType() == 1) {
			
			if (!TextUtils.isEmpty(order.getStartAddress())) {
				try {
					sb.append("&h=");
					sb.append(URLEncoder.encode(order.getStartAddress(), "utf-8"));
				} catch(Exception e) { }
			}
			
			if (!TextUtils.isEmpty(order.getEndAddress())) {
				try {
					sb.append("&e=");
					sb.append(URLEncoder.encode(order.getEndAddress(), "utf-8"));
				} catch(Exception e) { }
			}
		
		}
		
		// An empty note or comment leaves out its key as well as its value.
		if (!TextUtils.isEmpty(order.getNote())) {
			try {
				sb.append("&n=");
				sb.append(URLEncoder.encode(order.getNote(), "utf-8"));
			} catch (UnsupportedEncodingException e) { }
		}
		
		if (!TextUtils.isEmpty(order.getComment())) {
			try {
				sb.append("&cm=");
				sb.append(URLEncoder.encode(order.getComment(), "utf-8"));
			} catch (UnsupportedEncodingException e) { }
		}

		return sb.toString();
	}
}
