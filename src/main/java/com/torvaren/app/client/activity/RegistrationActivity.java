/*
 * Gets a password for a phone number by SMS or by voice call, then verifies the number and
 * password and stores them as the session. Each button builds the number from the selected prefix
 * and the trimmed login, queues a request through the service helper, keeps the request id in its
 * own field and shows a progress dialog. onRequestResult matches the id, clears it and calls the
 * matching handler. Each handler dismisses the progress dialog and reads "is_ok" and "error" from
 * a bundle held by the application. The three ids are saved across recreation, and onCreate
 * handles any that finished in the meantime.
 */
package com.torvaren.app.client.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.torvaren.app.client.application.RutaxiOnlineApplication;
import com.torvaren.app.client.base.BaseActivity;
import com.torvaren.app.client.model.PhoneNumber;
import com.torvaren.app.client.dialog.MessageDialog;
import com.torvaren.app.client.dialog.ProgressDialogFragment;
import com.torvaren.jto.R;

public class RegistrationActivity extends BaseActivity {
    /**
     * Found again by tag in onCreate so a recreated activity can still dismiss a dialog shown
     * before recreation; it is replaced on each button press.
     */
    private ProgressDialogFragment progressDialog;

    /**
     * The three ids follow the same rule: each is 0 when nothing is awaited and is cleared before
     * its handler runs.
     */
    private int remindRequestId;
    private int listenRequestId;
    private int testRequestId;

    private EditText loginField;
    private EditText passwordField;

    private Spinner telPrefixSpinner;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RutaxiOnlineApplication.getInstance().applyLocale(this);

        setContentView(R.layout.activity_registration_jetax);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.title_activity_registration);
        }

        progressDialog = (ProgressDialogFragment)getSupportFragmentManager().findFragmentByTag("progress_dialog");

        loginField = (EditText)findViewById(R.id.edit_login);
        passwordField = (EditText)findViewById(R.id.edit_password);
        telPrefixSpinner = (Spinner)findViewById(R.id.spinner_TelPrefix);

        Button passwordButton = (Button)findViewById(R.id.button_get_password);
        Button listenButton = (Button)findViewById(R.id.button_listen_password);
        Button activeteButton = (Button)findViewById(R.id.button_activation);

        String[] tel_prefix = getResources().getStringArray(R.array.tel_prefix);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, tel_prefix);

        telPrefixSpinner.setAdapter(adapter);

        // Prefill happens only on a fresh start. Intent extras come first, then session values,
        // and the prefix falls back to "420" when the session has no country code. With no extra
        // and no session, telpref stays null and index 0 is selected.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            String login = null, telpref = null;
            if (intent != null) {
                login = intent.getStringExtra("login");
                telpref = intent.getStringExtra("tel_pref");
            }
            PhoneNumber session = RutaxiOnlineApplication.getInstance().getSession();
            if (TextUtils.isEmpty(login) && session != null) {
                login = session.getLogin();
            }
            if (TextUtils.isEmpty(telpref) && session != null) {
                String defaultPrefix = "420";
                telpref = session.getCountryCode();
                if (TextUtils.isEmpty(telpref)) {
                    telpref = defaultPrefix;
                }
            }
            if (!TextUtils.isEmpty(login)) {
                loginField.setText(login);
            }
            // Example: telpref "420" selects the first adapter entry equal to "420". No match
            // leaves the first entry selected.
            int telprefIndex = 0;
            for (int i = 0; i < telPrefixSpinner.getAdapter().getCount(); i++) {
                String countryCode = (String)telPrefixSpinner.getAdapter().getItem(i);
                if (TextUtils.equals(telpref, countryCode)) {
                    telprefIndex = i;
                    break;
                }
            }
            telPrefixSpinner.setSelection(telprefIndex);
        }

        passwordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String telpref = (String)telPrefixSpinner.getSelectedItem();
                String login = loginField.getText().toString().trim();
                if (!TextUtils.isEmpty(login)) {
                    // Example: prefix "420" and login "123" send "420123". An empty login shows an
                    // error dialog and queues nothing.
                    remindRequestId = getServiceHelper().queueRemindPassword(null, telpref + login);
                    progressDialog = ProgressDialogFragment.newInstance(getString(R.string.progress_dialog_text_07));
                    ProgressDialogFragment.showProgress(RegistrationActivity.this, progressDialog, "progress_dialog");
                    FlurryAgent.logEvent("Send_PasswordRequestBySms");
                } else {
                    MessageDialog message = MessageDialog.newInstance(
                            getString(R.string.message_dialog_title_01),
                            getString(R.string.message_dialog_text_04));
                    message.show(getSupportFragmentManager(), "error_dialog_fragment");
                }
            }
        });

        listenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String telpref = (String) telPrefixSpinner.getSelectedItem();
                String login = loginField.getText().toString().trim();
                if (!TextUtils.isEmpty(login)) {
                    // Same number format as the SMS request, but this queues the voice-call
                    // request and keeps its own id.
                    listenRequestId = getServiceHelper().queueListenPassword(null, telpref + login);
                    progressDialog = ProgressDialogFragment.newInstance(getString(R.string.progress_dialog_text_07));
                    ProgressDialogFragment.showProgress(RegistrationActivity.this, progressDialog, "progress_dialog");
                    FlurryAgent.logEvent("Send_PasswordRequestByCall");
                } else {
                    MessageDialog message = MessageDialog.newInstance(
                            getString(R.string.message_dialog_title_01),
                            getString(R.string.message_dialog_text_04));
                    message.show(getSupportFragmentManager(), "error_dialog_fragment");
                }
            }
        });

        activeteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String telpref = (String)telPrefixSpinner.getSelectedItem();
                String login = loginField.getText().toString().trim();
                String password = passwordField.getText().toString().trim();
                // Both login and password must be non-empty after trimming; otherwise an error
                // dialog with a different text from the other two buttons is shown.
                if (!TextUtils.isEmpty(login) && !TextUtils.isEmpty(password)) {
                    // The password is tested against the same prefix-plus-login number, and the
                    // progress dialog uses its own text.
                    testRequestId = getServiceHelper().queueTestPassword("https://registration.example/", telpref + login, password);
                    progressDialog = ProgressDialogFragment.newInstance(getString(R.string.progress_dialog_text_08));
                    ProgressDialogFragment.showProgress(RegistrationActivity.this, progressDialog, "progress_dialog");
                    FlurryAgent.logEvent("Send_RegistrationTestPassword");
                } else {
                    MessageDialog message = MessageDialog.newInstance(
                            getString(R.string.message_dialog_title_01),
                            getString(R.string.message_dialog_text_01));
                    message.show(getSupportFragmentManager(), "error_dialog_fragment");
                }
            }
        });

        // The ids are restored only after the views are wired, so a handler run below can already
        // read the restored fields and the spinner.
        if (savedInstanceState != null) {
            remindRequestId = savedInstanceState.getInt("REMIND_PASSWORD_REQUEST_ID", 0);
            listenRequestId = savedInstanceState.getInt("LISTEN_PASSWORD_REQUEST_ID", 0);
            testRequestId = savedInstanceState.getInt("TEST_PASSWORD_REQUEST_ID", 0);
        }
        // Each id is checked on its own: a finished request is cleared and handled at once, while
        // a still-pending one waits for onRequestResult. Several can be handled during one
        // onCreate.
        if (remindRequestId!= 0 && !getServiceHelper().isPending(remindRequestId)) {
            remindRequestId = 0;
            handleRemindResult();
        }
        if (listenRequestId != 0 && !getServiceHelper().isPending(listenRequestId)) {
            listenRequestId = 0;
            handleListenResult();
        }
        if (testRequestId != 0 && !getServiceHelper().isPending(testRequestId)) {
            testRequestId = 0;
            handleTestResult();
        }

        if (savedInstanceState == null) {
            FlurryAgent.logEvent("Open_RegistrationActivity");
        }
    }

    @Override
    protected final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("REMIND_PASSWORD_REQUEST_ID", remindRequestId);
        outState.putInt("LISTEN_PASSWORD_REQUEST_ID", listenRequestId);
        outState.putInt("TEST_PASSWORD_REQUEST_ID", testRequestId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestResult(int requestId, Intent requestIntent, int resultCode, Bundle resultData) {
        // The fields are checked in the order remind, listen, test; the first one equal to the id
        // is cleared and handled.
        if (requestId == remindRequestId) {
            remindRequestId = 0;
            handleRemindResult();
        } else if (requestId == listenRequestId) {
            listenRequestId = 0;
            handleListenResult();
        } else if (requestId == testRequestId ) {
            testRequestId = 0;
            handleTestResult();
        }
    }

    /**
     * The outcome is read from the application's search bundle; a null bundle only dismisses the
     * progress dialog. The "error" text is shown both as the success toast and as the failure
     * dialog body.
     */
    private void handleRemindResult() {
        ProgressDialogFragment.dismissProgress(progressDialog);
        Bundle bundle = RutaxiOnlineApplication.getInstance().getSearchBundle();
        if (bundle != null) {
            boolean isOk = bundle.getBoolean("is_ok", false);
            String error = bundle.getString("error");
            if (isOk) {
                FlurryAgent.logEvent("Result_PasswordRequestBySms_Ok");
                Toast.makeText(this, error, Toast.LENGTH_LONG).show();
            } else {
                FlurryAgent.logEvent("Result_PasswordRequestBySms_Fail");
                MessageDialog message = MessageDialog.newInstance(
                        getString(R.string.message_dialog_title_01), error);
                message.show(getSupportFragmentManager(), "error_dialog_fragment");
            }
        }
    }
    /**
     * Same flow as the SMS result, but the outcome comes from the application's quote bundle and
     * the failure dialog uses the tag "message_dialog".
     */
    private void handleListenResult() {
        ProgressDialogFragment.dismissProgress(progressDialog);
        Bundle bundle = RutaxiOnlineApplication.getInstance().getQuoteBundle();
        if (bundle != null) {
            boolean isOk = bundle.getBoolean("is_ok", false);
            String error = bundle.getString("error");
            if (isOk) {
                FlurryAgent.logEvent("Result_PasswordRequestByCall_Ok");
                Toast.makeText(this, error, Toast.LENGTH_LONG).show();
            } else {
                FlurryAgent.logEvent("Result_PasswordRequestBySms_Fail");
                MessageDialog message = MessageDialog.newInstance(
                        getString(R.string.message_dialog_title_01), error);
                message.show(getSupportFragmentManager(), "message_dialog");
            }
        }
    }

    /**
     * The outcome is read from the booking bundle. On success, login and password are read again
     * from the fields rather than taken from the request. If either is empty by then, nothing is
     * saved and the activity stays open.
     */
    private void handleTestResult() {
        ProgressDialogFragment.dismissProgress(progressDialog);
        Bundle bundle = RutaxiOnlineApplication.getInstance().getBookingBundle();
        if (bundle != null) {
            boolean isOk = bundle.getBoolean("is_ok", false);
            String error = bundle.getString("error");
            if (isOk) {
                String telpref = (String) telPrefixSpinner.getSelectedItem();
                String login = loginField.getText().toString().trim();
                String password = passwordField.getText().toString().trim();
                FlurryAgent.logEvent("Result_RegistrationTestPassword_Ok");
                if (!TextUtils.isEmpty(login) && !TextUtils.isEmpty(password)) {
                    Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
                    // The session is stored before RESULT_OK and finish, so the caller already has
                    // it when the result arrives.
                    RutaxiOnlineApplication.getInstance().saveSession(telpref, login, password);

                    setResult(RESULT_OK, new Intent());
                    finish();
                }
            } else {
                FlurryAgent.logEvent("Result_RegistrationTestPassword_Fail");
                MessageDialog message = MessageDialog.newInstance(
                        getString(R.string.message_dialog_title_01), error);
                message.show(getSupportFragmentManager(), "message_dialog");
            }
        }
    }
}
