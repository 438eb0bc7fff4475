// Stand-in for OSMBonusPack's MapEventsReceiver (org.osmdroid.bonuspack.overlays): told of a single
// tap or a long press at a point; true consumes it.
package org.osmdroid.bonuspack.overlays;

import org.osmdroid.util.GeoPoint;

public interface MapEventsReceiver {

	boolean singleTapConfirmedHelper(GeoPoint point);

	boolean longPressHelper(GeoPoint point);
}
