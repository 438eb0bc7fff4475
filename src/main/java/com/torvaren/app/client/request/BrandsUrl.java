/*
 * Builds the parameter string that lists all brands.
 */
package com.torvaren.app.client.request;

import com.torvaren.app.client.application.AppBrandHolder;
import com.torvaren.app.client.application.AppConfig;
import com.torvaren.app.client.application.RutaxiOnlineApplication;

public class BrandsUrl {

	public static String build() {
		StringBuilder sb = new StringBuilder();
		
		String lang = RutaxiOnlineApplication.getInstance().getLanguageString();
		
		sb.append("t=brands&a=all&enc=utf8");
		
		// The version field depends on the configured brand: Rutaxi and Jetax each get their own
		// value, and any other brand gets no version field at all.
		if (AppConfig.brand == AppBrandHolder.Brand.Rutaxi) {
			sb.append("&version=4.2.3");
		} else if (AppConfig.brand == AppBrandHolder.Brand.Jetax) {
			sb.append("&version=4.100.133");
		}
		
		if (lang != null) {
			sb.append("&lang=");
			sb.append(lang);
		}

		return sb.toString();
	}
}
