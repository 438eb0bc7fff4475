package com.torvaren.app.client.listener;

import android.content.Intent;
import android.os.Bundle;

/**
 * Callback mirroring an activity result, plus an extra Bundle.
 */
public interface OnRequestResult {
    void onResultReceived(int requestId, Intent request, int resultCode, Bundle resultData);
}
