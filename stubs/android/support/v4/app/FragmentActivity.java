// Stand-in for the support library's FragmentActivity (android.support.v4.app.FragmentActivity):
// a framework Activity whose support FragmentManager (getSupportFragmentManager()) works on the
// activity's framework FragmentManager. It overrides no Activity method, so subclasses keep the
// access they choose.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {

	private FragmentManager supportFragmentManager;

	public FragmentManager getSupportFragmentManager() {
		if (supportFragmentManager == null)
			supportFragmentManager = new FragmentManager(getFragmentManager());
		return supportFragmentManager;
	}

	public void supportInvalidateOptionsMenu() {
		invalidateOptionsMenu();
	}
}
