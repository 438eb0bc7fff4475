// Stand-in for an obfuscated Firebase components type (com.google.firebase.components.a_2), of which
// g uses only access$000(value): it gives the value back.
package com.google.firebase.components;

final class a_2 {

	private a_2() {
	}

	static Object access$000(Object value) {
		return value;
	}
}
