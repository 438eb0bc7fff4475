/*
 * Fetches the startup status for a login and password and parses its first line into an
 * ExchangeStatus: checkStatus is true for a leading "1" and message holds the rest. Any failure to
 * connect, read or close sets error rather than throwing, so callers always get an object back.
 */
package com.torvaren.app.client.exchange.status;

import com.torvaren.app.client.url.HttpConnector;
import com.torvaren.app.client.towns.result.ExchangeStatus;
import com.torvaren.app.client.request.StartupUrlBuilder;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class ExchangeStatusClient {

    public static ExchangeStatus fetchStatus(String login, String password) {
        ExchangeStatus exchangeStatus = new ExchangeStatus();
        BufferedReader in;
        try {
            URL startupUrl = HttpConnector.buildUrl(StartupUrlBuilder.buildStartupUrl(login, password), false);
            URLConnection connection = startupUrl.openConnection();
            HttpConnector.applySsl(connection);
            in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
            try {
                String response = in.readLine();
                if (response != null) {
                    // e.g. "1  welcome back" gives checkStatus true and message "welcome back"; an
                    // empty body leaves both fields untouched.
                    String[] parts = response.trim().split(" +", 2);
                    if (parts.length > 0) {
                        exchangeStatus.checkStatus = parts[0].trim().equals("1");
                        if (parts.length > 1) {
                            exchangeStatus.message = parts[1].trim();
                        }
                    }
                }
            } catch (Exception e) {
                // Rethrown so read failures also reach the outer catch and set error, after
                // finally has closed the reader.
                throw new Exception();
            } finally {
                in.close();
            }
        } catch (Exception e2) {
            exchangeStatus.error = true;
        }
        return exchangeStatus;
    }

}
