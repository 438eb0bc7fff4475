/*
 * Builds a two-button alert from the Bundle that newInstance packed (id, title, message, phone,
 * data). Both the retry and cancel buttons report back to getActivity() as OnDialogAnswer, passing
 * the same id and data so the receiver can tell callers apart. A third button that places a phone call is
 * added only when the permission check allows it.
 */
package com.torvaren.app.client.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;

import com.appsflyer.AppsFlyerLib;
import com.torvaren.app.client.application.RutaxiOnlineApplication;
import com.torvaren.app.client.listener.OnDialogAnswer;
import com.torvaren.jto.R;

public class RetryDialog extends DialogFragment {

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
        f.setArguments(b);

        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final int id = getArguments().getInt("id");
        String title = getArguments().getString("title");
        String message = getArguments().getString("message");
        final String phone = getArguments().getString("phone");
        final Bundle data = getArguments().getBundle("data");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        setCancelable(false);

        // Retry and cancel call onPositiveAnswer and onNegativeAnswer respectively, each with the same
        // id and data.
        builder.setPositiveButton(R.string.dialog_retry_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ((OnDialogAnswer)getActivity()).onPositiveAnswer(id, data);
            }
        });
        builder.setNegativeButton(R.string.dialog_cancel_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ((OnDialogAnswer)getActivity()).onNegativeAnswer(id, data);
            }
        });

        // The call button appears on SDK levels below M without any check. From M on, it appears
        // only when CALL_PHONE is granted.
        boolean permissionGranted =
                Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                ContextCompat.checkSelfPermission(getActivity(), "android.permission.CALL_PHONE") == PackageManager.PERMISSION_GRANTED;

        if (permissionGranted) {
            builder.setNeutralButton(getString(R.string.dialog_call_button), new DialogInterface.OnClickListener() {
                @SuppressLint("MissingPermission")
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Two tracking calls run before the call starts; the second records the event
                    // name "phone_call".
                    AppsFlyerLib.getInstance().trackEvent(getActivity(), "call_order", null);

                    RutaxiOnlineApplication application = RutaxiOnlineApplication.getInstance();
                    application.trackEvent("phone_call");

                    // Dials the stored phone directly through ACTION_CALL with a tel: URI. The
                    // call is started with request code 3, which the result handler can match.
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + phone));
                    getActivity().startActivityForResult(intent, 3);
                }
            });
        }

        return builder.create();
    }


}
