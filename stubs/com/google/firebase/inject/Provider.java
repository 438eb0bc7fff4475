// Stand-in for Firebase's Provider (com.google.firebase.inject): get() gives the value.
package com.google.firebase.inject;

public interface Provider<T> {

	T get();
}
