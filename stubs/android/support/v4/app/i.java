// Stand-in for the support library's DialogFragment under its obfuscated name
// (android.support.v4.app.i): c(Bundle) = onCreateDialog, c() = getDialog, b() = dismiss,
// b(boolean) = setCancelable, a(fm, tag) = show. Its FragmentHost is a framework DialogFragment,
// which builds the dialog (from c(Bundle), by default a plain Dialog holding the fragment's view),
// shows it while started and removes the fragment when it is dismissed.
package android.support.v4.app;

import android.app.Dialog;
import android.os.Bundle;

public class i extends Fragment {

	public i() {
	}

	public Dialog c(Bundle savedInstanceState) {
		return host().defaultDialog(savedInstanceState);
	}

	public final Dialog c() {
		return host == null ? null : host.getDialog();
	}

	/** Dismisses even after the activity saved its state (the app dismisses from request callbacks). */
	public void b() {
		if (host != null)
			host.dismissAllowingStateLoss();
	}

	public void b(boolean cancelable) {
		host().setCancelable(cancelable);
	}

	public void a(FragmentManager manager, String tag) {
		show(manager, tag);
	}

	public void show(FragmentManager manager, String tag) {
		host().show(manager.fragments, tag);
	}
}
