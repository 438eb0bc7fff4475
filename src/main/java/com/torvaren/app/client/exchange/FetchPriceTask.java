/*
 * Requests a price over HTTP and turns the first response line into a Tariff, whose leading token
 * decides the layout: "1" gives an enabled tariff with title, encoded description and ids, while
 * any other token gives a disabled one with an optional description. If connecting, reading or
 * parsing fails, the tariff is forced to disabled and a localized network error is attached. The
 * result bundle carries "is_ok" and "error", and sendResult reports code 0 or 1 after the tariff
 * is saved with setPriceResult.
 */
package com.torvaren.app.client.exchange;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.torvaren.app.client.application.RutaxiOnlineApplication;
import com.torvaren.app.client.url.HttpConnector;
import com.torvaren.app.client.model.Tariff;
import com.torvaren.jto.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLConnection;

/**
 * Price exchange that reads a single status line and stores the resulting route on the
 * application, even when the request fails.
 */
public final class FetchPriceTask extends ExchangeTask {

    @Override
    protected void doExchange(String applicationInfo, String server, String phoneNumber, Context context, ResultReceiver resultReceiver, Bundle bundle) {
        boolean isExchangeOk = false;
        String errorMessage = null;
        // Created before the request so there is always a tariff to store, even when connecting or
        // reading throws.
        Tariff route = new Tariff();
        try {
            URLConnection connection = HttpConnector.buildUrl(applicationInfo, server, phoneNumber).openConnection();
            HttpConnector.applySsl(connection);
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
            try {
                String firstLine = in.readLine();
                if (firstLine != null) {
                    // This first split only inspects the leading token; the line is split again
                    // below with a limit so later fields keep their inner spaces.
                    String[] parts = firstLine.trim().split(" ");
                    if (parts.length > 0) {
                        if (parts[0].equals("1")) {
                            // Limit 4 leaves everything after the third space in the ids field,
                            // e.g. "1 Econom abc 3 7 9" gives title "Econom", description "abc"
                            // and ids "3 7 9".
                            parts = firstLine.trim().split(" ", 4);
                            route.setEnabled(true);
                            if (parts.length >= 2) {
                                route.setTitle(parts[1]);
                            }
                            if (parts.length >= 3) {
                                route.setEncodedDescription(parts[2]);
                            }
                            if (parts.length >= 4) {
                                route.parseIds(parts[3]);
                            }
                        } else {
                            // Limit 2 keeps the whole remainder as the description, e.g. "0 no
                            // cars nearby" gives description "no cars nearby".
                            parts = firstLine.trim().split(" ", 2);
                            route.setEnabled(false);
                            if (parts.length > 1) {
                                route.setEncodedDescription(parts[1]);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Rethrown so that any parsing failure lands in the outer catch like a network
                // failure, after finally has closed the reader.
                throw new Exception();
            } finally {
                in.close();
            }
            // Reached only when reading, parsing and closing all finished without an exception,
            // which includes an empty response.
            isExchangeOk = true;
        } catch (Exception e2) {
        }
        // Clears an enabled flag set before a later step threw, so a failed exchange never stores
        // an enabled tariff.
        if (!isExchangeOk) {
            route.setEnabled(false);
            errorMessage = context.getString(R.string.executors_network_error);
        }
        Bundle result = new Bundle();
        result.putBoolean("is_ok", isExchangeOk);
        result.putString("error", errorMessage);
        // The route is stored before the result is sent, so a receiver reading the price result
        // sees this one.
        RutaxiOnlineApplication.from(context).setPriceResult(route);
        // result code 0 means success, 1 means failure
        sendResult(isExchangeOk ? 0 : 1, result);
    }

}
