// Stand-in for an obfuscated Firebase events type (com.google.firebase.a.a_2): an event, a() is its
// type, which picks the handlers it goes to.
package com.google.firebase.a;

public class a_2<T> {

	private final Class<T> type;

	public a_2(Class<T> type) {
		this.type = type;
	}

	public Class<T> a() {
		return type;
	}
}
