/*
 * Orders Route objects by name with String.compareTo, which is case-sensitive and compares UTF-16
 * code units, so "Zeta" sorts before "alpha".
 */
package com.torvaren.app.client.sort;

import com.torvaren.app.client.model.Route;

import java.util.Comparator;

public class CityNameComparator implements Comparator<Object> {

    @Override
    public int compare(Object object1, Object object2) {
        // Casts both arguments to Route, so any other type throws ClassCastException, and a null
        // name throws NullPointerException.
        return compareNames((Route) object1, (Route) object2);
    }

    public int compareNames(Route object1, Route object2) {
        return object1.getName().compareTo(object2.getName());
    }
}
