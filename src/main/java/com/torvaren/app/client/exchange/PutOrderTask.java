/*
 * Sends an order request, parses the first response line into a Tariff, and stores it on the
 * application as the put-order result. A first token of 1 enables the tariff and fills title,
 * subtitle and description from the next fields; any other token disables it and keeps the rest of
 * the line as its encoded description. On a transport or read failure the tariff is disabled with
 * the executors_network_error string as its description.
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
import java.net.URL;
import java.net.URLConnection;

public final class PutOrderTask extends ExchangeTask {

    @Override
    protected void doExchange(String address, String params, String s2, Context ctx, ResultReceiver resultReceiver, Bundle bundle) {
        Tariff tariff = new Tariff();

        boolean success;
        try {

            URL url = HttpConnector.buildUrl(address, params, s2);
            URLConnection con = url.openConnection();
            HttpConnector.applySsl(con);

            BufferedReader stream = new BufferedReader(new InputStreamReader(con.getInputStream(), "utf-8"));
            try {
                String line = stream.readLine();
                String[] fp;
                if (line != null) {
                    // Trimming first keeps leading spaces from creating an empty first token; an
                    // empty line gives [""] and takes the disabled branch with no description.
                    fp = line.trim().split(" +");
                    if (fp.length > 0) {
                        if (fp[0].equals("1")) {
                            // The limit of 4 keeps spaces inside the description: "1 Economy 120
                            // Air conditioning" gives title Economy, subtitle 120 and description
                            // "Air conditioning".
                            fp = line.trim().split(" +", 4);
                            tariff.setEnabled(true);
                            if (fp.length >= 2)
                                tariff.setTitle(fp[1]);
                            if (fp.length >= 3)
                                tariff.setSubtitle(fp[2]);
                            if (fp.length >= 4)
                                tariff.setDescription(fp[3]);
                        }
                        else {
                            fp = line.trim().split(" +", 2);
                            tariff.setEnabled(false);
                            if (fp.length > 1)
                                tariff.setEncodedDescription(fp[1]);
                        }
                    }
                }
            }
            catch(Exception exception) {
                throw new Exception();
            }
            finally {
                stream.close();
            }
            success = true;
        } catch(Exception exception) {
            success = false;
        }
        if (!success) {
            tariff.setEnabled(false);
            tariff.setDescription(ctx.getString(R.string.executors_network_error));
        }

        Bundle resultBundle = new Bundle();
        resultBundle.putBoolean("is_ok", success);
        // The error entry is null in every case; error details travel only in the stored tariff.
        resultBundle.putString("error", null);

        final RutaxiOnlineApplication rutaxiOnlineApplication = RutaxiOnlineApplication.from(ctx);
        rutaxiOnlineApplication.setPutOrderResult(tariff);

        sendResult(success ? 0 : 1, resultBundle);
    }
}
