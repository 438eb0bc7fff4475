/*
 * Fetches a promo-code list over HTTP and passes it, with the phone number, to the application
 * through applyCityServices. Codes are accepted only from a first line of the form "1
 * code1&code2"; any other status leaves the list null. The outcome is reported through sendResult
 * as code 0 or 1 with no bundle.
 */
package com.torvaren.app.client.exchange;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.torvaren.app.client.application.RutaxiOnlineApplication;
import com.torvaren.app.client.url.HttpConnector;
import com.torvaren.app.client.request.PromoUrlBuilder;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLConnection;

public class FetchPromoCodesTask extends ExchangeTask {
	@Override
	protected void doExchange(String applicationInfo, String server, String phoneNumber, Context context, ResultReceiver resultReceiver, Bundle bundle) {
		boolean isExchangeOk = false;
		String[] result = null;
        try {
			URLConnection connection = HttpConnector.buildUrl(applicationInfo, server, new PromoUrlBuilder().buildPromoUrl()).openConnection();
			HttpConnector.applySsl(connection);
			BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
			try {
				String message = in.readLine();
				if (message != null) {
					// Splits on runs of spaces with limit 2, so "1  A&B" gives status "1" and
					// payload "A&B", which then becomes the array {"A", "B"}.
					String[] items = message.trim().split(" +", 2);
					if (items.length > 0 && items[0].trim().equals("1") && items.length > 1) {
						items = items[1].split("&");
						int length = items.length;
						if (length > 0) {
							result = new String[length];
							System.arraycopy(items, 0, result, 0, length);
						}
					}
				}
			} catch (Exception e) {
				throw new Exception();
			} finally {
                in.close();
			}
			isExchangeOk = true;
		} catch (Exception e2) {
		}
		// Called on every outcome; when nothing was parsed the list passed on is null.
		RutaxiOnlineApplication.from(context).applyCityServices(phoneNumber, result);
		sendResult(isExchangeOk ? 0 : 1, null);
    }
}
