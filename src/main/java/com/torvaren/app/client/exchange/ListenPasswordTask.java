/*
 * Requests a check-status URL and reads one line whose first token "1" means success and whose
 * remainder is a server message. Transport failure is kept apart from a negative status:
 * "exchange_response" is 0 when the server answered and 1 when the request failed, and "is_ok" is
 * true only for an answered "1". The bundle is saved as the application's quote bundle before it
 * is sent with the same 0/1 code.
 */
package com.torvaren.app.client.exchange;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.torvaren.app.client.application.RutaxiOnlineApplication;
import com.torvaren.app.client.url.HttpConnector;
import com.torvaren.jto.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLConnection;

public final class ListenPasswordTask extends ExchangeTask {
	@Override
	protected void doExchange(String applicationInfo, String server, String checkStatusUrl, Context context, ResultReceiver resultReceiver, Bundle bundle) {
		boolean isServerOk;
		String errorMessage = null;		
		boolean isExchangeOk = false;
        try {
			URLConnection connection = HttpConnector.buildUrl(checkStatusUrl, false).openConnection();
			HttpConnector.applySsl(connection);
			BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
			try {
				String message = in.readLine();
				if (message != null) {
					// A space-run split with limit 2 keeps the message whole, e.g. "0 wrong code"
					// gives status "0" and message "wrong code".
					String[] checkStatusItems = message.trim().split(" +", 2);
					if (checkStatusItems.length > 0) {
						isExchangeOk = checkStatusItems[0].trim().equals("1");
						if (checkStatusItems.length > 1) {
							errorMessage = checkStatusItems[1].trim();
						}
					}
				}
			} catch (Exception e) {
				throw new Exception();
			} finally {
                in.close();
			}
			isServerOk = true;
		} catch (Exception e2) {
			isServerOk = false;
		}
		// isExchangeOk may hold a value parsed before a later exception, so it counts only when
		// the server answered fully.
		boolean searching = isServerOk? isExchangeOk : false;
		// On failure the localized network error replaces any server message; otherwise the server
		// message, which may be null, is passed on.
		String serverError = !isServerOk ? context.getString(R.string.executors_network_error) : errorMessage;
		Bundle result = new Bundle();
		result.putBoolean("is_ok", searching);
		result.putInt("exchange_response", isServerOk ? 0 : 1);
		result.putString("error", serverError);
		// Kept as the quote bundle, separate from the search bundle written by
		// RemindPasswordTask.
		RutaxiOnlineApplication.from(context).setQuoteBundle(result);
		sendResult(isServerOk ? 0 : 1, result);
	}
}
