/*
 * Builds the whole profile screen in onCreate, and most controls write their changes straight to
 * the application object. The language spinner's entry order depends on the brand, and an integer
 * tag records the applied position so that only real changes are acted on. A real change stores
 * the locale and recreates the activity. The logoff button opens a ConfirmDialog with id 1, and
 * the confirmed answer clears the session and ends the activity with RESULT_OK.
 */
package com.torvaren.app.client.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.torvaren.app.client.analytics.Analytics;
import com.torvaren.app.client.application.AppBrandHolder;
import com.torvaren.app.client.application.AppConfig;
import com.torvaren.app.client.application.RutaxiOnlineApplication;
import com.torvaren.app.client.model.OrderState;
import com.torvaren.app.client.model.PhoneNumber;
import com.torvaren.app.client.dialog.ConfirmDialog;
import com.torvaren.app.client.listener.OnDialogAnswer;
import com.torvaren.jto.R;

/**
 * Shows the session phone, the language choice, logoff and several preference toggles; the logoff
 * confirmation comes back through onPositiveAnswer.
 */
public class ProfileActivity extends FragmentActivity implements OnDialogAnswer {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RutaxiOnlineApplication.getInstance().applyLocale(this);

        setContentView(R.layout.activity_profile);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.title_activity_profile);
        }

        PhoneNumber session = RutaxiOnlineApplication.getInstance().getSession();
        // The number is shown only for a complete session; otherwise the field keeps its layout
        // text.
        if (session != null && !session.isIncomplete()) {
            String countryCode = session.getCountryCode();
            String phone = session.getLogin();
            String mobileNumber = phone;
            // Jetax shows the country code in front of the number; for example "420" and "123"
            // give "420123". Other brands show the number alone.
            if (AppConfig.brand == AppBrandHolder.Brand.Jetax) {
                mobileNumber = countryCode + phone;
            } else if (AppConfig.brand == AppBrandHolder.Brand.Rutaxi) {

            }

            ((TextView)findViewById(R.id.text_phone)).setText(mobileNumber);
        }

        findViewById(R.id.button_logoff).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Dialog id 1 is the one onPositiveAnswer treats as confirmed logoff.
                ConfirmDialog.newInstance(1,
                        getString(R.string.yes_no_dialog_title_05),
                        getString(R.string.yes_no_dialog_text_08),null)
                        .show(getSupportFragmentManager(), "yes_no_call_operator");
            }


        });

        // Index 0 is the same non-language entry for both brands and is mapped to "default", and
        // English is at index 2 for both. Rutaxi orders ru, en, cs at 1 to 3, while Jetax orders
        // cs, en, ru, so the position switch below and the listener's mapping must follow the same
        // order.
        String[] items = null;
        if (AppConfig.brand == AppBrandHolder.Brand.Rutaxi) {
            items = new String[] {
                    getString(R.string.layout_activity_profile_text_04),
                    getString(R.string.language_title_ru),
                    getString(R.string.language_title_en),
                    getString(R.string.language_title_cs)
            };
        } else if (AppConfig.brand == AppBrandHolder.Brand.Jetax) {
            items = new String[] {
                    getString(R.string.layout_activity_profile_text_04),
                    getString(R.string.language_title_cs),
                    getString(R.string.language_title_en),
                    getString(R.string.language_title_ru)
            };
        }

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(
                this, android.R.layout.simple_spinner_item, items);

        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        Spinner spinner = (Spinner) findViewById(R.id.spinner_language);
        spinner.setAdapter(spinnerArrayAdapter);

        // An empty or unrecognized saved locale selects index 0. Example: a saved "ru" selects 1
        // for Rutaxi and 3 for Jetax.
        int position = 0;
        String locale = RutaxiOnlineApplication.getInstance().getLocaleString();

        if (AppConfig.brand == AppBrandHolder.Brand.Rutaxi) {
            if (!TextUtils.isEmpty(locale)) {
                switch (locale) {
                    case "ru":
                        position = 1;
                        break;
                    case "en":
                        position = 2;
                        break;
                    case "cs":
                        position = 3;
                        break;
                    default:
                        position = 0;
                        break;
                }
            }
        } else if (AppConfig.brand == AppBrandHolder.Brand.Jetax) {
            if (!TextUtils.isEmpty(locale)) {
                switch (locale) {
                    case "ru":
                        position = 3;
                        break;
                    case "en":
                        position = 2;
                        break;
                    case "cs":
                        position = 1;
                        break;
                    default:
                        position = 0;
                        break;
                }
            }
        }
        spinner.setSelection(position);
        // The tag holds the position applied here. The listener ignores any callback that reports
        // this same position, such as the one for the initial selection, so opening the screen
        // does not recreate it.
        spinner.setTag(position);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The cast relies on the Integer tag set before the listener was attached. The tag
                // is updated before recreate, so repeating the same choice is ignored.
                int prev = (Integer)parent.getTag();
                if (prev == position) {
                    return;
                }
                parent.setTag(position);

                // Example: position 1 gives "cs" for Jetax and "ru" for Rutaxi, and position 0
                // gives "default" for every brand. For a brand that is neither, locale stays null.
                String locale = null;
                if (position == 0) {
                    locale = "default";
                } else if (AppConfig.brand == AppBrandHolder.Brand.Rutaxi) {
                    locale = position == 1 ? "ru" : position == 2 ? "en" : position == 3 ? "cs" : "default";
                } else if (AppConfig.brand == AppBrandHolder.Brand.Jetax) {
                    locale = position == 3 ? "ru" : position == 2 ? "en" : position == 1 ? "cs" : "default";
                }

                RutaxiOnlineApplication.getInstance().setLocaleString(locale);
                RutaxiOnlineApplication.getInstance().markLocaleChanged();
                // The activity is recreated so the new locale applies to all of its strings; the
                // caller still gets its result.
                recreate();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });



        String language = RutaxiOnlineApplication.getInstance().getLanguageString();
        boolean russian = language != null && language.equals("ru");

        // The checkbox gets its stored state before the listener is attached, so the initial
        // setChecked does not write the value back.
        boolean preferForeigner = RutaxiOnlineApplication.getInstance().isPreferForeigner();
        ((CheckBox)findViewById(R.id.checkBox_prefer_foreigner)).setChecked(preferForeigner);
        ((CheckBox)findViewById(R.id.checkBox_prefer_foreigner)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The toggle is also copied onto the current route state through setReady, when
                // one exists.
                RutaxiOnlineApplication.getInstance().setPreferForeigner(isChecked);
                OrderState state = RutaxiOnlineApplication.getInstance().getRouteState();
                if (state != null) {
                    state.setReady(isChecked);
                }
            }
        });

        findViewById(R.id.corp_balance).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProfileActivity.this, CorpBalanceActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.panel_perm_expl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProfileActivity.this, ExplainPermissionsActivity.class);
                startActivity(intent);
            }
        });


        // The autodetect panel is shown only for Rutaxi, but the checkbox below is initialized and
        // wired for every brand.
        View panelAutodetect = findViewById(R.id.panel_autodetect);
        if (AppConfig.brand == AppBrandHolder.Brand.Rutaxi) {
            panelAutodetect.setVisibility(View.VISIBLE);
        } else {
            panelAutodetect.setVisibility(View.GONE);
        }

        CheckBox checkCityAutodetection = (CheckBox) findViewById(R.id.checkBox_city_autodetection);
        checkCityAutodetection.setChecked(RutaxiOnlineApplication.getInstance().isCityAutodetection());
        checkCityAutodetection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                RutaxiOnlineApplication.getInstance().setCityAutodetection(isChecked);
            }
        });

        // Logged only on first creation, not after a recreate such as the one the language change
        // triggers.
        if (savedInstanceState == null) {
            FlurryAgent.logEvent("Open_ProfileActivity");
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

    @Override
    public void onPositiveAnswer(int dialogId, Bundle arguments) {
        // Only dialog id 1, the logoff confirmation, is acted on. The session is cleared before
        // RESULT_OK is set, so the caller finds it already empty when the result arrives.
        if (dialogId == 1) {
            Analytics.logEvent("ProfileActivity_Logoff");
            RutaxiOnlineApplication.getInstance().clearSession();
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    /**
     * Declining leaves the session and the screen unchanged.
     */
    @Override
    public void onNegativeAnswer(int dialogId, Bundle arguments) {
    }
}
