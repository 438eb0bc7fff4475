// Stand-in for Firebase's ComponentContainer (com.google.firebase.components): the container a
// ComponentFactory builds from; the in-repo files only pass it on.
package com.google.firebase.components;

public interface ComponentContainer {
}
