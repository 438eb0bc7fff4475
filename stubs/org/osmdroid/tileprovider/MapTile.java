// Stand-in for osmdroid's MapTile (org.osmdroid.tileprovider): one tile, by zoom level, x and y. The
// stand-in map fetches no tiles, so it makes none; a tile source's URL method takes one.
package org.osmdroid.tileprovider;

public class MapTile {

	private final int zoom;
	private final int x;
	private final int y;

	public MapTile(int zoom, int x, int y) {
		this.zoom = zoom;
		this.x = x;
		this.y = y;
	}

	public int getZoomLevel() {
		return zoom;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}
}
