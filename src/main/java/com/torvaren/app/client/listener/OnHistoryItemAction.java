package com.torvaren.app.client.listener;

/**
 * Callback carrying an action (0 repeat, 1 remove) on the history entry at a position.
 */
public interface OnHistoryItemAction {
    void onHistoryItemAction(int action, int position);
}
