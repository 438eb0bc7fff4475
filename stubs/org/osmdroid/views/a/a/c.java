// Stand-in for osmdroid's my-location overlay under an obfuscated name (org.osmdroid.views.a.a.c):
// while on (d() to e()) it takes fixes from its provider, starting with the provider's last known
// location; a() is the last fix. While following (b() to c()) each fix also centres the map. It
// draws nothing: the person image is only fetched from the resource proxy.
package org.osmdroid.views.a.a;

import android.graphics.Bitmap;
import android.location.Location;

import org.osmdroid.views.MapView;
import org.osmdroid.views.Overlay;

public class c extends Overlay implements a_2 {

	private final b_2 provider;
	private final MapView mapView;
	private final Bitmap person;
	private Location lastFix;
	private boolean drawn;
	private boolean following;
	private boolean on;

	public c(b_2 provider, MapView mapView, org.osmdroid.a_2 proxy) {
		this.provider = provider;
		this.mapView = mapView;
		this.person = proxy == null ? null : proxy.a(org.osmdroid.b_2.a_2.person);
	}

	/** A fix from the provider. */
	@Override
	public void a(Location location, b_2 source) {
		lastFix = location;
		if (following && location != null)
			mapView.getController().b(new org.osmdroid.d.c(location.getLatitude(), location.getLongitude()));
	}

	/** The last fix, or null before the first. */
	public org.osmdroid.d.c a() {
		return lastFix == null ? null : new org.osmdroid.d.c(lastFix.getLatitude(), lastFix.getLongitude());
	}

	/** A drawing switch of the layer; kept, as nothing is drawn. */
	public void a(boolean on) {
		drawn = on;
	}

	/** Follows the fixes with the map's centre. */
	public void b() {
		following = true;
	}

	/** Stops following. */
	public void c() {
		following = false;
	}

	/** Starts taking fixes from the provider. */
	public void d() {
		if (on)
			return;
		on = provider.a(this);
		Location last = provider.b();
		if (on && last != null)
			a(last, provider);
	}

	/** Stops taking fixes. */
	public void e() {
		if (!on)
			return;
		on = false;
		provider.a();
	}
}
