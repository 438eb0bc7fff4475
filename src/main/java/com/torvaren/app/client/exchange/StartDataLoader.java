/*
 * Fetches the startup status for a login and password and passes it to the application as a bundle
 * holding the request id, an error flag and the parsed check status.
 */
package com.torvaren.app.client.exchange;

import android.content.Context;
import android.os.Bundle;

import com.torvaren.app.client.application.RutaxiOnlineApplication;
import com.torvaren.app.client.exchange.status.ExchangeStatusClient;
import com.torvaren.app.client.towns.result.ExchangeStatus;

public final class StartDataLoader {

    /**
     * Only requestId, login and password are used; the status is fetched synchronously on the
     * calling thread.
     */
    public static void sendExchangeResult(int requestId, boolean reload, String domain, String cityId, String login, String password, Context context) {
        ExchangeStatus exchangeStatus = ExchangeStatusClient.fetchStatus(login, password);
        // True when fetchStatus could not connect, read or close, in which case check_status
        // should not be relied on.
        boolean exchangeError = exchangeStatus.error;
        Bundle resultBundle = new Bundle();
        resultBundle.putInt("request_id", requestId);
        resultBundle.putBoolean("is_exchange_error", exchangeError);
        resultBundle.putBoolean("check_status", exchangeStatus.checkStatus);
        // The bundle goes to the application singleton from getInstance, not through the context
        // argument.
        RutaxiOnlineApplication.getInstance().handleRequestBundle(resultBundle);
    }

}
