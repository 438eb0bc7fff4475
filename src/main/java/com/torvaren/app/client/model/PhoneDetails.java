package com.torvaren.app.client.model;

import com.torvaren.app.client.application.AppBrandHolder;
import com.torvaren.app.client.application.AppConfig;

/**
 * Phone entry with an extension. As in PhoneNumber, the no-argument constructor takes its default
 * country code from the brand and leaves it null for other brands.
 */
public class PhoneDetails {

    private String name;
    private String countryCode;
    private String number;
    private String extension;

    public PhoneDetails() {
        if (AppConfig.brand == AppBrandHolder.Brand.Rutaxi) {
            countryCode = "7";
        }
        else if (AppConfig.brand == AppBrandHolder.Brand.Jetax) {
            countryCode = "420";
        }
    }

    public PhoneDetails(String countryCode, String name, String number, String extension) {
        // A null countryCode leaves the field null here, with no brand default applied, while
        // setCountryCode accepts null directly.
        if (countryCode != null) this.countryCode = countryCode;
        this.name = name;
        this.number = number;
        this.extension = extension;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

}
