// Stand-in for osmdroid's map tile under an obfuscated name (org.osmdroid.tileprovider.f): one tile,
// a() zoom, b() x, c() y. The stand-in map fetches no tiles, so it makes none; a tile source's URL
// method takes one.
package org.osmdroid.tileprovider;

public class f {

	private final int zoom;
	private final int x;
	private final int y;

	public f(int zoom, int x, int y) {
		this.zoom = zoom;
		this.x = x;
		this.y = y;
	}

	public int a() {
		return zoom;
	}

	public int b() {
		return x;
	}

	public int c() {
		return y;
	}
}
