/*
 * A second JobIntentService that handles only five of the actions defined in WorkJobIntentService:
 * favorites, history, catalog refresh, transport points and promo codes. It reuses that class's
 * action and extra constants and starts the same tasks with the same arguments, so senders can
 * route these actions to either service unchanged. Because it has its own job id, its work is
 * queued apart from WorkJobIntentService's queue. Any other action is ignored.
 */
package com.torvaren.app.client.service;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;
import android.support.v4.app.JobIntentService;
import android.text.TextUtils;

import com.torvaren.app.client.exchange.CatalogLoader;
import com.torvaren.app.client.exchange.FetchHistoryTask;
import com.torvaren.app.client.exchange.FetchFavoritesTask;
import com.torvaren.app.client.exchange.FetchPromoCodesTask;
import com.torvaren.app.client.exchange.TransportLoader;

public class WorkJobIntentService2 extends JobIntentService {

    public static void enqueueJob(Context context, Intent work) {
        // Must stay different from 1001, the id WorkJobIntentService uses, because
        // JobIntentService expects one fixed id per service class.
        enqueueWork(context, WorkJobIntentService2.class, 1002, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
		String action = intent.getAction();

		if (TextUtils.isEmpty(action))
			return;

		// Only these four common extras are read; PARAM_EXT_1 is not, because the delete-history
		// action is not handled here.
		final ResultReceiver receiver = intent.getParcelableExtra(WorkJobIntentService.STATUS_RECEIVER);
		String request = intent.getStringExtra(WorkJobIntentService.REQUEST);
		String domain = intent.getStringExtra(WorkJobIntentService.DOMAIN);
		String cityId = intent.getStringExtra(WorkJobIntentService.PARAM_CITY_ID);

		if(action.equals(WorkJobIntentService.ACTION_GET_FAVORITES)) {
			try {
				new FetchFavoritesTask().execute(domain, cityId, request, getApplicationContext(), receiver, null);
			} catch (Exception e) {
			}
		}else if(action.equals(WorkJobIntentService.ACTION_GET_HISTORY)){
			try {
				new FetchHistoryTask().execute(domain, cityId, request, getApplicationContext(), receiver,  null);
			} catch (Exception e) {
			}
		}else if(action.equals(WorkJobIntentService.ACTION_GET_CITIES_WITH_BRANDS)){
			try {
				int requestId = intent.getIntExtra(WorkJobIntentService.PARAM_REQUEST_ID, 0);
				CatalogLoader.refreshCatalog(requestId);
			} catch (Exception e) {
			}
		}else if(action.equals(WorkJobIntentService.ACTION_GET_AIRPORTS_AND_STATION)){
			try {
				int requestId = intent.getIntExtra(WorkJobIntentService.PARAM_REQUEST_ID, 0);
				String login = intent.getStringExtra(WorkJobIntentService.PARAM_LOGIN);
				String password = intent.getStringExtra(WorkJobIntentService.PARAM_PASSWORD);

				TransportLoader.loadTransportPoints(requestId, domain, cityId, login, password, getApplicationContext());

			} catch (Exception e) {
			}
		}else if(action.equals(WorkJobIntentService.ACTION_GET_PROMO_CODES)){
			try {
				// As in WorkJobIntentService, the city id fills both the second and third
				// arguments, and REQUEST is ignored.
				new FetchPromoCodesTask().execute(domain, cityId, cityId, getApplicationContext(), receiver,  null);
			} catch (Exception e) {
			}
		}
    }
}
