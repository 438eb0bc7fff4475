package com.torvaren.app.client.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.torvaren.app.client.application.RutaxiOnlineApplication;
import com.torvaren.app.client.model.CorpCardBalance;
import com.torvaren.app.client.model.Route;
import com.torvaren.app.client.order.data.CorpBalanceResult;
import com.torvaren.app.client.dialog.MessageDialog;
import com.torvaren.app.client.dialog.ProgressDialogFragment;
import com.torvaren.app.client.base.BaseActivity;
import com.torvaren.jto.R;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Shows corporate card limits for a login and password entered by the user. As in the order
 * screen, the request id survives recreation so the result is not lost.
 */
public class CorpBalanceActivity extends BaseActivity {

    // Для сохранения в Bundle
    private static final String GET_BALANCE_REQUEST_ID =
            "GET_BALANCE_REQUEST_ID";
    // Идентификация для тега фрагмента диалога ожидания
    private static final String PROGRESS_DIALOG_FRAGMENT =
            "progress_dialog";
    // Фрагмент диалога ожидания
    private ProgressDialogFragment progressDialog;
    // Идентификатор запроса лимитов
    private int balanceRequestId = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RutaxiOnlineApplication.getInstance().applyLocale(this);

        setContentView(R.layout.activity_corp_balance);

        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.title_activity_corp_balance);
        }
        // Ищем диалог ожидания
        progressDialog = (ProgressDialogFragment)
                getSupportFragmentManager()
                .findFragmentByTag(PROGRESS_DIALOG_FRAGMENT);

        // This restores the id before the check below, so a reply that finished while the activity
        // was destroyed is shown now.
        if (savedInstanceState != null) {
            // Восстанавливаем идентификатор запроса
            balanceRequestId = savedInstanceState
                    .getInt(GET_BALANCE_REQUEST_ID, 0);
        }

        // Если запрос уже завершился, показываем его результат
        if (balanceRequestId != 0) {
            // While the request is still pending its id is kept, and the result comes through
            // onRequestResult.
            if (!getServiceHelper()
                    .isPending(balanceRequestId)) {
                balanceRequestId = 0;
                showBalances();
            }
        }

        // Устанавливаем слушателей нажатий кнопок
        findViewById(R.id.button_request).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestBalance();
                    }
                });
        final EditText passwordEdit = (EditText) findViewById(R.id.editText_corp_password);
        
        passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Only the IME "Go" action submits the form, after hiding the keyboard. Other
                // actions return false so the default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
                    
                    requestBalance();
                    return true;
                }

                return false;
            }
        });

        if (savedInstanceState == null) {
            FlurryAgent.logEvent("Open_CorpBalanceActivity");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(GET_BALANCE_REQUEST_ID,
                balanceRequestId);
    }

    @Override
    public void onRequestResult(int requestId,
                                Intent request,
                                int status,
                                Bundle data) {
        // Еcли это запрос лимитов
        if (requestId == balanceRequestId) {
            // Сбрасываем, чтобы не перехватывать
            balanceRequestId = 0;
            showBalances();
        }
    }

    private void requestBalance() {
        // Получаем данные из сессии и из активного города
        RutaxiOnlineApplication
                .getInstance().getSession();
        final Route route = RutaxiOnlineApplication
                .getInstance().getSelectedCity();

        if (route == null) {
            return;
        }

        final String cityCode = route.getCode();

        if (TextUtils.isEmpty(cityCode)) {
            return;
        }

        // Получаем введённые логин и пароль
        final String login = ((EditText) findViewById(
                R.id.editText_corp_login))
                .getText().toString();
        final String password = ((EditText) findViewById(
                R.id.editText_corp_password))
                .getText().toString();
        // An empty login or password sends nothing and shows no message.
        if (TextUtils.isEmpty(login) || TextUtils.isEmpty(password)) {
            // Если что-то не задано - выходим
            return;
        }

        // Кодируем логин и пароль
        String encodedLogin = null;
        String encodedPassword = null;
        // Both credentials must encode as UTF-8, or the request is skipped; the URL builder
        // encodes them when it builds the request.
        try {
            encodedLogin = URLEncoder.encode(login, "utf-8");
            encodedPassword = URLEncoder.encode(password, "utf-8");
        } catch (Exception ex) {
            // Игнорируем
        }

        // Если не удалось - выходим
        if (TextUtils.isEmpty(encodedLogin)
                || TextUtils.isEmpty(encodedPassword)) {
            return;
        }

        // Начинаем запрос лимитов
        balanceRequestId = getServiceHelper()
                .queueCorpBalance(cityCode,
                        login,
                        password);

        // Включаем индикатор ожидания
        progressDialog = ProgressDialogFragment.newInstance(
                getString(R.string.progress_dialog_text_05));

        ProgressDialogFragment.showProgress(CorpBalanceActivity.this,
                progressDialog, PROGRESS_DIALOG_FRAGMENT);
    }

    /**
     * Reads the last balance result from the application. An ok result redraws the list,
     * replacing any earlier rows. A failed result shows its non-empty error text.
     * Otherwise, including when there is no result, a default message is shown.
     */
    private void showBalances() {
        // Убираем индикатор ожидания
        ProgressDialogFragment.dismissProgress(progressDialog);

        // Получаем результат запроса
        boolean noData = true; // Признак, что данных не обнаружено
        final CorpBalanceResult result = RutaxiOnlineApplication
                .getInstance().getCorpBalance();
        if (result != null) {
            if (result.ok) { // Если запрос прошёл
                final ArrayList<CorpCardBalance> corpCardBalances = result.items;
                final LinearLayout balancesLayout = (LinearLayout)
                        findViewById(R.id.layout_balances);
                balancesLayout.removeAllViews();
                // An active reply counts as data even when the list is empty or null, so the
                // default message is not shown then.
                noData = false;
                if (corpCardBalances != null) {
                    final LayoutInflater inflater = (LayoutInflater)CorpBalanceActivity
                            .this.getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);
                    int balanceIndex = 0;
                    for (final CorpCardBalance corpCardBalance : corpCardBalances) {
                        if (corpCardBalance != null) {
                            // Узел с данными о лимите
                            final LinearLayout layout = (LinearLayout) inflater
                                    .inflate(R.layout.row_corp_card_balance_item,
                                            null);

                            // Rows alternate between two background shades by position.
                            // balanceIndex also counts null entries, so a skipped null entry
                            // shifts the pattern.
                            layout.setBackgroundColor(Color.parseColor((balanceIndex%2)==0?"#eeeeee":"#dddddd"));

                            final TextView accountText = (TextView) layout
                                    .findViewById(R.id.text_account);
                            final TextView valueText = (TextView) layout
                                    .findViewById(R.id.text_value);
                            accountText.setText(corpCardBalance.getAccount());
                            valueText.setText(corpCardBalance.getValue());

                            balancesLayout.addView(layout);
                        }

                        balanceIndex++;
                    }
                }
            } else { // Если запрос не прошёл, выводим его отчёт об
                // ошибке
                final String error = result.error;
                if (!TextUtils.isEmpty(error)) {
                    noData = false;
                    MessageDialog.newInstance(
                            getString(R.string.message_dialog_title_01),
                            error)
                            .show(getSupportFragmentManager(), "message_dialog");
                }
            }
        }
        if (noData) {
            // Если данных о лимитах не получили, показываем дефолтное
            // сообщение
            MessageDialog.newInstance(
                    getString(R.string.message_dialog_title_01),
                    getString(R.string.message_dialog_text_06))
                    .show(getSupportFragmentManager(), "message_dialog");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
