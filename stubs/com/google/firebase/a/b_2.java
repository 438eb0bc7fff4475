// Stand-in for an obfuscated Firebase events type (com.google.firebase.a.b_2): an event handler.
package com.google.firebase.a;

public interface b_2<T> {

	void a(a_2<T> event);
}
