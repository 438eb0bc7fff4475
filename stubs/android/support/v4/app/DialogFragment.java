// Stand-in for the support library's DialogFragment (android.support.v4.app.DialogFragment). Its
// FragmentHost is a framework DialogFragment, which builds the dialog (from onCreateDialog, by
// default a plain Dialog holding the fragment's view), shows it while started and removes the
// fragment when it is dismissed.
package android.support.v4.app;

import android.app.Dialog;
import android.os.Bundle;

public class DialogFragment extends Fragment {

	public DialogFragment() {
	}

	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return host().defaultDialog(savedInstanceState);
	}

	public final Dialog getDialog() {
		return host == null ? null : host.getDialog();
	}

	/** Dismisses even after the activity saved its state (the app dismisses from request callbacks). */
	public void dismiss() {
		if (host != null)
			host.dismissAllowingStateLoss();
	}

	public void setCancelable(boolean cancelable) {
		host().setCancelable(cancelable);
	}

	public void show(FragmentManager manager, String tag) {
		host().show(manager.fragments, tag);
	}
}
