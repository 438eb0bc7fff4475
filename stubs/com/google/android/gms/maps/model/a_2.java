// Stand-in for an obfuscated Google Maps model type (com.google.android.gms.maps.model.a_2) that the
// app names only as the type of two unused fields; it has no members.
package com.google.android.gms.maps.model;

public class a_2 {
}
