// Stand-in for an obfuscated Firebase type (com.google.firebase.b.a_2): a provider, a() gives the
// value.
package com.google.firebase.b;

public interface a_2<T> {

	T a();
}
