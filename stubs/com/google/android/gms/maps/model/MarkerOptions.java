// Stand-in for Google Maps' MarkerOptions (com.google.android.gms.maps.model): the position, title a()
// and snippet b() of a marker to add with GoogleMap.addMarker.
package com.google.android.gms.maps.model;

public class MarkerOptions {

	LatLng position;
	String title;
	String snippet;

	public MarkerOptions position(LatLng latLng) {
		this.position = latLng;
		return this;
	}

	/** Title. */
	public MarkerOptions a(String title) {
		this.title = title;
		return this;
	}

	/** Snippet. */
	public MarkerOptions b(String snippet) {
		this.snippet = snippet;
		return this;
	}
}
