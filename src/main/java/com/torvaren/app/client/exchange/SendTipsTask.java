/*
 * Sends one tips request built from address, params and s2, reads only the first response line,
 * and stores a CheckResult on the application as the send-tips result. Two flags combine: success
 * covers the network read, and resultOk requires the first token to equal 1.
 */
package com.torvaren.app.client.exchange;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.torvaren.app.client.application.RutaxiOnlineApplication;
import com.torvaren.app.client.url.HttpConnector;
import com.torvaren.app.client.model.CheckResult;
import com.torvaren.jto.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

/**
 * Reads the first response line and stores a pass/fail result with optional error text as the
 * send-tips result.
 */
public final class SendTipsTask extends ExchangeTask {

    @Override
    protected void doExchange(String address, String params, String s2, Context ctx, ResultReceiver resultReceiver, Bundle bundle) {
        String errorText = null;
        boolean resultOk = false;

        boolean success;
        try {

            URL url = HttpConnector.buildUrl(address, params, s2);
            URLConnection con = url.openConnection();
            HttpConnector.applySsl(con);

            BufferedReader stream = new BufferedReader(new InputStreamReader(con.getInputStream(), "utf-8"));
            try {
                String line = stream.readLine();
                if (line != null) {
                    // The limit of 2 keeps the whole rest of the line as the error text.
                    String[] fp = line.split(" +", 2);
                    if (fp.length > 0) {
                        // The comparison is exact, so "01" or "1," do not count as ok; with limit
                        // 2, "0 Amount too low" gives error text "Amount too low".
                        resultOk = fp[0].equals("1");
                        if (!resultOk && fp.length > 1) {
                            errorText = fp[1];
                        }
                    }
                }
            }
            catch(Exception exception) {
                throw new Exception();
            }
            finally {
                // Closing in finally runs both after a successful read and after a rethrown read
                // error.
                stream.close();
            }
            success = true;
        } catch(Exception exception) {
            success = false;
        }
        if (!success)
            errorText = ctx.getString(R.string.executors_network_error);

        Bundle resultBundle = new Bundle();
        resultBundle.putBoolean("is_ok", success);
        resultBundle.putString("error", errorText);

        final RutaxiOnlineApplication rutaxiOnlineApplication = RutaxiOnlineApplication.from(ctx);


        // When success is false the stored result is never ok, whatever resultOk held, and it
        // carries the executors_network_error string; the bundle gets the same error text and
        // is_ok equal to success.
        final CheckResult result = new CheckResult(success && resultOk, errorText);
        rutaxiOnlineApplication.setSendTipsResult(result);

        sendResult(success ? 0 : 1, resultBundle);
    }
}
