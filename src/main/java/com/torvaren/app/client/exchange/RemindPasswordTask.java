/*
 * Polls a search-status URL and reads one line whose first token "1" means success and whose
 * remainder is a server message. "exchange_response" separates a failed request (1) from an
 * answered one (0), and "is_ok" is true only when an answered status is "1". The bundle is saved
 * with setSearchBundle and then sent with the same 0/1 code.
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

public final class RemindPasswordTask extends ExchangeTask {
	@Override
	protected void doExchange(String applicationInfo, String server, String searchStatusUrl, Context context, ResultReceiver resultReceiver, Bundle bundle) {
		String errorMessage = null;		
		// Becomes true only after the line is read and the reader closed without any exception.
		boolean isServerOk = false;
		boolean isExchangeOk = false;
        try {
			URLConnection connection = HttpConnector.buildUrl(searchStatusUrl, false).openConnection();
			HttpConnector.applySsl(connection);
			BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
			try {
				String message = in.readLine();
				if (message != null) {
					// e.g. "1   searching" gives status "1" and message "searching"; an empty body
					// leaves both defaults.
					String[] statusItems = message.trim().split(" +", 2);
					if (statusItems.length > 0) {
						isExchangeOk = statusItems[0].trim().equals("1");
						if (statusItems.length > 1) {
							errorMessage = statusItems[1].trim();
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
		}
		// A status parsed before a later exception is discarded here, so a failed request always
		// reports false.
		boolean searching = isServerOk? isExchangeOk : false;
		String serverError = !isServerOk ? context.getString(R.string.executors_network_error) : errorMessage;
		Bundle result = new Bundle();
		result.putBoolean("is_ok", searching);
		result.putInt("exchange_response", isServerOk ? 0 : 1);
		result.putString("error", serverError);
		// Stored before sendResult, so a receiver that reads the search bundle after the result
		// sees this one.
		RutaxiOnlineApplication.from(context).setSearchBundle(result);
		sendResult(isServerOk ? 0 : 1, result);
    }
}
