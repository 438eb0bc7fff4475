// Stand-in for osmdroid's map tile under an obfuscated name (org.osmdroid.tileprovider.f): the same
// tile as MapTile, which the other tile source's URL method takes.
package org.osmdroid.tileprovider;

public class f extends MapTile {

	public f(int zoom, int x, int y) {
		super(zoom, x, y);
	}
}
