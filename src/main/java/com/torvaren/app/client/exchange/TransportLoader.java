/*
 * Collects airports and then stations from ExchangeListClient into one AddressType list, tagging
 * each item with a type code for its kind. The combined list is passed with the request id to
 * updateAirportsStations. Failed or empty lists add nothing, but the update is still made.
 */
package com.torvaren.app.client.exchange;

import android.content.Context;

import com.torvaren.app.client.application.RutaxiOnlineApplication;
import com.torvaren.app.client.model.AddressType;
import com.torvaren.app.client.exchange.status.ExchangeListClient;
import com.torvaren.app.client.towns.result.ListResult;

import java.util.ArrayList;

public final class TransportLoader {

   public static void loadTransportPoints(int requestId, String domain, String cityId, String login, String password, Context context) {
      ArrayList<AddressType> list = new ArrayList<>();
      ListResult airports = ExchangeListClient.fetchList("airports", domain, cityId, login, password);
      if (!airports.failed && airports.items != null) {
         for (AddressType point : airports.items) {
            // setType overwrites the type each item came with, on the returned items themselves.
            point.setType(11031);
            list.add(point);
         }
      }

      // stations are only requested when the airports request went through
      if (!airports.failed) {
         ListResult stations = ExchangeListClient.fetchList("stations", domain, cityId, login, password);
         if (!stations.failed && stations.items != null) {
            for (AddressType point : stations.items) {
               point.setType(11032);
               list.add(point);
            }
         }
      }

      // Called even when both requests failed, in which case the list is empty. Airports always
      // come before stations.
      RutaxiOnlineApplication.getInstance().updateAirportsStations(requestId, list);
   }
}
