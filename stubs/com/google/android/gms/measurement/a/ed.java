// Stand-in for an obfuscated Google measurement type (com.google.android.gms.measurement.a.ed): the
// host of the measurement components (see ec), here just the Context it hands on to them.
package com.google.android.gms.measurement.a;

import android.content.Context;

public class ed {

	final Context context;

	public ed(Context context) {
		this.context = context;
	}
}
