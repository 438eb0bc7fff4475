// Stand-in for Google Maps' MapsInitializer (com.google.android.gms.maps): there is nothing to set up
// for a map that draws no tiles, so initialize always succeeds (0).
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

	private MapsInitializer() {
	}

	public static int initialize(Context context) {
		return 0;
	}
}
