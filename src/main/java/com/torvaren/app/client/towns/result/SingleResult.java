/*
 * Plain holder of a failure flag and the sorted loadTowns list.
 */
package com.torvaren.app.client.towns.result;

import com.torvaren.app.client.model.Route;

import java.util.ArrayList;

public class SingleResult {
    public boolean failed = false;
    public ArrayList<Route> towns;
}
