// Stand-in for OSMBonusPack's Marker (org.osmdroid.bonuspack.overlays): a point overlay with a
// position, an anchor, an icon (by default the resource proxy's pin, if it gives one) and an info
// window that showInfoWindow() opens. Nothing is drawn.
package org.osmdroid.bonuspack.overlays;

import android.graphics.drawable.Drawable;

import org.osmdroid.ResourceProxy;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

public class Marker extends Overlay {

	private GeoPoint position;
	private float anchorU = 0.5f;
	private float anchorV = 0.5f;
	private Drawable icon;
	private InfoWindow infoWindow;

	public Marker(MapView mapView) {
		this(mapView, null);
	}

	public Marker(MapView mapView, ResourceProxy proxy) {
		if (proxy != null)
			icon = proxy.getDrawable(ResourceProxy.bitmap.marker_default);
	}

	public void setPosition(GeoPoint position) {
		this.position = position;
	}

	/** The point of the icon, in fractions of its width and height, put on the position. */
	public void setAnchor(float u, float v) {
		anchorU = u;
		anchorV = v;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public void setInfoWindow(InfoWindow infoWindow) {
		this.infoWindow = infoWindow;
	}

	/** The info window, or null. */
	public InfoWindow getInfoWindow() {
		return infoWindow;
	}

	public void showInfoWindow() {
		if (infoWindow != null)
			infoWindow.open(this);
	}
}
