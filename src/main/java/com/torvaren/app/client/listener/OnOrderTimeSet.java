package com.torvaren.app.client.listener;

import com.torvaren.app.client.model.TimeSetting;

/**
 * Callback taking the order time chosen in a time dialog.
 */
public interface OnOrderTimeSet {
    void onOrderTimeSet(TimeSetting timeSetting);
}
