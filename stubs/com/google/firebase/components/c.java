// Stand-in for an obfuscated Firebase components type (com.google.firebase.components.c): a component
// factory, a(container) makes the component.
package com.google.firebase.components;

public interface c<T> {

	T a(b_2 container);
}
