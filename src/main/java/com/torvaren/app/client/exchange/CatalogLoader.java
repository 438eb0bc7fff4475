/*
 * Town loading is attempted before every dispatch, but the application's city list is replaced
 * only when the load succeeds.
 */
package com.torvaren.app.client.exchange;

import com.torvaren.app.client.application.RutaxiOnlineApplication;
import com.torvaren.app.client.exchange.status.RemoteLoader;
import com.torvaren.app.client.towns.result.SingleResult;

/**
 * Refreshes the town list and then dispatches the request.
 */
public final class CatalogLoader {

   public static void refreshCatalog(int requestId) {
      SingleResult result = RemoteLoader.loadTowns();
      if (!result.failed) {
         RutaxiOnlineApplication.getInstance().setCities(result.towns);
      }

      // Runs whether or not the town load succeeded, so the request is never held back by a failed
      // refresh.
      RutaxiOnlineApplication.getInstance().dispatchRequest(requestId);
   }
}
