package com.torvaren.app.client.listener;

import android.os.Bundle;

/**
 * Callback pair for the positive and negative button of a dialog with the given id, with its Bundle.
 */
public interface OnDialogAnswer {
    void onPositiveAnswer(int dialogId, Bundle data);

    void onNegativeAnswer(int dialogId, Bundle data);
}
