// Stand-in for osmdroid's names of its built-in images under an obfuscated name (org.osmdroid.b_2.a_2):
// the ones the app's resource proxy (org.osmdroid.a_2) answers for.
package org.osmdroid.b_2;

public enum a_2 {
	/** The my-location figure. */
	person,
	/** A marker's default pin. */
	marker_default
}
