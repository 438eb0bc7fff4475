// Stand-in for osmdroid's info window under an obfuscated name (org.osmdroid.b.a.b_2): a bubble view e
// inflated from a layout. Opened by a marker (e.c()), it is added to the MapView as a child and told
// a(marker); b() closes it, removes it and tells a(). Nothing else is drawn.
package org.osmdroid.b.a;

import android.view.LayoutInflater;
import android.view.View;

import org.osmdroid.views.MapView;

public abstract class b_2 {

	/** The bubble. */
	protected View e;
	private final MapView mapView;
	private boolean open;

	public b_2(int layoutResId, MapView mapView) {
		this.mapView = mapView;
		this.e = LayoutInflater.from(mapView.getContext()).inflate(layoutResId, mapView, false);
	}

	/** Opened for an item. */
	public abstract void a(Object item);

	/** Closed. */
	public abstract void a();

	/** Closes the window if it is open. */
	public void b() {
		if (!open)
			return;
		open = false;
		mapView.removeView(e);
		a();
	}

	void open(Object item) {
		b();
		mapView.addView(e);
		open = true;
		a(item);
	}
}
