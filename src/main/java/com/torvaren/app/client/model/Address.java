/*
 * Holds one address: a name, street, house, details and an int type. describe turns it into
 * display text, and the history list uses that text for each row. Only type 1 is built as street
 * plus house from string resources; any other type shows the bare street.
 */
package com.torvaren.app.client.model;

import android.content.Context;
import android.text.TextUtils;

import com.torvaren.jto.R;

public class Address {

    private String name;
    private String street;
    private String house;
    private String details;
    private int type;

    public Address(int type, String name, String street) {
        this.type = type;
        this.name = name;
        this.street = street;
    }

    public Address(int type, String name, String street, String house, String details) {
        this(type, name, street);
        this.house = house;
        this.details = details;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public String getHouse() {
        return house;
    }

    public String getDetails() {
        return details;
    }

    /**
     * An all-digit value such as "12" gets the address_info_01 string in front of it. Any value
     * with a non-digit character is returned as is. Null or empty details give an empty string.
     */
    private String describeDetails(Context context) {
        if (!TextUtils.isEmpty(details)) {
            if (TextUtils.isDigitsOnly(details)) {
                return context.getString(R.string.address_info_01) + details;
            }
            else {
                return details;
            }
        }
        return "";
    }

    public String getStreet() {
        return street;
    }

    /**
     * With addDetails set, a type-1 address ends with a space and then the describeDetails output,
     * so empty details leave a trailing space.
     */
    public String describe(Context context, boolean addDetails) {
        if (type == 1 && addDetails) {
            return context.getString(R.string.address_info_07) + street + context.getString(R.string.address_info_08) + house + " " + describeDetails(context);
        }
        else if (type == 1) {
            return context.getString(R.string.address_info_07) + street + context.getString(R.string.address_info_08) + house;
        }
        return street;
    }

    @Override
    public boolean equals(Object obj) {
        // Only name and house take part in equality. Street, details and type are ignored, so two
        // addresses that differ only in street count as equal.
        if (!(obj instanceof Address)) return false;
        Address a = (Address) obj;
        // A null name or house equals only a null one.
        if (TextUtils.equals(name, a.name) && TextUtils.equals(house, a.house)) {
            return true;
        }
        return false;
    }

}
