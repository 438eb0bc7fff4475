package com.torvaren.app.client.listener;

/**
 * Callback carrying a position together with a count.
 */
public interface OnPairChanged {
    void onPairChanged(int position, int count);
}
