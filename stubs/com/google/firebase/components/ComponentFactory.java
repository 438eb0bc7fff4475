// Stand-in for Firebase's ComponentFactory (com.google.firebase.components): create(container) makes
// the component.
package com.google.firebase.components;

public interface ComponentFactory<T> {

	T create(ComponentContainer container);
}
