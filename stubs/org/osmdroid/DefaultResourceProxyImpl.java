// Stand-in for osmdroid's DefaultResourceProxyImpl (org.osmdroid): the built-in images; the app
// subclasses it to supply its own. The stand-in bundles no images, so getBitmap gives none;
// getDrawable wraps whatever getBitmap gives in a Drawable.
package org.osmdroid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class DefaultResourceProxyImpl implements ResourceProxy {

	private final Context context;

	public DefaultResourceProxyImpl(Context context) {
		this.context = context;
	}

	@Override
	public Bitmap getBitmap(bitmap type) {
		return null;
	}

	@Override
	public Drawable getDrawable(bitmap type) {
		Bitmap image = getBitmap(type);
		return image == null ? null : new BitmapDrawable(context.getResources(), image);
	}
}
