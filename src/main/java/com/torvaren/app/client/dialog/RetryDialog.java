/*
 * Builds a two-button alert from the Bundle that newInstance packed (id, title, message, phone,
 * data). Both the retry and cancel buttons report back to m() as OnDialogAnswer, passing the same
 * id and data so the receiver can tell callers apart. A third button that places a phone call is
 * added only when the permission check allows it.
 */
package com.torvaren.app.client.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.torvaren.app.client.application.RutaxiOnlineApplication;
import com.torvaren.app.client.listener.OnDialogAnswer;
import com.torvaren.jto.R;

public class RetryDialog extends android.support.v4.app.i {

    /**
     * The id and data Bundle pass through unchanged to whichever OnDialogAnswer callback fires. The
     * phone string is used only by the call button.
     */
    public static RetryDialog newInstance(int id, String title, String message, String phone, Bundle data) {
        RetryDialog f = new RetryDialog();

        Bundle b = new Bundle();
        b.putInt("id", id);
        b.putString("title", title);
        b.putString("message", message);
        b.putString("phone", phone);
        b.putBundle("data", data);
        f.g(b);

        return f;
    }

    @Override
    public Dialog c(Bundle savedInstanceState) {
        final int id = j().getInt("id");
        String title = j().getString("title");
        String message = j().getString("message");
        final String phone = j().getString("phone");
        final Bundle data = j().getBundle("data");

        AlertDialog.Builder builder = new AlertDialog.Builder(m());
        builder.setTitle(title);
        builder.setMessage(message);
        b(false);

        // Retry and cancel call onPositiveAnswer and onNegativeAnswer respectively, each with the same
        // id and data.
        builder.setPositiveButton(R.string.dialog_retry_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ((OnDialogAnswer)m()).onPositiveAnswer(id, data);
            }
        });
        builder.setNegativeButton(R.string.dialog_cancel_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ((OnDialogAnswer)m()).onNegativeAnswer(id, data);
            }
        });

        // The call button appears on SDK levels below M without any check. From M on, it appears
        // only when the a_2.a check for CALL_PHONE returns 0.
        boolean permissionGranted =
                Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                android.support.v4.a.a_2.a(m(), "android.permission.CALL_PHONE") == 0;

        if (permissionGranted) {
            builder.setNeutralButton(a(R.string.dialog_call_button), new DialogInterface.OnClickListener() {
                @SuppressLint("MissingPermission")
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Two tracking calls run before the call starts; the second records the event
                    // name "phone_call".
                    com.appsflyer.i.c().a(m(), "call_order", null);

                    RutaxiOnlineApplication application = RutaxiOnlineApplication.getInstance();
                    application.trackEvent("phone_call");

                    // Dials the stored phone directly through ACTION_CALL with a tel: URI. The
                    // call is started with request code 3, which the result handler can match.
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + phone));
                    m().startActivityForResult(intent, 3);
                }
            });
        }

        return builder.create();
    }


}
