package com.torvaren.app.client.listener;

/**
 * Callback carrying a start and end index; shown code never checks their order.
 */
public interface OnRangeChanged {
    void onRangeChanged(int startIndex, int endIndex);
}
