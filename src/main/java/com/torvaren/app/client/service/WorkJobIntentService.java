/*
 * Runs background work for the client through JobIntentService and routes each request by its
 * intent action to one exchange task or loader. Callers build an intent with one of the action
 * constants below, put their data under the extra keys defined here, and pass it to enqueueJob;
 * onHandleWork then runs on the job's worker thread. Most tasks get the same six arguments: server
 * domain, city id, request string, application context, result receiver and an optional Bundle.
 * Every branch swallows its exceptions, so this service never sends anything to the receiver when
 * a task fails to start.
 */
package com.torvaren.app.client.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.app.JobIntentService;
import android.text.TextUtils;

import com.torvaren.app.client.exchange.FetchAddressObjectsTask;
import com.torvaren.app.client.exchange.CatalogLoader;
import com.torvaren.app.client.exchange.ClearRemoteCache;
import com.torvaren.app.client.exchange.EditFavoriteTask;
import com.torvaren.app.client.exchange.FetchTariffsInfoTask;
import com.torvaren.app.client.exchange.ListenPasswordTask;
import com.torvaren.app.client.exchange.StartDataLoader;
import com.torvaren.app.client.exchange.RemindPasswordTask;
import com.torvaren.app.client.exchange.FetchOrdersStateTask;
import com.torvaren.app.client.exchange.FetchCityBrandTask;
import com.torvaren.app.client.exchange.SetRatingTask;
import com.torvaren.app.client.exchange.FetchExternalIp;
import com.torvaren.app.client.exchange.SendTipsTask;
import com.torvaren.app.client.exchange.FetchCorpBalanceTask;
import com.torvaren.app.client.exchange.FetchHistoryTask;
import com.torvaren.app.client.exchange.FetchFavoritesTask;
import com.torvaren.app.client.exchange.PutOrderTask;
import com.torvaren.app.client.exchange.SendGpsTask;
import com.torvaren.app.client.exchange.RemoveCardTask;
import com.torvaren.app.client.exchange.PayTask;
import com.torvaren.app.client.exchange.AddCardTask;
import com.torvaren.app.client.exchange.FetchTariffIntroTask;
import com.torvaren.app.client.exchange.DeleteFavoriteTask;
import com.torvaren.app.client.exchange.UpdateFavoriteTask;
import com.torvaren.app.client.exchange.FetchPromoCodesTask;
import com.torvaren.app.client.exchange.DeleteHistoryTask;
import com.torvaren.app.client.exchange.AddFavoriteTask;
import com.torvaren.app.client.exchange.ReverseGeocoder;
import com.torvaren.app.client.exchange.CancelOrderTask;
import com.torvaren.app.client.exchange.FetchPriceTask;
import com.torvaren.app.client.exchange.FetchCitiesTask;
import com.torvaren.app.client.exchange.FetchCardsTask;
import com.torvaren.app.client.exchange.StreetSearch;
import com.torvaren.app.client.exchange.TransportLoader;
import com.torvaren.app.client.exchange.TestPasswordTask;

public class WorkJobIntentService extends JobIntentService {

    /**
     * JobIntentService requires one fixed job id per service class across all calls; 1001 is this
     * class's id, and WorkJobIntentService2 uses 1002 so the two do not clash.
     */
    public static void enqueueJob(Context context, Intent work) {
        enqueueWork(context, WorkJobIntentService.class, 1001, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
		String action = intent.getAction();

		// A null or empty action ends the job before any extra is read.
		if (TextUtils.isEmpty(action))
			return;

		// Extras that the caller left out come back null and are passed to the tasks unchecked.
		final ResultReceiver receiver = intent.getParcelableExtra(STATUS_RECEIVER);
		String request = intent.getStringExtra(REQUEST);
		String domain = intent.getStringExtra(DOMAIN);
		String cityId = intent.getStringExtra(PARAM_CITY_ID);
		// Read for every action but used only by the delete-history branch.
		String orderId = intent.getStringExtra(PARAM_EXT_1);

		// The action constants are built at run time with concat, so they are not constant
		// expressions and cannot be switch case labels; an equals chain is used instead.
		if(action.equals(ACTION_GET_CITIES)){
			try {
				// The city list is requested with no domain and no city id, only the request
				// string.
				new FetchCitiesTask().execute(null, null, request, getApplicationContext(), receiver,  null);
			} catch (Exception e) {
			}
		}else if(action.equals(ACTION_GET_ADDRESS_OBJECTS)){
			try {
				// From here on each branch builds a new task per job and calls execute with
				// domain, city id and request string, plus the shared context and receiver.
				new FetchAddressObjectsTask().execute(domain, cityId, request, getApplicationContext(), receiver,  null);
			} catch (Exception e) {
			}
		}else if(action.equals(ACTION_GET_FAVORITES)){
			try {
				new FetchFavoritesTask().execute(domain, cityId, request, getApplicationContext(), receiver,  null);
			} catch (Exception e) {
			}
		}else if(action.equals(ACTION_GET_HISTORY)){
			try {
				new FetchHistoryTask().execute(domain, cityId, request, getApplicationContext(), receiver,  null);
			} catch (Exception e) {
			}
		}else if(action.equals(ACTION_GET_PRICE)){
			try {
				new FetchPriceTask().execute(domain, cityId, request, getApplicationContext(), receiver,  null);
			} catch (Exception e) {
			}
		}else if(action.equals(ACTION_ORDER)){
			try {
				new PutOrderTask().execute(domain, cityId, request, getApplicationContext(), receiver,  null);
			} catch (Exception e) {
			}
		}else if(action.equals(ACTION_GET_ORDERS_STATE)){
			try {
				new FetchOrdersStateTask().execute(domain, cityId, request, getApplicationContext(), receiver,  null);
			} catch (Exception e) {
			}
		}else if(action.equals(ACTION_CANCEL_ORDER)){
			try {
				new CancelOrderTask().execute(domain, cityId, request, getApplicationContext(), receiver, null);
			} catch (Exception e) {
			}
		}else if(action.equals(ACTION_ADD_FAVORITE)){
			try {
				new AddFavoriteTask().execute(domain, cityId, request, getApplicationContext(), receiver,  null);
			} catch (Exception e) {
			}
		}else if(action.equals(ACTION_UPDATE_FAVORITE)){
			try {
				new UpdateFavoriteTask().execute(domain, cityId, request, getApplicationContext(), receiver,  null);
			} catch (Exception e) {
			}
		}else if(action.equals(ACTION_EDIT_FAVORITE)){
			try {
				new EditFavoriteTask().execute(domain, cityId, request, getApplicationContext(), receiver,  null);
			} catch (Exception e) {
			}
		}else if(action.equals(ACTION_DELETE_FAVORITE)){
			try {
				new DeleteFavoriteTask().execute(domain, cityId, request, getApplicationContext(), receiver,  null);
			} catch (Exception e) {
			}
		}else if(action.equals(ACTION_DELETE_HISTORY)){
			try {
				// The only branch that fills the sixth argument: the PARAM_EXT_1 value goes under
				// the key "order_id", and it is null if the caller did not supply it.
				Bundle bundle = new Bundle();
				bundle.putString("order_id", orderId);

				new DeleteHistoryTask().execute(domain, cityId, request, getApplicationContext(), receiver,  bundle);
			} catch (Exception e) {
			}
		}else if(action.equals(ACTION_GET_SMS)){
			try {
				new RemindPasswordTask().execute(domain, cityId, request, getApplicationContext(), receiver,  null);
			} catch (Exception e) {
			}
		}else if(action.equals(ACTION_LISTEN_PASSWORD)){
			try {
				new ListenPasswordTask().execute(domain, cityId, request, getApplicationContext(), receiver,  null);
			} catch (Exception e) {
			}
		}else if(action.equals(ACTION_TEST_PASSWORD)){
			try {
				new TestPasswordTask().execute(domain, cityId, request, getApplicationContext(), receiver,  null);
			} catch (Exception e) {
			}
		}else if(action.equals(ACTION_GEOCODING)){
			try {
				// Coordinates arrive as int extras; a missing one reads as 0 and is sent as "0".
				int lat = intent.getIntExtra(LAT1E, 0);
				int lon = intent.getIntExtra(LON1E, 0);

				// The ints become decimal strings, for example 55751244 becomes "55751244", and
				// take the domain and city id positions; the request string is null here.
				String latitude = String.valueOf(lat);
				String longitude = String.valueOf(lon);

				new ReverseGeocoder().execute(latitude, longitude, null, getApplicationContext(), receiver,  null);

			} catch (Exception e) {
			}
		}else if(action.equals(ACTION_GEOCODING_1)){
			try {
				new StreetSearch().execute(domain, cityId, request, getApplicationContext(), receiver,  null);
			} catch (Exception e) {
			}
		}else if(action.equals(ACTION_SMS_PASSWORD)){
			try {
				// Like the city list, this action passes null for domain and city id.
				new ClearRemoteCache().execute(null, null, request, getApplicationContext(), receiver,  null);
			} catch (Exception e) {
			}
		}else if(action.equals(ACTION_SET_RATING)){
			try {
				new SetRatingTask().execute(domain, cityId, request, getApplicationContext(), receiver,  null);
			} catch (Exception e) {
			}
		}else if(action.equals(ACTION_GET_CITY_BRAND)){
			try {
				new FetchCityBrandTask().execute(domain, cityId, request, getApplicationContext(), receiver,  null);
			} catch (Exception e) {
			}

		}else if(action.equals(ACTION_GET_START_DATA)){
			try {
				// A missing request id reads as 0.
				int requestId = intent.getIntExtra(PARAM_REQUEST_ID, 0);
				// PARAM_LOGIN and PARAM_PASSWORD supply the fourth and fifth arguments of
				// sendExchangeResult; no receiver is passed, so results do not come back through
				// STATUS_RECEIVER here.
				String login = intent.getStringExtra(PARAM_LOGIN);
				String password = intent.getStringExtra(PARAM_PASSWORD);

				// Defaults to false when the caller does not set PARAM_FLAG_1.
				boolean reload = intent.getBooleanExtra(PARAM_FLAG_1, false);
				StartDataLoader.sendExchangeResult(requestId, reload, domain, cityId, login, password, getApplicationContext());
			} catch (Exception e) {
			}
		}else if(action.equals(ACTION_GET_CITIES_WITH_BRANDS)){
			try {
				int requestId = intent.getIntExtra(PARAM_REQUEST_ID, 0);
				// Only the request id is passed: no domain, context or receiver.
				CatalogLoader.refreshCatalog(requestId);
			} catch (Exception e) {
			}
		}else if(action.equals(ACTION_GET_AIRPORTS_AND_STATION)){
			try {
				int requestId = intent.getIntExtra(PARAM_REQUEST_ID, 0);
				String login = intent.getStringExtra(PARAM_LOGIN);
				String password = intent.getStringExtra(PARAM_PASSWORD);

				// Same inputs as the start-data branch except PARAM_FLAG_1, and again no receiver.
				TransportLoader.loadTransportPoints(requestId, domain, cityId, login, password, getApplicationContext());

			} catch (Exception e) {
		}
		}else if(action.equals(ACTION_GET_PROMO_CODES)){
			try {
				// The city id is passed twice, in the domain-adjacent slot and in the request
				// string slot; the REQUEST extra is ignored for this action.
				new FetchPromoCodesTask().execute(domain, cityId, cityId, getApplicationContext(), receiver,  null);
			} catch (Exception e) {
			}
		}else if(action.equals(ACTION_GET_TARIFFS_INTRO)){
			try {
				// The tariff id from PARAM_TARIFF_ID takes the place of the request string.
				String tariffId = intent.getStringExtra(PARAM_TARIFF_ID);
				new FetchTariffIntroTask().execute(domain, cityId, tariffId, getApplicationContext(), receiver,  null);
			} catch (Exception e) {
			}

		}else if(action.equals(ACTION_GET_TARIFFS_INFO)){
			try {
				new FetchTariffsInfoTask().execute(domain, cityId, request, getApplicationContext(), receiver,  null);
			} catch (Exception e) {
			}
		}else if(action.equals(ACTION_GET_CORP_BALANCE)){
			try {
				new FetchCorpBalanceTask().execute(domain, cityId, request, getApplicationContext(), receiver,  null);
			} catch (Exception e) {
			}
		}else if(action.equals(ACTION_GET_CARDS)){
			try {
				new FetchCardsTask().execute(domain, cityId, request, getApplicationContext(), receiver,  null);
			} catch (Exception e) {
			}
		}else if(action.equals(ACTION_ADD_CARD)){
			try {
				new AddCardTask().execute(domain, cityId, request, getApplicationContext(), receiver,  null);
			} catch (Exception e) {
			}
		}else if(action.equals(ACTION_PAY)){
			try {
				new PayTask().execute(domain, cityId, request, getApplicationContext(), receiver,  null);
			} catch (Exception e) {
			}
		}else if(action.equals(ACTION_REMOVE_CARD)){
			try {
				new RemoveCardTask().execute(domain, cityId, request, getApplicationContext(), receiver,  null);
			} catch (Exception e) {
			}
		}else if(action.equals(ACTION_SEND_GPS)){
			try {
				new SendGpsTask().execute(domain, cityId, request, getApplicationContext(), receiver,  null);
			} catch (Exception e) {
			}
		}else if(action.equals(ACTION_SEND_TIPS)){
			try {
				new SendTipsTask().execute(domain, cityId, request, getApplicationContext(), receiver,  null);
			} catch (Exception e) {
			}
		}else if(action.equals(ACTION_TEST_HTTP_INFO)){
			try {
				// Actions that match no branch fall through and the job ends with no work done.
				new FetchExternalIp().execute(domain, cityId, request, getApplicationContext(), receiver,  null);
			} catch (Exception e) {
			}
		}

    }

	/**
	 * Every key is the prefix plus a suffix, e.g. "com.torvaren.jto" plus ".STATUS_RECEIVER" gives
	 * "com.torvaren.jto.STATUS_RECEIVER"; the ResultReceiver passed under this key receives the task
	 * results.
	 */
	public static final String STATUS_RECEIVER = "com.torvaren.jto".concat(".STATUS_RECEIVER");

	/**
	 * Senders and both services must use these constants, since matching is exact string equality.
	 */
	public static final String ACTION_GET_CITIES = "com.torvaren.jto".concat(".ACTION_GET_CITIES");
	public static final String ACTION_GET_ADDRESS_OBJECTS = "com.torvaren.jto".concat(".ACTION_GET_ADDRESS_OBJECTS");
	public static final String ACTION_GET_FAVORITES = "com.torvaren.jto".concat(".ACTION_GET_FAVORITES");
	public static final String ACTION_GET_HISTORY = "com.torvaren.jto".concat(".ACTION_GET_HISTORY");
	public static final String ACTION_GET_ORDERS_STATE = "com.torvaren.jto".concat(".ACTION_GET_ORDERS_STATE");
	public static final String ACTION_GET_PRICE = "com.torvaren.jto".concat(".ACTION_GET_PRICE");
	public static final String ACTION_ORDER = "com.torvaren.jto".concat(".ACTION_ORDER");
	public static final String ACTION_CANCEL_ORDER = "com.torvaren.jto".concat(".ACTION_CANCEL_ORDER");
	public static final String ACTION_GEOCODING = "com.torvaren.jto".concat(".ACTION_GEOCODING");
	public static final String ACTION_GEOCODING_1 = "com.torvaren.jto".concat(".ACTION_GEOCODING_1");

	public static final String ACTION_GET_SMS = "com.torvaren.jto".concat(".ACTION_GET_SMS");
	public static final String ACTION_LISTEN_PASSWORD = "com.torvaren.jto".concat(".ACTION_LISTEN_PASSWORD");
	public static final String ACTION_ADD_FAVORITE = "com.torvaren.jto".concat(".ACTION_ADD_FAVORITE");
	public static final String ACTION_UPDATE_FAVORITE = "com.torvaren.jto".concat(".ACTION_UPDATE_FAVORITE");
	public static final String ACTION_EDIT_FAVORITE = "com.torvaren.jto".concat(".ACTION_EDIT_FAVORITE");
	public static final String ACTION_DELETE_FAVORITE = "com.torvaren.jto".concat(".ACTION_DELETE_FAVORITE");
	public static final String ACTION_SMS_PASSWORD = "com.torvaren.jto".concat(".ACTION_SMS_PASSWORD");

	public static final String ACTION_DELETE_HISTORY = "com.torvaren.jto".concat(".ACTION_DELETE_HISTORY");
	public static final String ACTION_TEST_PASSWORD = "com.torvaren.jto".concat(".ACTION_TEST_PASSWORD");
	public static final String ACTION_SET_RATING = "com.torvaren.jto".concat(".ACTION_SET_RATING");

	/**
	 * The value ends in ".ACTION_GET_CITY_BARND", not the constant's name, so a sender that writes
	 * out the string by hand must use that spelling.
	 */
	public static final String ACTION_GET_CITY_BRAND = "com.torvaren.jto".concat(".ACTION_GET_CITY_BARND");

	public static final String ACTION_GET_START_DATA = "com.torvaren.jto".concat(".ACTION_GET_START_DATA");


	public static final String ACTION_GET_CITIES_WITH_BRANDS = "com.torvaren.jto".concat(".ACTION_GET_CITIES_WITH_BRANDS");
	public static final String ACTION_GET_AIRPORTS_AND_STATION = "com.torvaren.jto".concat(".ACTION_GET_AIRPORTS_AND_STATION");
	public static final String ACTION_GET_PROMO_CODES = "com.torvaren.jto".concat(".ACTION_GET_PROMO_CODES");
	public static final String ACTION_GET_TARIFFS_INTRO = "com.torvaren.jto".concat(".ACTION_GET_TARIFFS_INTRO");
	public static final String ACTION_GET_TARIFFS_INFO = "com.torvaren.jto".concat(".ACTION_GET_TARIFFS_INFO");
	public static final String ACTION_GET_CORP_BALANCE = "com.torvaren.jto".concat(".ACTION_GET_CORP_BALANCE");
	public static final String ACTION_GET_CARDS = "com.torvaren.jto".concat(".ACTION_GET_CARDS");
	public static final String ACTION_ADD_CARD = "com.torvaren.jto".concat(".ACTION_ADD_CARD");
	public static final String ACTION_PAY = "com.torvaren.jto".concat(".ACTION_PAY");
	public static final String ACTION_REMOVE_CARD = "com.torvaren.jto".concat(".ACTION_REMOVE_CARD");
	public static final String ACTION_SEND_GPS = "com.torvaren.jto".concat(".ACTION_SEND_GPS");
	public static final String ACTION_SEND_TIPS = "com.torvaren.jto".concat(".ACTION_SEND_TIPS");
	public static final String ACTION_TEST_HTTP_INFO = "com.torvaren.jto".concat(".ACTION_TEST_HTTP_INFO");

	/**
	 * The request string passed as the third task argument in most branches.
	 */
	public static final String REQUEST = "com.torvaren.jto".concat(".REQUEST");
	/**
	 * The server domain passed as the first task argument.
	 */
	public static final String DOMAIN = "com.torvaren.jto".concat(".DOMAIN");

	/**
	 * Read with getIntExtra, so it must be stored as an int; a stored value of another type reads
	 * as the default 0.
	 */
	public static final String PARAM_REQUEST_ID = "com.torvaren.jto".concat(".PARAM_REQUEST_ID");
	public static final String PARAM_LOGIN = "com.torvaren.jto".concat(".PARAM_LOGIN");
	public static final String PARAM_PASSWORD = "com.torvaren.jto".concat(".PARAM_PASSWORD");
	public static final String PARAM_FLAG_1 = "com.torvaren.jto".concat(".PARAM_FLAG_1");
	/**
	 * Like PARAM_REQUEST_ID, these are int extras and must be put as ints, not strings.
	 */
	public static final String LAT1E = "com.torvaren.jto".concat(".LAT1E");
	public static final String LON1E = "com.torvaren.jto".concat(".LON1E");

	/**
	 * Passed as the second argument to nearly every task.
	 */
	public static final String PARAM_CITY_ID = "com.torvaren.jto".concat(".PARAM_CITY_ID");
	public static final String PARAM_TARIFF_ID = "com.torvaren.jto".concat(".PARAM_TARIFF_ID");

	public static final String PARAM_EXT_1 = "com.torvaren.jto".concat(".PARAM_EXT_1");

}
