// Stand-in for OSMBonusPack's InfoWindow (org.osmdroid.bonuspack.overlays): a bubble view mView
// inflated from a layout. Opened by a marker (Marker.showInfoWindow), it is added to the MapView as a
// child and told onOpen(marker); close() removes it and tells onClose(). Nothing else is drawn.
package org.osmdroid.bonuspack.overlays;

import android.view.LayoutInflater;
import android.view.View;

import org.osmdroid.views.MapView;

public abstract class InfoWindow {

	/** The bubble. */
	protected View mView;
	private final MapView mapView;
	private boolean open;

	public InfoWindow(int layoutResId, MapView mapView) {
		this.mapView = mapView;
		this.mView = LayoutInflater.from(mapView.getContext()).inflate(layoutResId, mapView, false);
	}

	public abstract void onOpen(Object item);

	public abstract void onClose();

	/** Closes the window if it is open. */
	public void close() {
		if (!open)
			return;
		open = false;
		mapView.removeView(mView);
		onClose();
	}

	void open(Object item) {
		close();
		mapView.addView(mView);
		open = true;
		onOpen(item);
	}
}
