// Stand-in for the support library's ContextCompat (android.support.v4.content): the framework's
// own permission check (PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED).
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

	public static int checkSelfPermission(Context context, String permission) {
		return context.checkSelfPermission(permission);
	}
}
