// Stand-in for osmdroid's XYTileSource (org.osmdroid.tileprovider.tilesource), an online tile
// source: a name, a file extension and base URLs (the zoom range and tile size are taken and not
// used); getTileURLString(tile) is a tile's URL. The stand-in map fetches no tiles, so it never asks
// for a URL.
package org.osmdroid.tileprovider.tilesource;

import org.osmdroid.tileprovider.MapTile;

public class XYTileSource {

	private final String name;
	private final String extension;
	private final String[] baseUrls;

	public XYTileSource(String name, int minZoom, int maxZoom, int tileSize, String extension, String[] baseUrls) {
		this.name = name;
		this.extension = extension;
		this.baseUrls = baseUrls;
	}

	public String getBaseUrl() {
		return baseUrls.length > 0 ? baseUrls[0] : "";
	}

	/** Base URL, then zoom/x/y and the extension. */
	public String getTileURLString(MapTile tile) {
		return getBaseUrl() + tile.getZoomLevel() + "/" + tile.getX() + "/" + tile.getY() + extension;
	}

	@Override
	public String toString() {
		return name;
	}
}
