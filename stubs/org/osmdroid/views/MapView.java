// Stand-in for osmdroid's MapView (org.osmdroid.views): a FrameLayout that holds the map's tile
// source, zoom, centre and overlay list and draws no tiles and fetches nothing. Its MapController
// moves it; open info windows are its child views.
package org.osmdroid.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.Overlay;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

	XYTileSource tileSource = TileSourceFactory.MAPNIK;
	int zoom = 0;
	GeoPoint center = new GeoPoint(0, 0);
	private final List<Overlay> overlays = new ArrayList<>();
	private final MapController controller = new MapController(this);
	private boolean builtInZoomControls;
	private boolean multiTouchControls;
	private boolean tilesScaledToDpi;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBuiltInZoomControls(boolean on) {
		builtInZoomControls = on;
	}

	public void setMultiTouchControls(boolean on) {
		multiTouchControls = on;
	}

	public void setTilesScaledToDpi(boolean on) {
		tilesScaledToDpi = on;
	}

	public void setTileSource(XYTileSource source) {
		tileSource = source;
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}
}
