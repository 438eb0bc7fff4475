// Stand-in for Google Maps' CameraPosition (com.google.android.gms.maps.model), as the app reads it
// from GoogleMap.getCameraPosition(): the centre (target) and the zoom.
package com.google.android.gms.maps.model;

public final class CameraPosition {

	/** Centre of the camera. */
	public final LatLng target;
	/** Zoom level. */
	public final float zoom;

	public CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
