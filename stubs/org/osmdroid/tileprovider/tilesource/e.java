// Stand-in for osmdroid's TileSourceFactory under an obfuscated name
// (org.osmdroid.tileprovider.tilesource.e): a is the default OpenStreetMap source, the same one as
// TileSourceFactory.a.
package org.osmdroid.tileprovider.tilesource;

public final class e {

	public static final d a = TileSourceFactory.a;

	private e() {
	}
}
