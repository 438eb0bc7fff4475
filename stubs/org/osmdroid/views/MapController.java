// Stand-in for osmdroid's MapController (org.osmdroid.views; the app never names this type): sets the
// zoom and centre of its MapView at once (there is no animation).
package org.osmdroid.views;

import org.osmdroid.util.GeoPoint;

public class MapController {

	/** Pixels of a tile side. */
	private static final int TILE = 256;

	private final MapView map;

	MapController(MapView map) {
		this.map = map;
	}

	/** Returns the zoom set. */
	public int setZoom(int zoom) {
		map.zoom = zoom;
		return zoom;
	}

	public void setCenter(GeoPoint center) {
		map.center = center;
	}

	/** Moves the centre to the point. */
	public void animateTo(GeoPoint point) {
		map.center = point;
	}

	/**
	 * Zooms so that a span (in millionths of a degree) fits the view: at zoom z the world's 360 degrees
	 * of longitude (180 of latitude) are 256 * 2^z pixels. A view not laid out yet counts as one tile.
	 */
	public void zoomToSpan(int latitudeSpanE6, int longitudeSpanE6) {
		if (latitudeSpanE6 <= 0 && longitudeSpanE6 <= 0)
			return;
		int width = map.getWidth() > 0 ? map.getWidth() : TILE;
		int height = map.getHeight() > 0 ? map.getHeight() : TILE;
		int zoom = Math.min(fit(width, 360, longitudeSpanE6), fit(height, 180, latitudeSpanE6));
		map.zoom = Math.max(0, zoom);
	}

	private static int fit(int pixels, double worldDegrees, int spanE6) {
		if (spanE6 <= 0)
			return Integer.MAX_VALUE;
		double tiles = pixels / (double) TILE;
		return (int) Math.floor(Math.log(tiles * worldDegrees / (spanE6 / 1E6)) / Math.log(2));
	}
}
