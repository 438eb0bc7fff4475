// Stand-in for osmdroid's Overlay (org.osmdroid.views.overlay; only the tests name this type):
// anything kept in a MapView's overlay list. Nothing is drawn.
package org.osmdroid.views.overlay;

public abstract class Overlay {
}
