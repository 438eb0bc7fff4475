// Stand-in for osmdroid's TileSourceFactory (org.osmdroid.tileprovider.tilesource): MAPNIK is the
// default OpenStreetMap source. It has no URL, since the stand-in map fetches no tiles.
package org.osmdroid.tileprovider.tilesource;

public final class TileSourceFactory {

	public static final XYTileSource MAPNIK = new XYTileSource("OSM", 0, 18, 256, ".png", new String[0]);

	private TileSourceFactory() {
	}
}
