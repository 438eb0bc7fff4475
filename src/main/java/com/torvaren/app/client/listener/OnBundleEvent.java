package com.torvaren.app.client.listener;

import android.os.Bundle;

/**
 * Callback pair for the start and end of an event of a given type, with its Bundle.
 */
public interface OnBundleEvent {
    void onBundleStarted(int eventType, Bundle bundle);

    void onBundleEnded(int eventType, Bundle bundle);
}
