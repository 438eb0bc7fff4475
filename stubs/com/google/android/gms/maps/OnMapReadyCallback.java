// Stand-in for Google Maps' OnMapReadyCallback (com.google.android.gms.maps): told when a map can be
// used (see SupportMapFragment.getMapAsync).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

	void onMapReady(GoogleMap googleMap);
}
