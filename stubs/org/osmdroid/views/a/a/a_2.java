// Stand-in for osmdroid's my-location consumer under an obfuscated name (org.osmdroid.views.a.a.a_2):
// told each location fix by a provider (b_2).
package org.osmdroid.views.a.a;

import android.location.Location;

public interface a_2 {

	void a(Location location, b_2 source);
}
