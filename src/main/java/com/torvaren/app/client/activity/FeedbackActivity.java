/*
 * Queues one rating request when Send is tapped and reports the outcome from the application's
 * order bundle. The request id is kept in the instance state and checked with the service helper
 * on recreation, so a result that came in while the activity was gone is still shown. Results that
 * arrive while the activity is running come through onRequestResult.
 */
package com.torvaren.app.client.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.torvaren.app.client.application.RutaxiOnlineApplication;
import com.torvaren.app.client.base.BaseActivity;
import com.torvaren.app.client.dialog.MessageDialog;
import com.torvaren.app.client.dialog.ProgressDialogFragment;
import com.torvaren.app.client.model.PhoneNumber;
import com.torvaren.app.client.model.Route;
import com.torvaren.jto.R;

/**
 * Sends a mark (1-5, 0 = none) and a comment about the order given as "order_id", or about the
 * service when there is none, and shows the server's answer.
 */
public class FeedbackActivity extends BaseActivity {
    /**
     * Id of the rating request awaiting its result; 0 means none.
     */
    private int pendingRequestId;
    private RatingBar ratingMark;
    private EditText commentEdit;
    private ProgressDialogFragment progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RutaxiOnlineApplication.getInstance().applyLocale(this);
        setContentView(R.layout.activity_feedback);
        final ActionBar ab = getActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle(R.string.menu_title_feedback);
        }

        progressDialog = (ProgressDialogFragment)getSupportFragmentManager().findFragmentByTag("progress_dialog");
        ratingMark = findViewById(R.id.rating_mark);
        commentEdit = findViewById(R.id.edit_comment);

        findViewById(R.id.button_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final PhoneNumber phone = RutaxiOnlineApplication.getInstance().getSession();
                final Route city = RutaxiOnlineApplication.getInstance().getSelectedCity();
                // Without a selected city nothing is sent and no progress dialog appears.
                if (city == null)
                    return;
                // The comment is trimmed, the order id is null when the extra is absent, and the
                // cast drops the fraction of the rating, so 3.5 stars is sent as 3.
                pendingRequestId = getServiceHelper().queueSetRating(city.getCode(), phone.getCountryCode(), phone.getLogin(), phone.getPassword(),
                        commentEdit.getText().toString().trim(), getIntent().getStringExtra("order_id"), (int) ratingMark.getRating());
                progressDialog = ProgressDialogFragment.newInstance(getString(R.string.progress_dialog_text_06));
                ProgressDialogFragment.showProgress(FeedbackActivity.this, progressDialog, "progress_dialog");
            }
        });

        if (savedInstanceState != null) {
            pendingRequestId = savedInstanceState.getInt("FEEDBACK_REQUEST_ID", 0);
        }
        // A request that finished while the activity was gone shows its result now.
        if (pendingRequestId != 0 && !getServiceHelper().isPending(pendingRequestId)) {
            pendingRequestId = 0;
            showRequestResult();
        }
    }

    @Override
    protected final void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        out.putInt("FEEDBACK_REQUEST_ID", pendingRequestId);
    }

    @Override
    public void onRequestResult(int requestId, Intent serviceIntent, int resultCode, Bundle resultData) {
        if (requestId == pendingRequestId) {
            pendingRequestId = 0;
            showRequestResult();
        }
    }

    private void showRequestResult() {
        ProgressDialogFragment.dismissProgress(progressDialog);
        // Both outcomes use the bundle's error string. On is_ok it is shown as a toast and the
        // screen closes; otherwise it appears in a dialog and the screen stays open. With no
        // bundle, only the progress dialog is dismissed.
        final Bundle bundle = RutaxiOnlineApplication.getInstance().getOrderBundle();
        if (bundle != null) {
            final String answer = bundle.getString("error");
            if (bundle.getBoolean("is_ok", false)) {
                Toast.makeText(this, answer, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                MessageDialog.newInstance(getString(R.string.message_dialog_title_01), answer).show(getSupportFragmentManager(), "error_dialog_fragment");
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
