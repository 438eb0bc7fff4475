// Stand-in for osmdroid's MapView (org.osmdroid.views): a FrameLayout that holds the map's tile
// source, zoom, centre and overlay list and draws no tiles and fetches nothing. The controller moves
// it; open info windows are its child views.
package org.osmdroid.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import org.osmdroid.d.c;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.tileprovider.tilesource.d;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

	d tileSource = TileSourceFactory.a;
	int zoom = 0;
	c center = new c(0, 0);
	private final List<Overlay> overlays = new ArrayList<>();
	private final Controller controller = new Controller(this);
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

	public void setTileSource(d source) {
		tileSource = source;
	}

	public Controller getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}
}
