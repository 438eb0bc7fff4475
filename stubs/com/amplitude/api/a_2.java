// Stand-in for the Amplitude SDK's entry point under an obfuscated name (com.amplitude.api.a_2):
// a() gives the one client (see c).
package com.amplitude.api;

public final class a_2 {

	private static final c CLIENT = new c();

	private a_2() {
	}

	/** The client. */
	public static c a() {
		return CLIENT;
	}
}
