/*
 * Shows a spinning progress dialog with a message and provides static helpers to show and dismiss
 * it. newInstance stores the message in the arguments and onCreateDialog builds a ProgressDialog
 * from it. showProgress must run before dismissProgress can close the shown instance, and callers
 * keep the returned reference to pass to dismissProgress later.
 */
package com.torvaren.app.client.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

public class ProgressDialogFragment extends DialogFragment {
	public static ProgressDialogFragment newInstance(String message) {
		ProgressDialogFragment dialog = new ProgressDialogFragment();
		
		Bundle arguments = new Bundle();
		arguments.putString("message", message);
		dialog.setArguments(arguments);
		
		return dialog;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Context context = getActivity();
		String message = getArguments().getString("message");
		
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		// Makes the progress dialog itself non-cancellable, so the user cannot close it with the
		// back key while the work runs.
		dialog.setCancelable(false);
		dialog.setOnDismissListener(null);
		return dialog;
	}
	
	/**
	 * Any fragment already registered under the tag is removed, then the dialog is shown under it.
	 */
	public static ProgressDialogFragment showProgress(FragmentActivity activity, ProgressDialogFragment dialog, String tag) {
		// The removal runs in its own transaction and is committed before show, which starts a
		// second transaction under the same tag.
		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
		Fragment prev = activity.getSupportFragmentManager().findFragmentByTag(tag);
		if (prev != null) {
			ft.remove(prev);
		}
		ft.commit();
    	// A null dialog still clears the tag, and null is returned.
    	if(dialog != null) {
    		dialog.show(activity.getSupportFragmentManager(), tag);
    	}
    	return dialog;
    }
	
	 public static void dismissProgress(ProgressDialogFragment dialog){
    	// Null-safe, so it can be called even when showProgress was never reached.
    	if(dialog != null){
    		dialog.dismiss();
    	}
    }  
}
