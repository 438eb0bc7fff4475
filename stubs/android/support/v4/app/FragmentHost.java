// Stand-in for the support library (android.support.v4.app): not a class the app names, but the
// framework fragment that carries a support Fragment (its "owner"). The activity's
// android.app.FragmentManager adds, restores and drives it, and it hands each lifecycle call on to
// the owner. It is a framework DialogFragment so that the support DialogFragments use it too; for
// plain fragments it shows no dialog. When the activity is re-created the framework builds it anew
// from its arguments, which name the owner's class and carry the owner's arguments, and it then
// builds a new owner.
package android.support.v4.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class FragmentHost extends android.app.DialogFragment {

	static final String OWNER = "android.support.v4.app.owner";
	static final String ARGS = "android.support.v4.app.args";

	private Fragment owner;

	/** For the framework, which re-creates the fragment from its arguments. */
	public FragmentHost() {
	}

	FragmentHost(Fragment owner) {
		this.owner = owner;
		Bundle arguments = new Bundle();
		arguments.putString(OWNER, owner.getClass().getName());
		arguments.putBundle(ARGS, owner.args);
		setArguments(arguments);
	}

	Fragment owner() {
		if (owner == null) {
			try {
				owner = (Fragment) Class.forName(getArguments().getString(OWNER)).getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("cannot re-create fragment " + getArguments().getString(OWNER), e);
			}
			owner.host = this;
			owner.args = getArguments().getBundle(ARGS);
		}
		return owner;
	}

	/** The framework's own dialog, for support dialogs that build none. */
	Dialog defaultDialog(Bundle savedInstanceState) {
		return super.onCreateDialog(savedInstanceState);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		owner().onAttach((Activity) getActivity());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!(owner() instanceof DialogFragment))
			setShowsDialog(false);
		owner().onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (owner() instanceof DialogFragment)
			return ((DialogFragment) owner()).onCreateDialog(savedInstanceState);
		return super.onCreateDialog(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return owner().onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		owner().onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		owner().onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		owner().onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		owner().onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		owner().onSaveInstanceState(outState);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		owner().onDetach();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		owner().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		owner().onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		owner().onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return owner().onOptionsItemSelected(item);
	}
}
