/*
 * Plain holder pairing a failure flag with an AddressType list.
 */
package com.torvaren.app.client.towns.result;

import com.torvaren.app.client.model.AddressType;

import java.util.ArrayList;

public class ListResult {
    public boolean failed = false;
    public ArrayList<AddressType> items;
}
