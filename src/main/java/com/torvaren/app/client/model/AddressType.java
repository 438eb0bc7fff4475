/*
 * Pairs a name and a display label with an int type code, and maps that code to a localized
 * description. toString returns the label, so adapters that show objects through toString display
 * the label.
 */
package com.torvaren.app.client.model;

import android.content.Context;

import com.torvaren.jto.R;

public class AddressType {

    private String name;
    private String label;
    private int type;

    public AddressType(String name, int type, String label) {
        this.name = name;
        this.label = label;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    /**
     * describeType reads the current value, so changing the type here also changes the description
     * it returns.
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Types 1, 2, 3 and 1001 each have their own string. Any other value, 0 included, falls back
     * to address_info_09.
     */
    public String describeType(Context context) {
        if (this.type == 1) {
            return context.getString(R.string.address_info_02);
        }
        else if (this.type == 2) {
            return context.getString(R.string.address_info_03);
        }
        else if (this.type == 3) {
            return context.getString(R.string.address_info_04);
        }
        else if (this.type == 1001) {
            return context.getString(R.string.address_info_05);
        }
        return context.getString(R.string.address_info_09);
    }

    public String getLabel() {
        return label;
    }

    @Override
    public String toString() {
        return label;
    }

}
