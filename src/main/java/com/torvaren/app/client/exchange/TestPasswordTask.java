/*
 * Sends one blocking HTTP request built from the request string alone and reads the status line
 * into a result Bundle. Unlike the other tasks, any text after the status becomes error even when
 * the status is "1". The Bundle is stored through setBookingBundle and then passed to sendResult.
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
import java.net.URL;
import java.net.URLConnection;

public class TestPasswordTask extends ExchangeTask {
	
	@Override
	protected void doExchange(String config, String name, String path, Context context, ResultReceiver receiver, Bundle extras) {
		boolean success = false;
		String error = null;
		boolean ok = false;
		try {
			// Only the request argument is used to build the URL; the domain and city arguments
			// are not used.
			URL url = HttpConnector.buildUrl(path, false);
			URLConnection connection = url.openConnection();
			HttpConnector.applySsl(connection);
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
			try {
				// first line: status ("1" = ok), optionally followed by a message
				String header = reader.readLine();
				if (header != null) {
					String[] parts = header.trim().split(" +", 2);
					if (parts.length > 0) {
						String result = parts[0].trim();
						ok = result.equals("1");
					}
					// This check is independent of the status, so "1 Password accepted" gives ok
					// true and error "Password accepted".
					if (parts.length > 1) {
						error = parts[1].trim();
					}
				}
			} finally {
				reader.close();
			}
			// Set only after the reply has been read and the reader closed without an exception.
			success = true;
		} catch (Exception e) {
		}
		// The localized network error overrides any message taken from the reply.
		if (!success) {
			error = context.getString(R.string.executors_network_error);
		}
		Bundle resultData = new Bundle();
		resultData.putBoolean("is_ok", success && ok);
		// This value is also the result code sent to the receiver: 0 means the reply was read, 1
		// means it was not.
		resultData.putInt("exchange_response", success ? 0 : 1);
		resultData.putString("error", error);
		RutaxiOnlineApplication application = RutaxiOnlineApplication.from(context);
		application.setBookingBundle(resultData);
		super.sendResult(success ? 0 : 1, resultData);
	}

}
