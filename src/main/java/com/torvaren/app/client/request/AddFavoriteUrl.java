/*
 * Builds the query string for a request that adds an order as a favourite. It holds fixed type and
 * encoding fields, the URL-encoded credentials, the order id and an optional language, then
 * optional addresses, note and comment taken from the Order.
 */
package com.torvaren.app.client.request;

import android.text.TextUtils;

import com.torvaren.app.client.application.RutaxiOnlineApplication;
import com.torvaren.app.client.model.Order;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** Request string that adds a favourite. */
public class AddFavoriteUrl {

	/**
	 * Returns null for null input and otherwise applies UTF-8 form encoding, so "a b&c" becomes
	 * "a+b%26c"; if the charset were rejected, the value would pass through unchanged.
	 */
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
		sb.append("7");
		
		sb.append("&l=");
		sb.append(encode(login));
		
		sb.append("&p=");
		sb.append(encode(password));
			
		// Unlike UpdateFavoriteUrl, this request carries no car id, only the order id.
		sb.append("&o=");
		sb.append(order.getOrderId());
		
		sb.append("&enc=");
		sb.append("utf8");
				
		String lang = RutaxiOnlineApplication.getInstance().getLanguageString();
		
		if (lang != null) {
			sb.append("&lang=");
			sb.append(lang);
		}
		
		// Start and end addresses are added only for order type 1, and an empty or null address is
		// left out.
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
