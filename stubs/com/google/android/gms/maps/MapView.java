// Stand-in for Google Maps' MapView (com.google.android.gms.maps): an empty FrameLayout that holds its
// GoogleMap (also the view of a SupportMapFragment); it draws no tiles and fetches nothing, so the
// lifecycle calls the activity forwards to it have nothing to do.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	final GoogleMap map;

	public MapView(Context context) {
		this(context, (AttributeSet) null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		map = new GoogleMap();
	}

	MapView(Context context, GoogleMap map) {
		super(context);
		this.map = map;
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onLowMemory() {
	}
}
