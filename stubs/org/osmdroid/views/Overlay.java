// Stand-in for osmdroid's overlay base (org.osmdroid.views; the app never names this type): anything
// kept in a MapView's overlay list. Nothing is drawn.
package org.osmdroid.views;

public abstract class Overlay {
}
