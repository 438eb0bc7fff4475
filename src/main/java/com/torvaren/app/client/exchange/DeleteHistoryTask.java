/*
 * Sends one blocking HTTP request whose first reply line is parsed by QueryParser into named
 * values rather than split on spaces. The "result" value decides is_ok, and on "0" the "error"
 * value becomes the message. The result Bundle also carries back any non-empty order_id from the
 * caller's extras. It is stored through setSupportBundle and then sent to the receiver held by
 * ExchangeTask.
 */
package com.torvaren.app.client.exchange;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.torvaren.app.client.application.RutaxiOnlineApplication;
import com.torvaren.app.client.url.HttpConnector;
import com.torvaren.app.client.params.QueryParser;
import com.torvaren.app.client.params.QueryParser.ParamValue;
import com.torvaren.jto.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

public final class DeleteHistoryTask extends ExchangeTask {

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
				// first line: key/value pairs with "result" and, on failure, "error"
				String line = reader.readLine();
				if (line != null) {
					line = line.trim();
					HashMap<String,ParamValue> parsedLine = QueryParser.parseMap(line);
					// A line with no "result" key, or one for which parseMap returns null or an
					// empty map, still counts as a completed read but gives is_ok false and error
					// null.
					if (parsedLine != null && !parsedLine.isEmpty() && parsedLine.containsKey("result")) {
						// The value is cast to String, so a non-String value throws and the task
						// reports the network error.
						String result = (String) parsedLine.get("result").getValue();
						if (!TextUtils.isEmpty(result)) {
							if (result.equals("1")) {
								ok = true;
							} else if (result.equals("0")) {
								ParamValue paramValue = parsedLine.get("error");
								if (paramValue != null) {
									error = (String) paramValue.getValue();
								}
							}
						}
					}
				}
			} finally {
				reader.close();
			}
			// Any exception, including a failed connection or a failed cast, leaves success false.
			success = true;
		} catch (Exception e) {
		}
		if (!success)
			error = context.getString(R.string.executors_network_error);
		Bundle resultData = new Bundle();
		resultData.putBoolean("is_ok", success && ok);
		resultData.putInt("exchange_response", success ? 0 : 1);
		resultData.putString("error", error);
		// The order id is copied whether or not the exchange succeeded, so it is also present on
		// the network-error path. An empty or absent id is left out.
		if (extras != null) {
			String orderId = extras.getString("order_id");
			if (!TextUtils.isEmpty(orderId)) {
				resultData.putString("order_id", orderId);
			}
		}		
		RutaxiOnlineApplication application = RutaxiOnlineApplication.from(context);
		application.setSupportBundle(resultData);
		super.sendResult(success ? 0 : 1, resultData);
	}

}
