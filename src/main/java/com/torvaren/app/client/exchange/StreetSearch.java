/*
 * Sends a street search and reads one UTF-8 line of the form "<code> <data>". When the code is
 * "1", the data is split on "&|&" into street id, house and street name. is_ok is true only when
 * the connection succeeded and the code was "1". The error is the network message when the
 * connection failed, and the server's message (or null) when the code was not "1". The bundle is
 * stored on the application and sent with code 0 whenever the connection succeeded.
 */
package com.torvaren.app.client.exchange;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.torvaren.app.client.application.RutaxiOnlineApplication;
import com.torvaren.app.client.url.HttpConnector;
import com.torvaren.jto.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLConnection;

public final class StreetSearch extends ExchangeTask {

   @Override
   protected void doExchange(String host, String path, String params, Context context, ResultReceiver receiver, Bundle bundle) {
      boolean isOk = false;
      String error = null;
      String serverError = null;
      String text = null;
      boolean success = false;
      String street = null;
      String house = null;
      String streetId = null;
      boolean connected;
      try {
         URLConnection connection = HttpConnector.buildUrl(host, path, params).openConnection();
         HttpConnector.applySsl(connection);
         BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
         try {
            // response: "<code> <data>", code 1 = found, code 0 = error message follows
            String line = reader.readLine();
            String[] parts;
            // Trimming, then splitting with a limit of 2, keeps inner spaces in the data: "1
            // 42&|&7&|&Main Street" gives code "1" and data "42&|&7&|&Main Street".
            if (line != null && (parts = line.trim().split(" +", 2)).length > 0) {
               String code = parts[0].trim();
               success = code.equals("1");
               if (success) {
                  String data = parts.length > 1 ? parts[1] : null;
                  if (!TextUtils.isEmpty(data)) {
                     // The example gives streetId "42", house "7", street "Main Street" and text
                     // "Main Street, 7". Fewer than three fields leave all of them null while
                     // success stays true.
                     String[] fields = data.split("\\&\\|\\&");
                     if (fields.length >= 3) {
                        streetId = fields[0];
                        house = fields[1];
                        street = fields[2];
                        text = street + ", " + house;
                     }
                  }
               } else if (code.equals("0") && parts.length > 1) {
                  serverError = parts[1].trim();
               }
            }
         } finally {
            reader.close();
         }
         connected = true;
      } catch (Exception e) {
         connected = false;
      }

      // A "1" response with missing or short data still counts as ok, with null result fields.
      if (connected && success) {
         isOk = true;
      }
      if (!connected) {
         error = context.getString(R.string.executors_network_error);
      } else if (!success) {
         error = serverError;
      }

      Bundle result = new Bundle();
      result.putBoolean("is_ok", isOk);
      result.putString("error", error);
      result.putString("result_text", text);
      result.putString("result_street_id", streetId);
      result.putString("result_street", street);
      result.putString("result_house", house);
      RutaxiOnlineApplication.from(context).setAddressSearchBundle(result);
      // A successful connection sends 0 even when the server reported an error.
      this.sendResult(connected ? 0 : 1, result);
   }
}
