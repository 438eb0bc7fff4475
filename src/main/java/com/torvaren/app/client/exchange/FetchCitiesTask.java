/*
 * Downloads city records, one per line as "[key=value]" groups, and turns each into a Route keyed
 * by its lower-cased id. The Routes are then sorted with CityNameComparator and stored on the
 * application. The list is stored even when the download fails partway, so a failure can leave an
 * empty or partial city list. The bundle always carries a null error, and the result code is 0
 * only when every line was read and the reader closed.
 */
package com.torvaren.app.client.exchange;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.torvaren.app.client.application.RutaxiOnlineApplication;
import com.torvaren.app.client.sort.CityNameComparator;
import com.torvaren.app.client.model.Route;
import com.torvaren.app.client.url.HttpConnector;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FetchCitiesTask extends ExchangeTask {

   @Override
   protected void doExchange(String host, String path, String params, Context context, ResultReceiver receiver, Bundle bundle) {
      // Keyed by id, so a later line with the same id replaces the earlier Route.
      HashMap<String, Route> map = new HashMap<>();
      int loaded = 0;
      try {
         // The URL comes from params and the true flag only; host and path are not passed here.
         URLConnection connection = HttpConnector.buildUrl(params, true).openConnection();
         HttpConnector.applySsl(connection);
         BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
         try {
            String line;
            while ((line = reader.readLine()) != null) {
               try {
                  // each line holds "[key=value]" pairs
                  Matcher matcher = Pattern.compile("\\[([^\\]]+)\\]").matcher(line);
                  Route route = new Route();
                  while (matcher.find()) {
                     // The limit of 2 keeps later '=' inside the value: "[url=a=b]" gives key
                     // "url" and value "a=b". Groups without '=' are skipped.
                     String[] pair = matcher.group(1).split("=", 2);
                     if (pair.length == 2) {
                        try {
                           // Keys are trimmed and lower-cased, so "[ ID = Msk ]" is read as id
                           // with value "Msk", which is then stored as "msk".
                           String key = pair[0].trim().toLowerCase();
                           String value = pair[1].trim();
                           // The mapping is id to title (lower-cased), title to name, url to code,
                           // telpref to description, tellen to type and money to from. Other keys
                           // are ignored.
                           if (key.equals("id")) {
                              route.setTitle(value.toLowerCase());
                           } else if (key.equals("title")) {
                              route.setName(value);
                           } else if (key.equals("url")) {
                              route.setCode(value);
                           } else if (key.equals("telpref")) {
                              route.setDescription(value);
                           } else if (key.equals("tellen")) {
                              // A non-numeric tellen is caught by the per-field handler, so only
                              // that field is lost.
                              route.setType(Integer.parseInt(value));
                           } else if (key.equals("money")) {
                              route.setFrom(value);
                           }
                        } catch (Exception e) {
                           // skip malformed field
                        }
                     }
                  }
                  String id = route.getTitle();
                  // Lines without an id are dropped.
                  if (!TextUtils.isEmpty(id)) {
                     map.put(id, route);
                  }
               } catch (Exception e) {
                  // skip malformed line
               }
            }
         } catch (Exception e) {
            throw new Exception();
         } finally {
            reader.close();
         }
         loaded = 1;
      } catch (Exception e) {
         // loaded stays 0
      }

      ArrayList<Route> list = new ArrayList<>();
      for (Route route : map.values()) {
         list.add(route);
      }
      // HashMap iteration order is undefined, so sorting gives the stored list a defined order.
      Collections.sort(list, new CityNameComparator());
      // Runs on failure too, replacing the cities with whatever was parsed.
      RutaxiOnlineApplication.from(context).setCities(list);

      Bundle result = new Bundle();
      result.putBoolean("is_ok", loaded != 0);
      result.putString("error", null);
      // 1 becomes code 0 and 0 becomes code 1.
      this.sendResult(loaded ^ 1, result);
   }
}
