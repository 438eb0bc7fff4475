// Stand-in for osmdroid's my-location provider under an obfuscated name (org.osmdroid.views.a.a.b_2):
// a(consumer) starts sending fixes to the consumer, a() stops, b() is the last known location. The
// app implements it over the platform's LocationManager.
package org.osmdroid.views.a.a;

import android.location.Location;

public interface b_2 {

	boolean a(a_2 consumer);

	void a();

	Location b();
}
