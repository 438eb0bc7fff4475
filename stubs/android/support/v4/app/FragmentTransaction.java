// Stand-in for the support library's FragmentTransaction (android.support.v4.app.FragmentTransaction):
// replace, remove and commit, on a framework transaction.
package android.support.v4.app;

public class FragmentTransaction {

	private final android.app.FragmentTransaction transaction;

	FragmentTransaction(android.app.FragmentTransaction transaction) {
		this.transaction = transaction;
	}

	public FragmentTransaction replace(int containerViewId, Fragment fragment, String tag) {
		transaction.replace(containerViewId, fragment.host(), tag);
		return this;
	}

	public FragmentTransaction remove(Fragment fragment) {
		transaction.remove(fragment.host());
		return this;
	}

	public int commit() {
		return transaction.commit();
	}
}
