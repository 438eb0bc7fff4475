// Stand-in for the support library's ContextCompat under an obfuscated name
// (android.support.v4.a.a_2): a(context, permission) is checkSelfPermission.
package android.support.v4.a;

import android.content.Context;
import android.support.v4.content.ContextCompat;

public class a_2 {

	public static int a(Context context, String permission) {
		return ContextCompat.checkSelfPermission(context, permission);
	}
}
