package com.torvaren.app.client.listener;

/**
 * Callback taking a single int value that has been set.
 */
public interface OnValueSet {
    void onValueSet(int value);
}
