package com.torvaren.app.client.exchange;

import com.torvaren.app.client.application.RutaxiOnlineApplication;
import com.torvaren.app.client.exchange.status.RemoteLoader;
import com.torvaren.app.client.network.exchange.api.model.SingleResult;

/**
 * Refreshes the pending offer and then dispatches the request.
 */
public final class CatalogLoader {

   public static void refreshCatalog(int requestId) {
      SingleResult result = RemoteLoader.load();
      if (!result.failed) {
         RutaxiOnlineApplication.getInstance().setPendingOffer(result.data);
      }

      // Dispatched whether or not the load failed, so waiters are always released.
      RutaxiOnlineApplication.getInstance().dispatchRequest(requestId);
   }
}
