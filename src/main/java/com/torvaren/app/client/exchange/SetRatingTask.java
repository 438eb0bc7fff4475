/*
 * Sends one request built from the address and parameters and reports the answer. The first
 * response line holds a status token, where "1" means success, and an optional message. Any
 * failure becomes the network-error text. The result bundle is stored on the application and also
 * sent as the result.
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

public class SetRatingTask extends ExchangeTask {

	@Override
	protected void doExchange(String address, String params, String s2, Context ctx, ResultReceiver resultReceiver, Bundle bundle) {
        boolean resultOk = false;
        String param = null;

        boolean success;
        try {

            URL url = HttpConnector.buildUrl(address, params, s2);
            URLConnection con = url.openConnection();
            HttpConnector.applySsl(con);

            BufferedReader stream = new BufferedReader(new InputStreamReader(con.getInputStream(), "utf-8"));
            try {
                String line = stream.readLine();
                if (line != null) {
                    // Limit 2 keeps spaces inside the message: "1  Thanks a lot" gives ["1",
                    // "Thanks a lot"], while "0" leaves param null.
                    String[] fp = line.trim().split(" +", 2);
                    if (fp.length > 0) {
                        resultOk = fp[0].trim().equals("1");
                        if (fp.length > 1) {
                            param = fp[1].trim();
                        }
                    }
                }
            }
            catch(Exception exception) {
                // Rethrown so the outer catch marks the exchange failed; finally still closes the
                // stream.
                throw new Exception();
            }
            finally {
                stream.close();
            }
            success = true;
        } catch(Exception exception) {
            success = false;
        }

        // This replaces any message already parsed.
        if (!success)
            param = ctx.getString(R.string.executors_network_error);



        Bundle resultBundle = new Bundle();
       resultBundle.putBoolean("is_ok", success && resultOk);
       // 1 marks a transport failure only; a server answer other than "1" still gives 0 here, with
       // is_ok false.
       resultBundle.putInt("exchange_response", !success ? 1 : 0);
       resultBundle.putString("error", param);

        final RutaxiOnlineApplication rutaxiOnlineApplication = RutaxiOnlineApplication.from(ctx);
        rutaxiOnlineApplication.setOrderBundle(resultBundle);

        sendResult(success ? 0 : 1, resultBundle);

    }
}
