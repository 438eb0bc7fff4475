// Stand-in for Google Maps' MarkerOptions (com.google.android.gms.maps.model): the position, title
// and snippet of a marker to add with GoogleMap.addMarker.
package com.google.android.gms.maps.model;

public class MarkerOptions {

	LatLng position;
	String title;
	String snippet;

	public MarkerOptions position(LatLng latLng) {
		this.position = latLng;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}
}
