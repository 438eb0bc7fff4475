package com.torvaren.app.client.listener;

/**
 * Callback carrying a drawer history action (0 repeat, 1 clear all, 2 feedback, 3 delete, 4 repeat
 * back) and the index of the history entry it applies to.
 */
public interface OnDrawerHistoryAction {
    void onDrawerHistoryAction(int action, int index);
}
