package com.torvaren.app.client.listener;

import com.torvaren.app.client.model.TimeSetting;

/**
 * Callback taking a TimeSetting, even though the parameter is named orderId.
 */
public interface OnOrderReceived {
    void onOrderReceived(TimeSetting orderId);
}
