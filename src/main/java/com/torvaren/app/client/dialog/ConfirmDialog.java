/*
 * Builds a Yes/No alert from the Bundle packed in newInstance. Yes calls onPositiveAnswer and No
 * calls onNegativeAnswer on m() as OnDialogAnswer, both with the stored id and data. Unlike
 * RetryDialog it has no call button and does not call b(false).
 */
package com.torvaren.app.client.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.torvaren.app.client.listener.OnDialogAnswer;
import com.torvaren.jto.R;

public class ConfirmDialog extends android.support.v4.app.i {

    public static ConfirmDialog newInstance(int id, String title, String message, Bundle data) {
        ConfirmDialog f = new ConfirmDialog();

        Bundle b = new Bundle();
        b.putInt("id", id);
        b.putString("title", title);
        b.putString("message", message);
        b.putBundle("data", data);
        f.g(b);

        return f;
    }

	@Override
    public Dialog c(Bundle savedInstanceState) {
        final int id = j().getInt("id");
        String title = j().getString("title");
        String message = j().getString("message");
        final Bundle data = j().getBundle("data");

        AlertDialog.Builder builder = new AlertDialog.Builder(m());
        builder.setTitle(title);
        builder.setMessage(message);

        // The labels are resolved through a(...) as strings, while the retry variant passes
        // resource ids straight to the builder.
        builder.setPositiveButton(a(R.string.dialog_yes_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ((OnDialogAnswer)m()).onPositiveAnswer(id, data);
            }
        });
        builder.setNegativeButton(a(R.string.dialog_no_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ((OnDialogAnswer)m()).onNegativeAnswer(id, data);
            }
        });

        return builder.create();
    }


}
