/*
 * Stores s2 as the application's locale hint and reports result code 0 with an empty bundle; no
 * request is made, so this task never reports failure.
 */
package com.torvaren.app.client.exchange;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.torvaren.app.client.application.RutaxiOnlineApplication;

public final class ClearRemoteCache extends ExchangeTask {

	@Override
	protected void doExchange(String address, String params, String s2, Context ctx, ResultReceiver resultReceiver, Bundle bundle) {
        final RutaxiOnlineApplication rutaxiOnlineApplication = RutaxiOnlineApplication.from(ctx);
        rutaxiOnlineApplication.setLocaleHint(s2);

        sendResult(0, new Bundle());
	}
}
