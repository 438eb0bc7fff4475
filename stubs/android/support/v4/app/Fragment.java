// Stand-in for the support library's Fragment (android.support.v4.app.Fragment). It is a plain
// class, since the framework Fragment's getActivity()/getFragmentManager() are final with other
// return types: a framework fragment (FragmentHost) is added for it and hands the lifecycle on to it.
package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {

	FragmentHost host;
	Bundle args;

	public Fragment() {
	}

	/** The framework fragment that carries this one, made on first use. */
	FragmentHost host() {
		if (host == null)
			host = new FragmentHost(this);
		return host;
	}

	private FragmentHost attached() {
		if (host == null)
			throw new IllegalStateException("Fragment " + this + " not attached to an activity");
		return host;
	}

	public void setArguments(Bundle args) {
		this.args = args;
		if (host != null)
			host.getArguments().putBundle(FragmentHost.ARGS, args);
	}

	public final Bundle getArguments() {
		return args;
	}

	public final FragmentActivity getActivity() {
		return host == null ? null : (FragmentActivity) host.getActivity();
	}

	public final FragmentManager getFragmentManager() {
		FragmentActivity activity = getActivity();
		return activity == null ? null : activity.getSupportFragmentManager();
	}

	public final Resources getResources() {
		return attached().getResources();
	}

	public final String getString(int resId) {
		return attached().getString(resId);
	}

	public View getView() {
		return host == null ? null : host.getView();
	}

	public final boolean isAdded() {
		return host != null && host.isAdded();
	}

	public void setHasOptionsMenu(boolean hasMenu) {
		attached().setHasOptionsMenu(hasMenu);
	}

	public void startActivity(Intent intent) {
		attached().startActivity(intent);
	}

	/** The result comes back to this fragment's onActivityResult. */
	public void startActivityForResult(Intent intent, int requestCode) {
		attached().startActivityForResult(intent, requestCode);
	}

	public void onAttach(Activity activity) {
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
	}

	public void onActivityCreated(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDetach() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onConfigurationChanged(Configuration newConfig) {
	}

	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}
}
