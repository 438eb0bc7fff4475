// Stand-in for osmdroid's Marker under an obfuscated name (org.osmdroid.b.a.e): a point overlay with a
// position, an anchor, an icon (by default the resource proxy's pin, if it gives one) and an info
// window that c() opens. Nothing is drawn.
package org.osmdroid.b.a;

import android.graphics.drawable.Drawable;

import org.osmdroid.views.MapView;
import org.osmdroid.views.Overlay;

public class e extends Overlay {

	private org.osmdroid.d.c position;
	private float anchorU = 0.5f;
	private float anchorV = 0.5f;
	private Drawable icon;
	private b_2 infoWindow;

	public e(MapView mapView) {
		this(mapView, null);
	}

	public e(MapView mapView, org.osmdroid.a_2 proxy) {
		if (proxy != null)
			icon = proxy.b(org.osmdroid.b_2.a_2.marker_default);
	}

	/** Sets the position. */
	public void a(org.osmdroid.d.c position) {
		this.position = position;
	}

	/** Sets the anchor: the point of the icon, in fractions of its width and height, put on the position. */
	public void a(float u, float v) {
		anchorU = u;
		anchorV = v;
	}

	/** Sets the icon. */
	public void a(Drawable icon) {
		this.icon = icon;
	}

	/** Sets the info window. */
	public void a(b_2 infoWindow) {
		this.infoWindow = infoWindow;
	}

	/** The info window, or null. */
	public b_2 g() {
		return infoWindow;
	}

	/** Opens the info window for this marker. */
	public void c() {
		if (infoWindow != null)
			infoWindow.open(this);
	}
}
