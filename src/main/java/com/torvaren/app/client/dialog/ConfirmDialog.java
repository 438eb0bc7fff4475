/*
 * Builds a Yes/No alert from the Bundle packed in newInstance. Yes calls onPositiveAnswer and No
 * calls onNegativeAnswer on getActivity() as OnDialogAnswer, both with the stored id and data.
 * Unlike RetryDialog it has no call button and does not call setCancelable(false).
 */
package com.torvaren.app.client.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.torvaren.app.client.listener.OnDialogAnswer;
import com.torvaren.jto.R;

public class ConfirmDialog extends DialogFragment {

    public static ConfirmDialog newInstance(int id, String title, String message, Bundle data) {
        ConfirmDialog f = new ConfirmDialog();

        Bundle b = new Bundle();
        b.putInt("id", id);
        b.putString("title", title);
        b.putString("message", message);
        b.putBundle("data", data);
        f.setArguments(b);

        return f;
    }

	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final int id = getArguments().getInt("id");
        String title = getArguments().getString("title");
        String message = getArguments().getString("message");
        final Bundle data = getArguments().getBundle("data");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);

        // The labels are resolved through getString(...) as strings, while the retry variant passes
        // resource ids straight to the builder.
        builder.setPositiveButton(getString(R.string.dialog_yes_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ((OnDialogAnswer)getActivity()).onPositiveAnswer(id, data);
            }
        });
        builder.setNegativeButton(getString(R.string.dialog_no_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ((OnDialogAnswer)getActivity()).onNegativeAnswer(id, data);
            }
        });

        return builder.create();
    }


}
