/*
 * Builds a geocode query from latitude and longitude strings appended as given, with no
 * credentials or language field.
 */
package com.torvaren.app.client.request;

/** Request string for Geocode object. */
public class GeocodeUrl {

	public String build(String latit, String longit) {

		StringBuilder sb = new StringBuilder();
				
		sb.append("t=geocode");
		sb.append("&lat=");
		sb.append(latit);		
		sb.append("&lon=");
		sb.append(longit);
		sb.append("&enc=");
		sb.append("utf8");
		
		return sb.toString();
	}
}
