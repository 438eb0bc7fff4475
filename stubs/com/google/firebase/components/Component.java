// Stand-in for Firebase's Component (com.google.firebase.components), of which g uses only
// access$000(value): it gives the value back.
package com.google.firebase.components;

final class Component {

	private Component() {
	}

	static Object access$000(Object value) {
		return value;
	}
}
