// Stand-in for osmdroid's map events overlay under an obfuscated name (org.osmdroid.b.a.c): passes taps
// on the map to its receiver (d). Host-side input, as there is no touch screen: tap(point) is a single
// tap at a point.
package org.osmdroid.b.a;

import android.content.Context;

import org.osmdroid.views.Overlay;

public class c extends Overlay {

	private final d receiver;

	public c(Context context, d receiver) {
		this.receiver = receiver;
	}

	/** Host-side input: a single tap at the point; returns whether the receiver consumed it. */
	public boolean tap(org.osmdroid.d.c point) {
		return receiver.a(point);
	}
}
