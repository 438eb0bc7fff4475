// Stand-in for osmdroid's IMyLocationConsumer (org.osmdroid.views.overlay.mylocation): told each
// location fix by an IMyLocationProvider.
package org.osmdroid.views.overlay.mylocation;

import android.location.Location;

public interface IMyLocationConsumer {

	void onLocationChanged(Location location, IMyLocationProvider source);
}
