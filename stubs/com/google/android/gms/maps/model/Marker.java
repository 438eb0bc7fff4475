// Stand-in for Google Maps' Marker (com.google.android.gms.maps.model): a marker on a GoogleMap with
// the options it was added with; showInfoWindow() shows its info window (nothing is drawn: the
// map is told which marker's window is open).
package com.google.android.gms.maps.model;

import java.util.function.Consumer;

public class Marker {

	private final Consumer<Marker> onInfoWindowShown;
	final LatLng position;
	final String title;
	final String snippet;

	/** Made by GoogleMap.addMarker, which passes what to do when the info window is shown. */
	public Marker(MarkerOptions options, Consumer<Marker> onInfoWindowShown) {
		this.position = options.position;
		this.title = options.title;
		this.snippet = options.snippet;
		this.onInfoWindowShown = onInfoWindowShown;
	}

	public void showInfoWindow() {
		onInfoWindowShown.accept(this);
	}
}
