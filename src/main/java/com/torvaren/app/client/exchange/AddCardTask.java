package com.torvaren.app.client.exchange;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.torvaren.app.client.application.RutaxiOnlineApplication;
import com.torvaren.app.client.url.HttpConnector;
import com.torvaren.app.client.model.SearchOption;
import com.torvaren.jto.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

/**
 * Reads the first response line and stores the outcome as the card-add result; the numeric
 * result code is 0 on transport success, 1 on any failure.
 */
public final class AddCardTask extends ExchangeTask {

    @Override
    protected void doExchange(String address, String params, String s2, Context ctx, ResultReceiver resultReceiver, Bundle bundle) {
        String errorText = null;
        boolean resultOk = false;
        String param2 = null;

        boolean success;
        try {

            URL url = HttpConnector.buildUrl(address, params, s2);
            URLConnection con = url.openConnection();
            HttpConnector.applySsl(con);

            BufferedReader stream = new BufferedReader(new InputStreamReader(con.getInputStream(), "utf-8"));
            try {
                String line = stream.readLine();
                if (line != null) {
                    // Splitting on runs of spaces means "1  abc" gives ["1","abc"]; a leading
                    // space yields an empty first token, so the line counts as not ok. The error
                    // text is the whole rest of the line.
                    String[] fp = line.split(" +");
                    if (fp.length > 0) {
                        // "1" means success; otherwise the rest of the line is the error text
                        resultOk = fp[0].equals("1");
                        if (!resultOk && fp.length > 1) {
                            errorText = line.split(" +", 2)[1];
                        } else if (resultOk && fp.length > 1) {
                            // With three tokens the third is kept, with two the second; with four
                            // or more tokens nothing is kept.
                            if (fp.length == 3) {
                                param2 = fp[2];
                            } else if (fp.length == 2) {
                                param2 = fp[1];
                            }
                            // An empty value is stored as null so the result holds no value rather
                            // than a blank one.
                            if (TextUtils.isEmpty(param2))
                                param2 = null;
                        }
                    }
                }
            }
            catch(Exception exception) {
                // Any parse error is rethrown so the outer handler marks the exchange as failed;
                // the finally block still closes the reader.
                throw new Exception();
            }
            finally {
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
        // Only counts as ok when both the transport and the server's "1" succeeded.
        final SearchOption result = new SearchOption(success && resultOk, param2, errorText);
        rutaxiOnlineApplication.setCardAddResult(result);

        sendResult(success ? 0 : 1, resultBundle);
    }
}
