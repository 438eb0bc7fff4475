// Stand-in for OSMBonusPack's MapEventsOverlay (org.osmdroid.bonuspack.overlays): passes taps on the
// map to its MapEventsReceiver. Host-side input, as there is no touch screen: tap(point) is a single
// tap at a point.
package org.osmdroid.bonuspack.overlays;

import android.content.Context;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.Overlay;

public class MapEventsOverlay extends Overlay {

	private final MapEventsReceiver receiver;

	public MapEventsOverlay(Context context, MapEventsReceiver receiver) {
		this.receiver = receiver;
	}

	/** Host-side input: a single tap at the point; returns whether the receiver consumed it. */
	public boolean tap(GeoPoint point) {
		return receiver.singleTapConfirmedHelper(point);
	}
}
