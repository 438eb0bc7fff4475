/*
 * Signs the user in by checking a phone number and password with the server. On success it saves
 * them as the session and finishes with RESULT_OK. The auth button queues a test-password request
 * through the shared service helper and shows a progress dialog. The answer is read from the
 * application's booking bundle when onRequestResult matches requestId, or at once on recreation if
 * the request has already finished. Registration is started for a result and also ends this screen
 * on success; the password reminder is started without one.
 */
package com.torvaren.app.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.flurry.android.FlurryAgent;
import com.torvaren.app.client.application.RutaxiOnlineApplication;
import com.torvaren.app.client.model.PhoneNumber;
import com.torvaren.app.client.dialog.MessageDialog;
import com.torvaren.app.client.dialog.ProgressDialogFragment;
import com.torvaren.app.client.base.BaseActivity;
import com.torvaren.jto.R;

public class AuthActivity extends BaseActivity 
{
    /**
     * Zero means no check is in flight.
     */
    private int requestId = 0; // id of requested test password operation
    private ProgressDialogFragment progressDialog;

    private EditText phoneField;
    private EditText passwordField;
    private Button authButton;
    private Spinner prefixSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        RutaxiOnlineApplication.getInstance().applyLocale(this);
        setContentView(R.layout.activity_auth_jetax);

        Intent intent = getIntent();
        if(intent != null)
        {
            intent.getExtras();
        }

        // A progress dialog restored by the framework is picked up so the result can dismiss it.
        progressDialog = (ProgressDialogFragment) getSupportFragmentManager().findFragmentByTag("progress_dialog");

        authButton = (Button) findViewById(R.id.button_auth);
        phoneField = (EditText) findViewById(R.id.edit_phone);
        passwordField = (EditText) findViewById(R.id.edit_password);
        prefixSpinner = (Spinner) findViewById(R.id.spinner_TelPrefix);
        
        // The prefix choices come from a string array resource; later code compares these strings
        // and prepends the selected one to the number.
        String[] telPrefixes = getResources().getStringArray(R.array.tel_prefix);
        ArrayAdapter<String> adapterTelPrefix = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, telPrefixes);
        prefixSpinner.setAdapter(adapterTelPrefix);
        
        // Fields are prefilled from the stored session only on first creation, and only when a
        // session exists.
        if(savedInstanceState == null)
        {
            PhoneNumber session = RutaxiOnlineApplication.getInstance().getSession();
            if(session != null)
            {
                String login = session.getLogin();
                if(!TextUtils.isEmpty(login))
                {
                    phoneField.setText(login);
                }

                String password = session.getPassword();
                if(!TextUtils.isEmpty(password))
                {
                    passwordField.setText(password);
                }
                
                String countryCode = session.getCountryCode();
                if(TextUtils.isEmpty(countryCode))
                {
                	// With no saved prefix, 420 is searched for instead.
                	countryCode = "420"; // default prefix
                }
                // Select the saved prefix, or the first one if it is not in the list
                int selection = 0;
                // Example: with items ["420", "421"] and saved prefix "421", selection becomes 1;
                // a prefix not in the list leaves selection at 0.
                for(int i = 0; i < prefixSpinner.getAdapter().getCount(); i++)
                {
                	if(countryCode.equals((String)prefixSpinner.getAdapter().getItem(i)))
                	{
                		selection = i;
                		break;
                	}
                }
                prefixSpinner.setSelection(selection);
            }
        }
        
        authButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	// Prefix and trimmed number are sent as one login with no separator, so "420" and
            	// "123456789" become "420123456789".
            	String countryCode = (String)prefixSpinner.getSelectedItem();
                String login = phoneField.getEditableText().toString().trim();
                String password = passwordField.getEditableText().toString().trim();
                
                // Both values are trimmed first, so input made only of spaces counts as empty and
                // shows the error dialog instead of queuing.
                if(TextUtils.isEmpty(login) || TextUtils.isEmpty(password))
                {
                    MessageDialog.newInstance(getString(R.string.message_dialog_title_01), getString(R.string.message_dialog_text_01)).show(getSupportFragmentManager(), "error_dialog_fragment");
                }
                else
                {
		   			// Отправить запрос проверки верности логина/пароля на сервер
                    requestId = getServiceHelper().queueTestPassword("https://auth.service.example/", countryCode + login, password);
                    showProgress();
                    FlurryAgent.logEvent("Send_AuthTestPassword");
                }
            }
        });

        View registrationTextView = findViewById(R.id.text_registration);
        registrationTextView.setOnClickListener(new View.OnClickListener()
        {
        	@Override
		   	public void onClick(View v)
		   	{
            	String countryCode = (String)prefixSpinner.getSelectedItem();
                String login = phoneField.getEditableText().toString().trim();
                Intent intent = new Intent(AuthActivity.this, RegistrationActivity.class);
                intent.putExtra("login", login);
                intent.putExtra("tel_pref", countryCode);
                // Request code 0 is what onActivityResult checks to finish this screen after a
                // successful registration.
                startActivityForResult(intent, 0);
		   	}
        });

        // Same extras as registration; the result is not used.
        findViewById(R.id.text_remind_password).setOnClickListener(new View.OnClickListener()
        {
        	@Override
		   	public void onClick(View v)
		   	{
                Intent intent = new Intent(AuthActivity.this, RemindPasswordActivity.class);
                intent.putExtra("login", phoneField.getEditableText().toString().trim());
                intent.putExtra("tel_pref", (String)prefixSpinner.getSelectedItem());
                startActivity(intent);
		   	}
        });

        // Restores the id of a check queued before recreation. If that check is no longer pending,
        // its result came in while no activity was listening, so it is handled right away.
        if(savedInstanceState != null)
        {
            requestId = savedInstanceState.getInt("TEST_PASSWORD_REQUEST_ID", 0);
        }

        if(requestId != 0 && !getServiceHelper().isPending(requestId))
        {
            requestId = 0;
            handleAuthResult();
        }
        
        if(savedInstanceState == null)
        {
            FlurryAgent.logEvent("Open_AuthActivity");
        }
   }
   
    @Override
    protected final void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putInt("TEST_PASSWORD_REQUEST_ID", requestId);
    }

	// Обработка результата выполнения RegistrationActivity
   	@Override
   	public void onActivityResult(int requestCode, int resultCode, Intent data) 
   	{
   	   super.onActivityResult(requestCode, resultCode, data);

	   // A successful registration ends sign-in too, passing RESULT_OK on to this activity's own
	   // caller.
	   if(requestCode == 0 && resultCode == Activity.RESULT_OK)
	   {
		   // Завершить работу с AuthActivity
		   setResult(Activity.RESULT_OK, new Intent());
           finish();
       }
   }
   
    @Override
    public void onRequestResult(int id, Intent requestData, int resultCode, Bundle responseData)
    {
        // Results for other ids are ignored; clearing requestId first means a repeated result with
        // the same id is ignored as well.
        if(id == requestId)
        {
            requestId = 0;
            handleAuthResult(); // Обработать результаты проверки логина/пароля
        }
    }

	// Обработать результаты проверки логина/пароля
    private void handleAuthResult()
    {
        // The dialog is hidden before the result is inspected, so it goes away even when the
        // bundle is missing.
        hideProgress();

        // The outcome comes from a bundle held by the application, not from responseData; with no
        // bundle nothing more happens.
        Bundle bookingResult = RutaxiOnlineApplication.getInstance().getBookingBundle();
        if(bookingResult != null)
        {
            boolean isOk = bookingResult.getBoolean("is_ok", false);
            String errorString = bookingResult.getString("error");

            if(isOk)
            {
            	// Получить код страны (добавочный код телефона)
            	String countryCode = (String)prefixSpinner.getSelectedItem();
                // The session is built from the field values at the moment the result is handled,
                // with the spinner's current prefix stored separately as the country code.
                String name = phoneField.getText().toString().trim(); // Логин
                String number = passwordField.getText().toString().trim(); // Пароль
                
                FlurryAgent.logEvent("Result_AuthTestPassword_Ok");
                
                // If either field is empty by now, nothing is saved and the screen stays open with
                // no message.
                if(!TextUtils.isEmpty(name) && !TextUtils.isEmpty(number))
                {
                    RutaxiOnlineApplication.getInstance().saveSession(countryCode, name, number);

		    	    // Ответ 'Логин/Пароль совпали'
		    	    setResult(Activity.RESULT_OK, new Intent());
                    finish();
                }
            }
            else
            {
                // The dialog text is the bundle's error entry as the server check left it.
                FlurryAgent.logEvent("Result_AuthTestPassword_Fail");
		   	    // Ответ 'Ошибка. Некорректный логин или пароль'
		   	    MessageDialog.newInstance(getString(R.string.message_dialog_title_01), errorString).show(getSupportFragmentManager(), "message_dialog");
            }
        }
    }
    
    private void showProgress()
    {
        // One fragment instance is created lazily and reused for later checks, since hideProgress
        // does not clear the field.
        if(progressDialog == null)
        {
            progressDialog = ProgressDialogFragment.newInstance(getString(R.string.progress_dialog_text_02));
        }

        // Shown under the tag that onCreate looks up, so a recreated activity can find and dismiss
        // it.
        progressDialog.show(getSupportFragmentManager(), "progress_dialog");
   }

    private void hideProgress()
    {
        if(this.progressDialog != null)
        {
        	progressDialog.dismiss();
        }
   }

    /**
     * Enables the auth button only while both fields are non-empty. Unlike the click handler it
     * does not trim, so a field holding only spaces still enables the button.
     */
    TextWatcher textWatcher = new TextWatcher()
    {
       @Override
       public void beforeTextChanged(CharSequence s, int start, int count, int after)
       {
       }       
       @Override
       public void onTextChanged(CharSequence s, int start, int before, int count)
       {
           String login = phoneField.getEditableText().toString();
           String password = passwordField.getEditableText().toString();
           // Если Логин и Пароль ПОКА не пустые строки
           if(!TextUtils.isEmpty(login) && !TextUtils.isEmpty(password))
           {
		  	  // Включить кнопку, нажатие на которую запустит проверку Логина/Пароля
              authButton.setEnabled(true);
           }
           else
           {
		  	  // Отключить кнопку
              authButton.setEnabled(false);
           }
       }
       @Override
       public void afterTextChanged(Editable s)
       {
       }
    };
}
