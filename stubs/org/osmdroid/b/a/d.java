// Stand-in for osmdroid's map events receiver under an obfuscated name (org.osmdroid.b.a.d): told of a
// single tap a() or a long press b() at a point; true consumes it.
package org.osmdroid.b.a;

public interface d {

	boolean a(org.osmdroid.d.c point);

	boolean b(org.osmdroid.d.c point);
}
