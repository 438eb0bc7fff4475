/*
 * Screen that asks the server to send a password reminder for a phone login. onCreate fills the
 * login field and country-prefix spinner from the launching intent or the stored session. The
 * remind button queues a request through the service helper, keeps its id in pendingRequestId and
 * shows a progress dialog. The id is carried across recreation through the saved state. When the
 * request ends, either onRequestResult or the check at the end of onCreate clears the id, and
 * showRequestResult reads the outcome from the application's getSearchBundle() bundle.
 */
package com.torvaren.app.client.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.torvaren.app.client.base.BaseActivity;
import com.torvaren.app.client.application.RutaxiOnlineApplication;
import com.torvaren.app.client.model.PhoneNumber;
import com.torvaren.app.client.dialog.MessageDialog;
import com.torvaren.app.client.dialog.ProgressDialogFragment;
import com.torvaren.jto.R;

public class RemindPasswordActivity extends BaseActivity {
    /**
     * Zero means no request is pending; any other value is the id returned by queueRemindPassword.
     */
    private int pendingRequestId; // operation id
    private EditText loginEdit;
    private Spinner telPrefixSpinner;
    private ProgressDialogFragment progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RutaxiOnlineApplication.getInstance().applyLocale(this);
        setContentView(R.layout.activity_remind_password_jetax);
        final ActionBar ab = getActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle(R.string.title_activity_remind_password);
        }

        // Reattaches to a progress dialog that was shown before recreation, so showRequestResult
        // can still dismiss it; on a fresh start nothing is found and the field is null.
        progressDialog = (ProgressDialogFragment)getSupportFragmentManager().findFragmentByTag("progress_dialog");
        loginEdit = findViewById(R.id.edit_login);
        telPrefixSpinner = findViewById(R.id.spinner_TelPrefix);
        String[] items = getResources().getStringArray(R.array.tel_prefix);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
        telPrefixSpinner.setAdapter(adapter);
        // Prefilling runs only on first creation, so it does not overwrite the text and selection
        // the views restore after recreation.
        if (savedInstanceState == null) {
            // get data from the intent or, when it has no login, from the session and set editText values
            final Intent intent = getIntent();
            String login = null, telPrefix = null;
            if (intent != null) {
                login = intent.getStringExtra("login");
                telPrefix = intent.getStringExtra("tel_pref");
            }
            if (TextUtils.isEmpty(login)) {
                final PhoneNumber phoneNumber = RutaxiOnlineApplication.getInstance().getSession();
                if (phoneNumber != null) {
                    login = phoneNumber.getLogin();
                    telPrefix = phoneNumber.getCountryCode();
                    // A session without a country code falls back to the "420" prefix.
                    if (TextUtils.isEmpty(telPrefix))
                        telPrefix= "420";
                }
            }
            if (!TextUtils.isEmpty(login))
                loginEdit.setText(login);
            // Picks the spinner entry equal to telPrefix. If telPrefix is null or matches no
            // entry, position 0 stays selected; with entries "420","421" and telPrefix "421" the
            // loop stops at position 1.
            int position = 0;
            for(int i = 0; i < telPrefixSpinner.getAdapter().getCount(); i++) {
                if (!TextUtils.equals(telPrefix, (String) telPrefixSpinner.getAdapter().getItem(i)))
                    continue;
                position = i;
                break;
            }
            telPrefixSpinner.setSelection(position);
        }

        findViewById(R.id.button_remind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String telPrefix = (String) telPrefixSpinner.getSelectedItem();
                final String login = loginEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(login)) {
                    // Prefix and trimmed login are joined with no separator, so "420" and
                    // "123456789" are sent as "420123456789".
                    pendingRequestId = getServiceHelper().queueRemindPassword(null, telPrefix + login);
                    progressDialog = ProgressDialogFragment.newInstance(getString(R.string.progress_dialog_text_07));
                    ProgressDialogFragment.showProgress(RemindPasswordActivity.this, progressDialog, "progress_dialog");
                }
                else
                    MessageDialog.newInstance(getString(R.string.message_dialog_title_01), getString(R.string.message_dialog_text_04)).show(getSupportFragmentManager(), "error_dialog_fragment");
            }
        });

        // we have some pending request - result will be processed in onRequestResult()
        if (savedInstanceState != null) {
            // Restores the id so a request started before rotation is still matched in
            // onRequestResult(). The default 0 means no request is pending.
            pendingRequestId = savedInstanceState.getInt("REMIND_PASSWORD_REQUEST_ID", 0);
        }

        if (pendingRequestId != 0) {  // operation is not finished ?
            // request finished while the activity was gone - show its result
            if (!getServiceHelper().isPending(pendingRequestId)) {
                // The id is cleared before showing the result, so a later callback with the same
                // id no longer matches and the result is not shown twice.
                pendingRequestId = 0;
                showRequestResult();
            }
        }
    }

    @Override
    protected final void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        // Written under the same key that onCreate reads back.
        out.putInt("REMIND_PASSWORD_REQUEST_ID", pendingRequestId);
    }

    @Override
    public void onRequestResult(int requestId, Intent serviceIntent, int resultCode, Bundle resultData) {
        // Results of other requests are ignored; only the one this screen queued is handled.
        if (requestId == pendingRequestId) {
            // request finished
            pendingRequestId = 0;
            showRequestResult();
        }
    }

    private void showRequestResult() {
        ProgressDialogFragment.dismissProgress(progressDialog);
        final Bundle bundle = RutaxiOnlineApplication.getInstance().getSearchBundle();
        if (bundle != null) {
            // A missing "is_ok" counts as failure. The "error" string is shown either way: as a
            // short toast on success, or in a message dialog otherwise. If the bundle is null, the
            // progress dialog is dismissed and nothing else is shown.
            final boolean isOk = bundle.getBoolean("is_ok", false);
            final String err = bundle.getString("error");
            if (isOk)
                Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
            else {
                // show error message in a message box
                MessageDialog.newInstance(getString(R.string.message_dialog_title_01), err).show(getSupportFragmentManager(), "error_dialog_fragment");
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow closes the screen and returns true to mark the item as
        // handled.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
