/*
 * Fetches cards as a single UTF-8 line of space-separated tokens and builds Card objects from
 * "key|value" entries joined by "&&". Two kinds of failure are kept apart. If connecting or
 * reading fails, the network message is used, is_ok is false and the result code is 1. If the
 * server answers with something other than "1", its message becomes the error, while is_ok stays
 * true and the code is 0. The SearchResult given to setCardsResult is marked successful only when
 * both checks pass.
 */
package com.torvaren.app.client.exchange;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.torvaren.app.client.application.RutaxiOnlineApplication;
import com.torvaren.app.client.model.Card;
import com.torvaren.app.client.model.SearchResult;
import com.torvaren.app.client.url.HttpConnector;
import com.torvaren.jto.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLConnection;
import java.util.ArrayList;

public final class FetchCardsTask extends ExchangeTask {

   @Override
   protected void doExchange(String host, String path, String params, Context context, ResultReceiver receiver, Bundle bundle) {
      ArrayList<Card> list = new ArrayList<>();
      String error = null;
      String serverError = null;
      boolean success = false;
      boolean connected;
      try {
         URLConnection connection = HttpConnector.buildUrl(host, path, params).openConnection();
         HttpConnector.applySsl(connection);
         BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
         try {
            // response: "1 [<field>] <key>|<value>&&<key>|<value>..." or "0 <message>"
            String line = reader.readLine();
            String[] parts;
            // An empty line splits to a single empty token, so success is false and there is no
            // server error.
            if (line != null && (parts = line.split(" +")).length > 0) {
               success = parts[0].equals("1");
               if (!success && parts.length > 1) {
                  // The limit of 2 keeps the whole message with its spaces: "0 Card not found"
                  // gives "Card not found".
                  serverError = line.split(" +", 2)[1];
               } else if (success && parts.length > 1) {
                  String data;
                  // With three tokens the middle one is skipped and the third is the data. With
                  // two tokens the second is the data. Four or more tokens give null data, so no
                  // cards are listed even though success is true.
                  if (parts.length == 3) {
                     String first = parts[1];
                     data = parts[2];
                  } else if (parts.length == 2) {
                     data = parts[1];
                  } else {
                     data = null;
                  }

                  if (!TextUtils.isEmpty(data)) {
                     // "A1|Visa&&B2|Master" yields Card("A1", "Visa") and Card("B2", "Master").
                     // Entries without a '|' are dropped, and fields after the second are ignored.
                     String[] entries = data.split("&&");
                     if (entries.length > 0) {
                        for (String entry : entries) {
                           if (!TextUtils.isEmpty(entry)) {
                              String[] fields = entry.split("\\|");
                              if (fields.length > 1) {
                                 list.add(new Card(fields[0], fields[1]));
                              }
                           }
                        }
                     }
                  }
               }
            }
         } finally {
            reader.close();
         }
         // Reached only when reading and closing finished without an exception.
         connected = true;
      } catch (Exception e) {
         connected = false;
      }

      if (!connected) {
         error = context.getString(R.string.executors_network_error);
      } else if (!success) {
         error = serverError;
      }

      Bundle result = new Bundle();
      // is_ok reflects only the connection; a server-side "0" still sets it true.
      result.putBoolean("is_ok", connected);
      result.putString("error", error);
      RutaxiOnlineApplication.from(context).setCardsResult(new SearchResult(connected && success, list, error), true);
      this.sendResult(connected ? 0 : 1, result);
   }
}
