package com.torvaren.app.client.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.torvaren.jto.R;

public class MessageDialog extends android.support.v4.app.i {
	public static MessageDialog newInstance(String title, String message) {
		MessageDialog dialog = new MessageDialog();
		
		Bundle arguments = new Bundle();
		arguments.putString("title", title);
		arguments.putString("message", message);
		dialog.g(arguments);
		
		return dialog;
	}
	
	@Override
	public Dialog c(Bundle savedInstanceState) {
		String title = j().getString("title");
		String message = j().getString("message");
		
		AlertDialog.Builder builder = new AlertDialog.Builder(m());
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(a(R.string.dialog_close_button), null);
		return builder.create();
	}
}
