/*
 * Shows a read-only summary of the current order held by the application (time, stops, payment
 * type, tariff, extra options and price), lets the user edit the phone and comment, and submits
 * the order. Submitting queues a request through the service helper and keeps the returned id. The
 * reply arrives through onRequestResult; after recreation, onCreate instead checks isPending. Both
 * paths end in handleOrderResult, which reads the stored put-order result and either returns
 * RESULT_OK to the caller or shows an error dialog. The request id survives recreation through the
 * saved bundle, and 0 means no request is tracked.
 */
package com.torvaren.app.client.activity;

import android.Manifest;
import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.flurry.android.FlurryAgent;
import com.torvaren.app.client.analytics.Analytics;
import com.torvaren.app.client.application.AppBrandHolder;
import com.torvaren.app.client.application.AppConfig;
import com.torvaren.app.client.application.RutaxiOnlineApplication;
import com.torvaren.app.client.model.Address;
import com.torvaren.app.client.model.Contact;
import com.torvaren.app.client.model.OrderState;
import com.torvaren.app.client.model.PhoneNumber;
import com.torvaren.app.client.model.Route;
import com.torvaren.app.client.model.RouteOptions;
import com.torvaren.app.client.model.Tariff;
import com.torvaren.app.client.model.TimeSetting;
import com.torvaren.app.client.dialog.MessageDialog;
import com.torvaren.app.client.dialog.ProgressDialogFragment;
import com.torvaren.app.client.base.BaseActivity;
import com.torvaren.jto.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All order data lives in the application's shared order object from getRouteState. The activity
 * keeps only the request id and the progress dialog reference, so recreation depends on the saved
 * bundle and on the fragment manager's tag lookup.
 */
public class ConfirmOrderActivity extends BaseActivity {

    /**
     * The same tag is used to show the dialog and to look it up in onCreate. This lets a recreated
     * activity find a dialog that is still on screen and dismiss it when the result comes.
     */
    private static final String PROGRESS_DIALOG_FRAGMENT = "progress_dialog";

    /**
     * Bundle key that carries putOrderRequestId across recreation; it is written in
     * onSaveInstanceState and read back in onCreate.
     */
    private static final String PUT_ORDER_REQUEST_ID = "PUT_ORDER_REQUEST_ID";

    /**
     * Request code passed to the contact picker and checked in onActivityResult; the permission
     * request uses the separate literal 1.
     */
    private static final int FETCH_CONTACT_REQUEST_CODE = 1;

    /**
     * Id of the queued put-order request, or 0 when none is tracked. It is reset to 0 before the
     * result is handled, so a second delivery of the same id is ignored.
     */
    private int putOrderRequestId;

    /**
     * Either found by tag in onCreate or created on submit. It may be null when no dialog was
     * shown and is passed to dismissProgress as it is.
     */
    private ProgressDialogFragment progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The locale is applied before setContentView, so the inflated layout and every getString
        // below use it.
        RutaxiOnlineApplication.getInstance().applyLocale(this);

        setContentView(R.layout.activity_confirm_order);

        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.title_activity_confirm_order);
        }

        // Ищем фрагмент диалога ожидания, если он уже начал показываться
        progressDialog = (ProgressDialogFragment)getSupportFragmentManager()
                .findFragmentByTag(PROGRESS_DIALOG_FRAGMENT);

        // The order comes from the application, not from the intent; the phone and comment below
        // are both shown from this shared object and written back into it.
        final OrderState route = RutaxiOnlineApplication
                .getInstance().getRouteState();

        // Время поездки
        TimeSetting timeSetting = route.getTimeSetting();

        View timePanel = findViewById(R.id.panel_when);
        // A null setting and an enabled setting both hide the panel. Only a setting whose
        // isEnabled is false shows it, with "---" when it holds no date.
        if (timeSetting != null) {
            if (timeSetting.isEnabled()) {
                timePanel.setVisibility(View.GONE);
            } else {
                timePanel.setVisibility(View.VISIBLE);

                Date date = timeSetting.getTime();
                TextView timeText = (TextView)findViewById(R.id.text_when_time);
                if (date != null) {
                    java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(this);
                    java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(this);
                    // The date and time formats follow the device's settings, and the two parts
                    // are joined with " в ".
                    timeText.setText(dateFormat.format(timeSetting.getTime())
                            + " в " + timeFormat.format(timeSetting.getTime()));
                } else {
                    timeText.setText("---");
                }
            }
        } else {
            timePanel.setVisibility(View.GONE);
        }

        // Точки маршрута
        LinearLayout routePanel = (LinearLayout)
                findViewById(R.id.panel_route);
        ArrayList<Address> steps = route.getStops();
        OrderState.OrderMode routeType = route.getMode();
        // A negative end index leaves selectedStep null; any other index is looked up with getStep
        // on the selected city, which also supplies the tariff name further down.
        int selectedStepIndex = route.getEndIndex();
        RouteOptions selectedStep = null;
        if (selectedStepIndex >= 0) {
            selectedStep = RutaxiOnlineApplication
                    .getInstance().getSelectedCity()
                    .getStep(selectedStepIndex);
        }
        if (steps != null && !steps.isEmpty()) {
            routePanel.setVisibility(View.VISIBLE);
            int stepIndex = 0;
            // stepIndex advances for every stop, including stops dropped below, so a stop's color
            // depends on its position in the full list.
            for (Address stop : steps) {
                // Вне режима маршрута показывается только первая точка
                if (!(routeType == OrderState.OrderMode.Route
                        || ((routeType != OrderState.OrderMode.Route
                        || (selectedStep != null && selectedStep.isBus()))
                        && stepIndex == 0))) {
                    stop = null;
                }
                if (stop != null) {
                    View stopView = getLayoutInflater()
                            .inflate(R.layout.element_check_route_detail, null);
                    // Адрес точки маршрута
                    TextView stopText = (TextView)
                            stopView.findViewById(R.id.text_point);
                    String stopDescription = stop.describe(this,
                            false);
                    stopText.setText(stopDescription);
                    routePanel.addView(stopView);

                    View colorPanel = stopView.findViewById(R.id.panel_color);

                    // The colors cycle with period three. Index 0 gives (0+3)%3 == 0 and takes the
                    // third color; index 1 gives (1+2)%3 == 0 and takes the second; index 2 gives
                    // (2+1)%3 == 0 and takes the first; index 3 starts over.
                    if ((stepIndex + 1) % 3==0) {
                        colorPanel.setBackgroundColor(Color.parseColor("#0095D4"));
                    } else if ((stepIndex + 2) % 3==0) {
                        colorPanel.setBackgroundColor(Color.parseColor("#FFC000"));
                    } else if ((stepIndex + 3) % 3==0) {
                        colorPanel.setBackgroundColor(Color.parseColor("#9A5AE7"));
                    }
                }
                stepIndex++;
            }
        } else {
            routePanel.setVisibility(View.GONE);
        }

        // Расчет (наличный, безналичный)
        TextView payTypeText = (TextView) findViewById(R.id.text_pay_type);
        // Each of the four named payment types maps to its own string; any other value, including
        // null, gets pay_03.
        if (route.getPaymentType() == OrderState.PaymentType.Cash) {
            payTypeText.setText(getString(R.string.activity_confirm_order_pay_01));
        }
        else if (route.getPaymentType() == OrderState.PaymentType.CreditCard) {
            payTypeText.setText(getString(R.string.activity_confirm_order_pay_04));
        } else if (route.getPaymentType() == OrderState.PaymentType.CorpCard) {
            payTypeText.setText(getString(R.string.activity_confirm_order_pay_02));
        } else if (route.getPaymentType() == OrderState.PaymentType.Terminal) {
            payTypeText.setText(getString(R.string.activity_confirm_order_pay_05));
        } else {
            payTypeText.setText(getString(R.string.activity_confirm_order_pay_03));
        }

        // Тариф
        TextView tariffText = (TextView) findViewById(R.id.text_tariff);
        // selectedStep is null when the selected step index is negative; the tariff is then left
        // empty.
        if (selectedStep != null) {
            tariffText.setText(selectedStep.getName());
        }

        // Дополнительные пожелания
        View optionsPanel = findViewById(R.id.panel_preferences);
        // Each flag below adds one row, inflated from the same layout, to the options panel. The
        // panel is hidden only when every flag is false. priceZone does not take part in that test
        // and only changes the fixed-price row's text.
        boolean doListenDestination = route.isPending();
        boolean doAutoRotateMap = route.isInRoute();
        boolean isRouteIgnored = route.isByRoute();
        int routeSelection = route.findFirstSelected();
        boolean isRouteSelected = routeSelection >= 0;
        boolean isResponsibleMode = route.isReady();
        boolean isConfirmationMode = route.isConfirmed();
        boolean isFixedPriceMode = route.isPriceLocked();
        int priceZone = route.getZone();
        boolean isOfflineMode = route.isOffline();
        if (!doListenDestination && !doAutoRotateMap && !isRouteIgnored
                && !isRouteSelected && !isResponsibleMode
                && !isConfirmationMode && !isFixedPriceMode
                && !isOfflineMode) {
            optionsPanel.setVisibility(View.GONE);
        } else {
            optionsPanel.setVisibility(View.VISIBLE);

            LinearLayout optionsPanelLayout = (LinearLayout)
                    findViewById(R.id.panel_preferences_detail);

            if (doListenDestination) {
                View view = getLayoutInflater()
                        .inflate(R.layout.element_check_options_detail, null);
                TextView optionText = (TextView)
                        view.findViewById(R.id.text);
                optionText.setText(getString(R.string.activity_confirm_order_options_01));
                optionsPanelLayout.addView(view);
            }

            if (doAutoRotateMap) {
                View view = getLayoutInflater()
                        .inflate(R.layout.element_check_options_detail, null);
                TextView optionText = (TextView)
                        view.findViewById(R.id.text);
                optionText.setText(getString(R.string.activity_confirm_order_options_02));
                optionsPanelLayout.addView(view);
            }

            if (isRouteIgnored) {
                View view = getLayoutInflater()
                        .inflate(R.layout.element_check_options_detail, null);
                TextView optionText = (TextView)
                        view.findViewById(R.id.text);
                optionText.setText(
                        getString(R.string.activity_confirm_order_options_03));
                optionsPanelLayout.addView(view);
            }

            if (isRouteSelected) {
                View view = getLayoutInflater()
                        .inflate(R.layout.element_check_options_detail, null);
                TextView optionText = (TextView)
                        view.findViewById(R.id.text);
                // isRouteSelected guarantees the index is at least 0. Indexes 0 to 3 pick strings
                // 04_01 to 04_04, and any larger index falls back to 04_00.
                optionText.setText((routeSelection == 0) ? getString(R.string.activity_confirm_order_options_04_01) :
                        (routeSelection == 1) ? getString(R.string.activity_confirm_order_options_04_02) :
                                (routeSelection == 2) ? getString(R.string.activity_confirm_order_options_04_03) :
                                        (routeSelection == 3) ? getString(R.string.activity_confirm_order_options_04_04) : getString(R.string.activity_confirm_order_options_04_00));
                optionsPanelLayout.addView(view);
            }

            if (isResponsibleMode) {
                View view = getLayoutInflater()
                        .inflate(R.layout.element_check_options_detail, null);
                TextView optionText = (TextView)
                        view.findViewById(R.id.text);
                optionText.setText(
                        getString(R.string.activity_confirm_order_options_05));
                optionsPanelLayout.addView(view);
            }

            if (isConfirmationMode) {
                View view = getLayoutInflater()
                        .inflate(R.layout.element_check_options_detail, null);
                TextView optionText = (TextView)
                        view.findViewById(R.id.text);
                optionText.setText(
                        getString(R.string.activity_confirm_order_options_06));
                optionsPanelLayout.addView(view);
            }

            if (isFixedPriceMode) {
                View view = getLayoutInflater()
                        .inflate(R.layout.element_check_options_detail, null);
                TextView optionText = (TextView)
                        view.findViewById(R.id.text);
                // The zone is appended only when it is positive: zone 2 adds " (2)", while zero or
                // a negative zone leaves the text alone.
                optionText.setText(getString(R.string.activity_confirm_order_options_07) +
                        ((priceZone > 0) ? " (" + priceZone + ")" : ""));
                optionsPanelLayout.addView(view);
            }

            if (isOfflineMode) {
                View view = getLayoutInflater()
                        .inflate(R.layout.element_check_options_detail, null);
                TextView optionText = (TextView)
                        view.findViewById(R.id.text);
                optionText.setText(getString(R.string.activity_confirm_order_options_08));
                optionsPanelLayout.addView(view);
            }
        }

        // Телефон и комментарий
        if (savedInstanceState == null) {
            // Только если ещё нет сохранённого состояния
            EditText phoneText = (EditText) findViewById(R.id.edit_phone);
            // On recreation this block is skipped, so neither the fields nor the order are
            // overwritten from the order's stored values.
            EditText commentText = (EditText) findViewById(R.id.edit_comment);
            // getCity and getRouteName supply the phone and comment here; setCity and setRouteName
            // store them back, and the send button uses the same pair.
            String phone = route.getCity();
            String comment = route.getRouteName();
            // Телефон
            // Если телефон в заказе не задан,
            // пытаемся получить телефон из сессии
            commentText.setText(comment);
            if (TextUtils.isEmpty(phone)) {
                PhoneNumber user = RutaxiOnlineApplication
                        .getInstance().getSession();
                if (user != null) {
                    String countryCode = user.getCountryCode();
                    String number = user.getLogin();
                    // The fallback phone is the session's country code followed by its login;
                    // a missing country code leaves only the login. It is written back into
                    // the order at once so the order holds the shown value.
                    phone = (TextUtils.isEmpty(countryCode))
                            ? number
                            : countryCode + number;
                }
            }
            // If neither the order nor the session has a phone, the value here is null or empty,
            // and it is stored back into the order as it is.
            phoneText.setText(phone);
            // Сохраняем телефон в заказе
            route.setCity(phone);
            // Сохраняем комментарий в заказе
            route.setRouteName(comment);
        }

        // Цена
        TextView priceText = (TextView) findViewById(R.id.text_price);
        int price = route.getResultCode();
        // The price comes from getResultCode. 0 shows price_type_01; a positive value shows the
        // number with the city's getFrom text, so 350 gives "350 " followed by that text; a
        // negative value shows "---".
        if (price == 0) {
            priceText.setText(getString(R.string.activity_confirm_order_price_type_01));
        } else if (price > 0) {
            final String currencySign = RutaxiOnlineApplication.getInstance()
                    .getSelectedCity().getFrom();
            priceText.setText(Integer.toString(price) + " " + currencySign);
        } else {
            priceText.setText("---");
        }

        // контакты

        final View buttonSearchContact = findViewById(R.id.button_search_contact);
        // The contact button and its listener exist only for this brand; for any other brand the
        // button is hidden and gets no listener.
        if (AppConfig.brand == AppBrandHolder.Brand.Rutaxi) {
            buttonSearchContact.setVisibility(View.VISIBLE);
            buttonSearchContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // From API 23 the contact picker needs runtime READ_CONTACTS. While it is
                    // missing it is requested, and the picker is not opened on this tap; a refusal
                    // the system will not ask about again shows an error dialog in
                    // onRequestPermissionsResult.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        String[] permissions = new String[]{Manifest.permission.READ_CONTACTS};

                        boolean needPermission = (ContextCompat.checkSelfPermission(ConfirmOrderActivity.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED);

                        if (needPermission) {
                            ActivityCompat.requestPermissions(ConfirmOrderActivity.this, permissions, 1);
                            return;
                        }
                    }

                    // The picker is limited to phone rows, so the returned URI points at one phone
                    // entry that onActivityResult queries for NUMBER. Any exception while starting
                    // it, such as no app handling the intent, is dropped and nothing happens.
                    try {
                        Intent intent = new Intent(Intent.ACTION_PICK,
                                Uri.parse("content://contacts"));
                        intent.setType("vnd.android.cursor.dir/phone_v2");
                        startActivityForResult(intent, FETCH_CONTACT_REQUEST_CODE);
                    } catch (Exception ex) {
                        // игнорируем
                    }
                }
            });

        } else {
            buttonSearchContact.setVisibility(View.GONE);
        }

        // Кнопка отправки заказа
        findViewById(R.id.button_go).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The order is fetched again at click time rather than captured in onCreate. The
                // typed phone and comment are written into it before the readiness check, so they
                // are kept even when the order is not sent.
                OrderState route = RutaxiOnlineApplication
                        .getInstance().getRouteState();
                EditText phoneText = (EditText)
                        findViewById(R.id.edit_phone);
                EditText commentText = (EditText)
                        findViewById(R.id.edit_comment);
                // Получаем введённые пользователем телефон и комментарий
                String phone = phoneText.getText().toString();
                String comment = commentText.getText().toString();
                // Сохраняем телефон и комментарий в заказе
                route.setCity(phone);
                route.setRouteName(comment);
                // Собственно отправка заказа, отправка на сервер
                if (route.isReadyToSubmit()) {
                    PhoneNumber user = RutaxiOnlineApplication
                            .getInstance().getSession();
                    Route city = RutaxiOnlineApplication
                            .getInstance().getSelectedCity();
                    // With no city, session, login, password or city code the send silently does
                    // nothing, and no dialog is shown.
                    if (city == null) {
                        return;
                    }
                    if (user == null) {
                        return;
                    }
                    String countryCode = user.getCountryCode();
                    String login = user.getLogin();
                    String password = user.getPassword();
                    String cityCode = city.getCode();
                    if (TextUtils.isEmpty(login)
                            || TextUtils.isEmpty(password)) {
                        return;
                    }
                    if (TextUtils.isEmpty(cityCode)) {
                        return;
                    }

                    Contact credentials = RutaxiOnlineApplication.getInstance().getCorpContact();

                    // The id returned here is matched in onRequestResult; it must be assigned
                    // before the progress dialog shows so that a fast reply is recognised.
                    putOrderRequestId = getServiceHelper()
                            .queuePutOrder(cityCode, countryCode, login, password, route, credentials, false);

                    // The dialog is created only after the request is queued. Its tag lets
                    // onCreate find it again if the activity is recreated while the request runs.
                    progressDialog = ProgressDialogFragment.newInstance(
                            getString(R.string.progress_dialog_text_03));

                    ProgressDialogFragment.showProgress(ConfirmOrderActivity.this,
                            progressDialog, PROGRESS_DIALOG_FRAGMENT);

                    // Send_Order goes to three sinks: Flurry with user and city title, the app's
                    // Analytics with the city id (or "stop" when there is none), and AppsFlyer
                    // with user and city title. Exceptions in the Analytics part are caught and
                    // printed, so they cannot stop the AppsFlyer call.
                    Map<String, String> flurryParams = new HashMap<>();
                    flurryParams.put("user", login);
                    flurryParams.put("city", city.getTitle());
                    FlurryAgent.logEvent("Send_Order", flurryParams);

                    try {
                        String curCityId = RutaxiOnlineApplication.getInstance().getCityId();
                        JSONObject data = new JSONObject();

                        try {
                            data.put("city", curCityId == null ? "stop" : curCityId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        Analytics.logEvent("Send_Order", data);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    Map<String, Object> eventValue = new HashMap<>();
                    eventValue.put("user", login);
                    eventValue.put("city", city.getTitle());
                    AppsFlyerLib.getInstance().trackEvent(getApplicationContext(),"Send_Order", eventValue);
                }
            }
        });

        // The id is restored after the listeners are set; a missing key yields 0, meaning nothing
        // to resume.
        if (savedInstanceState != null) {
            // Восстанавливаем идентификатор запроса
            putOrderRequestId = savedInstanceState
                    .getInt(PUT_ORDER_REQUEST_ID, 0);
        }

        // Если запрос уже завершился, обрабатываем его результат
        if (putOrderRequestId != 0) {
            // A pending request keeps its id, and its later completion arrives through
            // onRequestResult.
            if (!getServiceHelper().isPending(putOrderRequestId)) {
                // The request finished while no activity was listening, so its result is read from
                // the application now. Clearing the id first means a later onRequestResult for the
                // same id is ignored.
                putOrderRequestId = 0;
                handleOrderResult();
            }
        }

        // The brand that shows the contact button gets a "+7" prefix label and every other brand
        // gets "+"; onActivityResult strips a leading +7 from picked numbers to match that label.
        if (AppConfig.brand != AppBrandHolder.Brand.Rutaxi) {
            TextView text = (TextView) findViewById(R.id.text_tel_pref);
            text.setText("+");
        } else {
            TextView text = (TextView) findViewById(R.id.text_tel_pref);
            text.setText("+7");
        }

        // The open event is logged only on first creation, not after rotation or other recreation.
        if (savedInstanceState == null) {
            FlurryAgent.logEvent("Open_ConfirmOrderActivity");

            try {
                String curCityId = RutaxiOnlineApplication.getInstance().getCityId();
                JSONObject data = new JSONObject();

                try {
                    data.put("city", curCityId == null ? "stop" : curCityId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Analytics.logEvent("Open_ConfirmOrderActivity", data);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    protected final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // A saved value of 0 tells the next onCreate there is no request to resume.
        outState.putInt(PUT_ORDER_REQUEST_ID, putOrderRequestId);
    }

    @Override
    public void onRequestResult(int requestId, Intent request,
                                int status, Bundle data) {
        // Results for any other request id pass through untouched.
        if (requestId == putOrderRequestId) { // Это наш запрос
            // Сбрасываем идентификатор запроса на нулевой,
            putOrderRequestId = 0; // уведомляем, что больше отслеживать не требуется
            handleOrderResult();
        }
    }

    private void handleOrderResult() {
        // The dialog is dismissed first, so it closes on success and on error alike. A null stored
        // result leaves the screen with no dialog and no message.
        ProgressDialogFragment.dismissProgress(progressDialog);
        Tariff result = RutaxiOnlineApplication
                .getInstance().getPutOrderResult();
        if (result != null) {
            PhoneNumber phoneNumber = RutaxiOnlineApplication
                    .getInstance().getSession();
            String name = null;
            String city = null;
            Route selectedCity = RutaxiOnlineApplication
                    .getInstance().getSelectedCity();

            // Name and city are set only together, when both the session and the city exist;
            // otherwise the AppsFlyer maps below are sent empty.
            if (phoneNumber != null && selectedCity != null) {
                name = phoneNumber.getLogin();
                city = selectedCity.getTitle();
            }

            // isEnabled on the returned Tariff is the success flag for the put-order reply.
            if (result.isEnabled()) {
                FlurryAgent.logEvent("Send_Order_Success");

                try {
                    String curCityId = RutaxiOnlineApplication.getInstance().getCityId();
                    JSONObject data = new JSONObject();

                    try {
                        data.put("city", curCityId == null ? "stop" : curCityId);
                        // The success event carries the city id and getSubtitle, which is logged
                        // under the order id key.
                        data.put("order_id ", result.getSubtitle());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Analytics.logEvent("Send_Order_Success", data);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                Map<String, Object> eventValue = new HashMap<>();

                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(city)) {
                    eventValue.put("user", name);
                    eventValue.put("city", selectedCity.getTitle());
                }

                AppsFlyerLib.getInstance().trackEvent(getApplicationContext(),"Send_Order_Success", eventValue);

                RutaxiOnlineApplication
                        .getInstance().trackEvent("order");

                // При успехе уведомляем основную активность путём возврата результата
                Intent data = new Intent();
                // The caller receives RESULT_OK with put_order_ok set to true; finish then returns
                // the user to it.
                data.putExtra("put_order_ok", true);
                setResult(RESULT_OK, data);
                // И возвращаемся
                finish();

            } else {
                FlurryAgent.logEvent("Send_Order_Error");
                Analytics.logEvent("Send_Order_Error");

                Map<String, Object> eventValue = new HashMap<>();

                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(city)) {
                    eventValue.put("user", name);
                    eventValue.put("city", selectedCity.getTitle());
                }

                AppsFlyerLib.getInstance().trackEvent(getApplicationContext(),"Send_Order_Error", eventValue);

                // The error text from getDescription is shown under the generic
                // message_dialog_title_01 title, and the activity stays open so the user can
                // retry.
                String verbose = result.getDescription();
                MessageDialog.newInstance(
                        getString(R.string.message_dialog_title_01),
                        verbose).show(getSupportFragmentManager(), "error_dialog");
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The action bar's up button, enabled in onCreate, closes the screen without calling
            // setResult, so the caller gets the default canceled result.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Other request codes and cancelled picks are ignored, leaving the phone field unchanged.
        if (requestCode == FETCH_CONTACT_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                Cursor cursor = null;

                try {
                    Uri uri = data.getData();
                    String[] projection = new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER};

                    // Only the NUMBER column of the picked row is requested; if moveToFirst finds
                    // no row, the field is left as it was.
                    cursor = getContentResolver().query(uri, projection, null, null, null);

                    if (cursor.moveToFirst()) {
                        int column = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        String number = cursor.getString(column);

                        // Brackets, dashes and spaces are removed first, so "+7 (900) 123-45-67"
                        // becomes "+79001234567" and then "9001234567". "8 900 123 45 67" becomes
                        // "89001234567" and then "9001234567". Any other number is kept as
                        // stripped.
                        number = number.replace("(", "").replace(")", "").replace("-", "").replace(" ", "");

                        if (number.startsWith("+7")) {
                            number = number.substring(2);
                        } else if (number.startsWith("8")) {
                            number = number.substring(1);
                        }

                        final EditText phone = (EditText) findViewById(R.id.edit_phone);
                        phone.setText(number);
                    }
                } catch (Exception ex) {
                    // Any exception, including one from a null result intent or a null cursor, is
                    // swallowed and leaves the field unchanged; the finally block still closes a
                    // cursor that was opened.
                    Log.d("", "");
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // requestCode 1 is the literal passed to requestPermissions by the contact button. An
        // empty result array, as when the request is interrupted, skips the dialog. A grant does
        // nothing here: the user has to tap the button again to open the picker.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED
                && !shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
            String verbose = getString(R.string.dialog_message_permission_error_text_01);
            String title = getString(R.string.message_dialog_title_01);
            MessageDialog.newInstance(title, verbose).show(getSupportFragmentManager(), "error_dialog_fragment");
        }
    }

}
