/*
 * Sends one blocking HTTP request and turns the first line of the reply into a result Bundle
 * holding is_ok, exchange_response and error. That Bundle is first stored on the application
 * object through setProfileBundle and then passed to ExchangeTask.sendResult, which forwards it to
 * the receiver set by execute.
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

public final class AddFavoriteTask extends ExchangeTask {
	
	@Override
	protected void doExchange(String config, String name, String path, Context context, ResultReceiver receiver, Bundle extras) {
		boolean success = false;
		String error = null;
		boolean ok = false;
		try {
			URL url = HttpConnector.buildUrl(config, name, path);
			URLConnection connection = url.openConnection();
			HttpConnector.applySsl(connection);
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
			try {
				// first line: status ("1" = ok, "0" = failed with message)
				String header = reader.readLine();
				if (header != null) {
					// Splits on runs of spaces into at most two parts, so the message keeps its
					// inner spaces: "0  Not found here" gives ["0", "Not found here"]. An empty
					// line gives [""], which leaves ok false and error null.
					String[] parts = header.trim().split(" +", 2);
					if (parts.length > 0) {
						String result = parts[0].trim();
						ok = result.equals("1");
						if (!ok) {
							if (result.equals("0") && parts.length > 1) {
								error = parts[1].trim();
							}
						}						
					}
				}
			} finally {
				reader.close();
			}
			// Reached only when the reply was read without an exception; any exception leaves
			// success false.
			success = true;
		} catch (Exception e) {
		}
		if (!success)
			error = context.getString(R.string.executors_network_error);
		Bundle resultData = new Bundle();
		// is_ok needs both a completed read and status "1". A completed read with status "0" still
		// gives exchange_response 0 and result code 0.
		resultData.putBoolean("is_ok", success && ok);
		resultData.putInt("exchange_response", success ? 0 : 1);
		resultData.putString("error", error);
		RutaxiOnlineApplication application = RutaxiOnlineApplication.from(context);
		application.setProfileBundle(resultData);
		super.sendResult(success ? 0 : 1, resultData);
	}

}
