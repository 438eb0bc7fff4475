// Stand-in for osmdroid's ResourceProxy (org.osmdroid): gives the map's built-in images by their
// names (bitmap), of which the stand-in keeps the ones the app's proxy answers for.
package org.osmdroid;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public interface ResourceProxy {

	enum bitmap {
		/** The my-location figure. */
		person,
		/** A marker's default pin. */
		marker_default
	}

	Bitmap getBitmap(bitmap type);

	Drawable getDrawable(bitmap type);
}
