package com.torvaren.app.client.listener;

/**
 * Callback taking the new count after it changed.
 */
public interface OnCountChanged {
    void onCountChanged(int newCount);
}
