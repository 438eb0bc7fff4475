// Stand-in for osmdroid's resource proxy under an obfuscated name (org.osmdroid.a_2): gives the map's
// built-in images; the app subclasses it to supply its own. The stand-in bundles no images, so a()
// gives none; b() wraps whatever a() gives in a Drawable.
package org.osmdroid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class a_2 {

	private final Context context;

	public a_2(Context context) {
		this.context = context;
	}

	/** The image as a Bitmap. */
	public Bitmap a(org.osmdroid.b_2.a_2 type) {
		return null;
	}

	/** The image as a Drawable. */
	public Drawable b(org.osmdroid.b_2.a_2 type) {
		Bitmap bitmap = a(type);
		return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
	}
}
