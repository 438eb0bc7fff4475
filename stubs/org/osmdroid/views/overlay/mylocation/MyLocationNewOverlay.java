// Stand-in for osmdroid's MyLocationNewOverlay (org.osmdroid.views.overlay.mylocation): while on
// (enableMyLocation to disableMyLocation) it takes fixes from its provider, starting with the
// provider's last known location; getMyLocation() is the last fix. While following
// (enableFollowLocation to disableFollowLocation) each fix also centres the map. It draws nothing:
// the person image is only fetched from the resource proxy.
package org.osmdroid.views.overlay.mylocation;

import android.graphics.Bitmap;
import android.location.Location;

import org.osmdroid.ResourceProxy;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

public class MyLocationNewOverlay extends Overlay implements IMyLocationConsumer {

	private final IMyLocationProvider provider;
	private final MapView mapView;
	private final Bitmap person;
	private Location lastFix;
	private boolean drawAccuracy;
	private boolean following;
	private boolean on;

	public MyLocationNewOverlay(IMyLocationProvider provider, MapView mapView, ResourceProxy proxy) {
		this.provider = provider;
		this.mapView = mapView;
		this.person = proxy == null ? null : proxy.getBitmap(ResourceProxy.bitmap.person);
	}

	/** A fix from the provider. */
	@Override
	public void onLocationChanged(Location location, IMyLocationProvider source) {
		lastFix = location;
		if (following && location != null)
			mapView.getController().animateTo(new GeoPoint(location.getLatitude(), location.getLongitude()));
	}

	/** The last fix, or null before the first. */
	public GeoPoint getMyLocation() {
		return lastFix == null ? null : new GeoPoint(lastFix.getLatitude(), lastFix.getLongitude());
	}

	/** Only stored: the accuracy circle is not drawn. */
	public void setDrawAccuracyEnabled(boolean on) {
		drawAccuracy = on;
	}

	public void enableFollowLocation() {
		following = true;
	}

	public void disableFollowLocation() {
		following = false;
	}

	/** Starts taking fixes from the provider. */
	public void enableMyLocation() {
		if (on)
			return;
		on = provider.startLocationProvider(this);
		Location last = provider.getLastKnownLocation();
		if (on && last != null)
			onLocationChanged(last, provider);
	}

	/** Stops taking fixes. */
	public void disableMyLocation() {
		if (!on)
			return;
		on = false;
		provider.stopLocationProvider();
	}
}
