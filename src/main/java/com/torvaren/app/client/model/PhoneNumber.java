package com.torvaren.app.client.model;

import android.text.TextUtils;

import com.torvaren.app.client.application.AppBrandHolder;
import com.torvaren.app.client.application.AppConfig;

/**
 * A phone entry. The no-argument constructor picks a default country code from the configured
 * brand and leaves it null for any other brand.
 */
public class PhoneNumber {

    private String countryCode;
    private String name;
    private String number;

    public PhoneNumber() {
        if (AppConfig.brand == AppBrandHolder.Brand.Rutaxi) {
            countryCode = "7";
        }
        else if (AppConfig.brand == AppBrandHolder.Brand.Jetax) {
            countryCode = "420";
        }
    }

    public PhoneNumber(String countryCode, String name, String number) {
        // A null countryCode leaves the field null, because this constructor does not apply the
        // brand default.
        if (countryCode != null) this.countryCode = countryCode;
        this.name = name;
        this.number = number;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public boolean isIncomplete() {
        // An entry counts as incomplete when its name or number is null or empty; the country code
        // is not checked.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(number)) return true;
        return false;
    }

}
