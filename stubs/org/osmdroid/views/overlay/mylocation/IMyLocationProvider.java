// Stand-in for osmdroid's IMyLocationProvider (org.osmdroid.views.overlay.mylocation): sends location
// fixes to one consumer between startLocationProvider and stopLocationProvider. The app implements it
// over the platform's LocationManager.
package org.osmdroid.views.overlay.mylocation;

import android.location.Location;

public interface IMyLocationProvider {

	boolean startLocationProvider(IMyLocationConsumer consumer);

	void stopLocationProvider();

	Location getLastKnownLocation();
}
