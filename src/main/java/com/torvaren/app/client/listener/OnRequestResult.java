package com.torvaren.app.client.listener;

import android.content.Intent;
import android.os.Bundle;

/**
 * Callback for a finished request: its id, the request, the result code and the result Bundle.
 */
public interface OnRequestResult {
    void onResultReceived(int requestId, Intent request, int resultCode, Bundle resultData);
}
