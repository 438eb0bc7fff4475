package com.torvaren.app.client.model;

import android.text.TextUtils;

import com.torvaren.app.client.application.AppBrandHolder;
import com.torvaren.app.client.application.AppConfig;

/**
 * Sign-in details: country code, login and password. The no-argument constructor picks a default
 * country code from the configured brand and leaves it null for any other brand.
 */
public class PhoneNumber {

    private String countryCode;
    private String login;
    private String password;

    public PhoneNumber() {
        if (AppConfig.brand == AppBrandHolder.Brand.Rutaxi) {
            countryCode = "7";
        }
        else if (AppConfig.brand == AppBrandHolder.Brand.Jetax) {
            countryCode = "420";
        }
    }

    public PhoneNumber(String countryCode, String login, String password) {
        // A null countryCode leaves the field null, because this constructor does not apply the
        // brand default.
        if (countryCode != null) this.countryCode = countryCode;
        this.login = login;
        this.password = password;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }

    public boolean isIncomplete() {
        // An entry counts as incomplete when its login or password is null or empty; the country
        // code is not checked.
        if (TextUtils.isEmpty(login) || TextUtils.isEmpty(password)) return true;
        return false;
    }

}
