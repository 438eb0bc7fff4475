/*
 * Requests a fixed external address, reads the whole response body line by line, and reports only
 * whether the read succeeded: result code 0 with is_ok true, or 1 with is_ok false. None of the
 * string arguments shapes the request, and the body is neither kept nor stored on the application.
 */
package com.torvaren.app.client.exchange;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.torvaren.app.client.application.RutaxiOnlineApplication;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public final class FetchExternalIp extends ExchangeTask {

	@Override
	protected void doExchange(String serviceUrl, String s1, String s2, Context ctx, ResultReceiver resultReceiver, Bundle bundle) {
        boolean success;
		try {
            final URL targetUrl = new URL("http://ipcheck.example/ip/?all");
            try {
                final URLConnection connection = targetUrl.openConnection();
                BufferedReader bufferedReader;
                try {
                    bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
                    try {
                        try {

                            final StringBuilder sb = new StringBuilder();
                            for (String line; (line = bufferedReader.readLine()) != null; ) {
                                try {
                                    sb.append(line).append("\n");
                                } catch (Exception e) {

                                }
                            }
                            sb.toString().length();
                        } catch (Exception exception) {
                            throw new Exception();
                        }
                    } finally {
                        // Closing in finally releases the stream whether reading finished or
                        // threw; each inner rethrow ends in the outermost catch as success false.
                        bufferedReader.close();
                    }
                    success = true;
                } catch (Exception exception) {
                    throw new Exception();
                }
            } catch (Exception exception) {
                throw new Exception();
            }
		} catch(Exception exception) {
			success = false;
		}

        // The cast runs outside the try, so ctx must be the application object itself; any other
        // Context would throw here after the exchange.
        final RutaxiOnlineApplication app = (RutaxiOnlineApplication) ctx;
        RutaxiOnlineApplication.from(ctx);

        Bundle resultBundle = new Bundle();
        resultBundle.putBoolean("is_ok", success);
        // The error entry is null even on failure, so callers learn the outcome from is_ok and the
        // result code.
        resultBundle.putString("error", null);
        sendResult(success ? 0 : 1, resultBundle);
	}
}
