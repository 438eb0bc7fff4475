// Stand-in for the support library's FragmentManager (android.support.v4.app.FragmentManager):
// a view of the activity's framework FragmentManager that finds support fragments by tag or
// container id and begins transactions on them.
package android.support.v4.app;

public class FragmentManager {

	final android.app.FragmentManager fragments;

	FragmentManager(android.app.FragmentManager fragments) {
		this.fragments = fragments;
	}

	public Fragment findFragmentByTag(String tag) {
		return owner(fragments.findFragmentByTag(tag));
	}

	public Fragment findFragmentById(int id) {
		return owner(fragments.findFragmentById(id));
	}

	public FragmentTransaction beginTransaction() {
		return new FragmentTransaction(fragments.beginTransaction());
	}

	private static Fragment owner(android.app.Fragment fragment) {
		return fragment instanceof FragmentHost ? ((FragmentHost) fragment).owner() : null;
	}
}
