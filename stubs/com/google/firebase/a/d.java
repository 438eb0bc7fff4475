// Stand-in for an obfuscated Firebase events type (com.google.firebase.a.d): where events are
// published.
package com.google.firebase.a;

public interface d {

	void a(a_2<?> event);
}
