// Stand-in for an obfuscated Google Play services helper (com.google.android.gms.common.internal.o):
// a(ref) returns ref, or throws NullPointerException when it is null.
package com.google.android.gms.common.internal;

public final class o {

	private o() {
	}

	public static <T> T a(T reference) {
		if (reference == null)
			throw new NullPointerException();
		return reference;
	}
}
