// Stand-in for Google Maps' camera position (com.google.android.gms.maps.model), as the app reads it
// from GoogleMap.a(): the centre a and the zoom b.
package com.google.android.gms.maps.model;

public final class CameraPosition {

	/** Centre of the camera. */
	public final LatLng a;
	/** Zoom level. */
	public final float b;

	public CameraPosition(LatLng target, float zoom) {
		this.a = target;
		this.b = zoom;
	}
}
