/*
 * Shows a simple alert with a title, a message and one close button. The title and message are
 * carried in the fragment arguments so they survive re-creation, and onCreateDialog reads them
 * back.
 */
package com.torvaren.app.client.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.torvaren.jto.R;

public class MessageDialog extends DialogFragment {
	public static MessageDialog newInstance(String title, String message) {
		MessageDialog dialog = new MessageDialog();
		
		Bundle arguments = new Bundle();
		arguments.putString("title", title);
		arguments.putString("message", message);
		dialog.setArguments(arguments);
		
		return dialog;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String title = getArguments().getString("title");
		String message = getArguments().getString("message");
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(title);
		builder.setMessage(message);
		// A null listener means the button does nothing beyond the AlertDialog's default dismissal
		// on click.
		builder.setPositiveButton(getString(R.string.dialog_close_button), null);
		return builder.create();
	}
}
