// Stand-in for osmdroid's online tile source under an obfuscated name
// (org.osmdroid.tileprovider.tilesource.d): a name, a file extension and base URLs (the zoom range and
// tile size are taken and not used); a(tile) is a tile's URL, g() the base URL. The stand-in map
// fetches no tiles, so it never asks for a URL.
package org.osmdroid.tileprovider.tilesource;

import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.f;

public class d {

	private final String name;
	private final String extension;
	private final String[] baseUrls;

	public d(String name, int minZoom, int maxZoom, int tileSize, String extension, String[] baseUrls) {
		this.name = name;
		this.extension = extension;
		this.baseUrls = baseUrls;
	}

	/** Base URL. */
	public String g() {
		return baseUrls.length > 0 ? baseUrls[0] : "";
	}

	/** URL of a tile: base URL, then zoom/x/y and the extension. */
	public String a(MapTile tile) {
		return g() + tile.a() + "/" + tile.b() + "/" + tile.c() + extension;
	}

	/** URL of a tile: base URL, then zoom/x/y and the extension. */
	public String a(f tile) {
		return g() + tile.a() + "/" + tile.b() + "/" + tile.c() + extension;
	}

	@Override
	public String toString() {
		return name;
	}
}
