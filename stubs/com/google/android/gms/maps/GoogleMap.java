// Stand-in for Google Maps' GoogleMap (com.google.android.gms.maps): a map that draws no tiles and
// fetches nothing. It holds the map type, the camera (centre and zoom), the markers and the listeners
// the screen sets. Host-side input, since there is no touch screen and no location layer:
// click(LatLng) taps the map, clickInfoWindow() taps the open info window, locate(Location) is a
// fix of the my-location layer.
package com.google.android.gms.maps;

import android.location.Location;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}

	private int mapType = MAP_TYPE_NORMAL;
	private boolean myLocationEnabled;
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0);
	private final List<Marker> markers = new ArrayList<>();
	private Marker infoWindowMarker;
	private OnMapClickListener mapClickListener;
	private OnInfoWindowClickListener infoWindowClickListener;
	private OnMyLocationChangeListener myLocationChangeListener;

	GoogleMap() {
	}

	public void setMapType(int type) {
		mapType = type;
	}

	/** Turns the my-location layer on or off. */
	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
		myLocationChangeListener = listener;
	}

	/** Removes all markers. */
	public void clear() {
		markers.clear();
		infoWindowMarker = null;
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public void moveCamera(CameraUpdate update) {
		camera = new CameraPosition(update.target, update.zoom);
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, shown -> infoWindowMarker = shown);
		markers.add(marker);
		return marker;
	}

	/** Host-side input: a tap on the map at latLng. */
	public void click(LatLng latLng) {
		if (mapClickListener != null)
			mapClickListener.onMapClick(latLng);
	}

	/** Host-side input: a tap on the info window that is open, if any. */
	public void clickInfoWindow() {
		if (infoWindowMarker != null && infoWindowClickListener != null)
			infoWindowClickListener.onInfoWindowClick(infoWindowMarker);
	}

	/** Host-side input: a fix of the my-location layer; reaches the listener only while the layer is on. */
	public void locate(Location location) {
		if (myLocationEnabled && myLocationChangeListener != null)
			myLocationChangeListener.onMyLocationChange(location);
	}
}
