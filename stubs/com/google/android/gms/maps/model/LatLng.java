// Stand-in for Google Maps' LatLng (com.google.android.gms.maps.model): a latitude/longitude pair in
// degrees. Also used without a map by the request helper and the reverse geocoder.
package com.google.android.gms.maps.model;

public final class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
