package com.torvaren.app.client.listener;

/**
 * Callback taking a single int index chosen by the caller.
 */
public interface OnIndexSelected {
    void onIndexSelected(int index);
}
