/*
 * Mutable holder for login credentials plus a country code and an extension. The no-argument
 * constructor reads AppConfig.brand once, when the object is created, so a later brand change does
 * not affect existing objects.
 */
package com.torvaren.app.client.model;

import com.torvaren.app.client.application.AppBrandHolder;
import com.torvaren.app.client.application.AppConfig;

/**
 * Account: login, password and an extension. As in PhoneNumber, the no-argument constructor takes
 * its default country code from the brand and leaves it null for other brands.
 */
public class PhoneDetails {

    private String login;
    private String countryCode;
    private String password;
    /**
     * No constructor or setter checks these values; any of them may be null.
     */
    private String extension;

    /**
     * Only the two listed brands get a default code. setCountryCode can overwrite it afterwards.
     */
    public PhoneDetails() {
        if (AppConfig.brand == AppBrandHolder.Brand.Rutaxi) {
            countryCode = "7";
        }
        else if (AppConfig.brand == AppBrandHolder.Brand.Jetax) {
            countryCode = "420";
        }
    }

    public PhoneDetails(String countryCode, String login, String password, String extension) {
        // A null countryCode is skipped. This constructor applies no brand default, so the field
        // then stays at its initial null.
        if (countryCode != null) this.countryCode = countryCode;
        this.login = login;
        this.password = password;
        this.extension = extension;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

}
