/*
 * Turns each kind of client request into an Intent, enqueues it on one of two job services and
 * reports the outcome to registered listeners by request id. Every queue method takes a fresh id,
 * builds an intent (most with a server URL from a builder class, plus the domain and the client
 * parameter) and hands it to dispatchIntent, which records it as pending before enqueuing. Intents
 * from createServiceIntent carry a ResultReceiver whose callback removes the pending entry and
 * passes the original intent, result code and bundle to each listener. cancelRequest does the same
 * with code 0 and no bundle. Only the id counter is atomic; the pending map and listener list are
 * plain collections shared by queue calls, receiver callbacks and the posted cancel task.
 */
package com.torvaren.app.client.requester;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.SparseArray;

import com.google.android.gms.maps.model.LatLng;
import com.torvaren.app.client.application.AppBrandHolder;
import com.torvaren.app.client.application.AppConfig;
import com.torvaren.app.client.application.RutaxiOnlineApplication;
import com.torvaren.app.client.model.Contact;
import com.torvaren.app.client.model.Order;
import com.torvaren.app.client.model.OrderState;
import com.torvaren.app.client.listener.OnRequestResult;
import com.torvaren.app.client.request.OrdersStateUrl;
import com.torvaren.app.client.request.CallMeUrlBuilder;
import com.torvaren.app.client.request.CardAddUrl;
import com.torvaren.app.client.request.CardPayAddUrlBuilder;
import com.torvaren.app.client.request.CardRemoveUrlBuilder;
import com.torvaren.app.client.request.RemindPasswordUrlBuilder;
import com.torvaren.app.client.request.CommentUrlBuilder;
import com.torvaren.app.client.request.CardListUrl;
import com.torvaren.app.client.request.DeleteHistoryUrl;
import com.torvaren.app.client.request.CorpBalanceUrl;
import com.torvaren.app.client.request.GeocodeUrl;
import com.torvaren.app.client.request.HistoryUrl;
import com.torvaren.app.client.request.BrandInfoUrl;
import com.torvaren.app.client.request.MyObjectsUrl;
import com.torvaren.app.client.request.DeleteFavoriteUrl;
import com.torvaren.app.client.request.AddFavoriteUrl;
import com.torvaren.app.client.request.UpdateFavoriteUrl;
import com.torvaren.app.client.request.OrderUrlBuilder;
import com.torvaren.app.client.request.CardPayUrlBuilder;
import com.torvaren.app.client.request.AddressObjectsUrl;
import com.torvaren.app.client.request.StartupUrlBuilder;
import com.torvaren.app.client.request.GpsSendUrlBuilder;
import com.torvaren.app.client.request.CancelOrderUrl;
import com.torvaren.app.client.service.WorkJobIntentService;
import com.torvaren.app.client.service.WorkJobIntentService2;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Queues requests to the work services and reports their results
 * to the registered listeners.
 */
public class ServiceRequester {
  /**
   * Application context given to every intent and enqueue call made here, so no Activity context
   * is kept alive by queued work.
   */
  private Application application;
  /**
   * The no-argument Handler binds to the Looper of the thread that constructs this requester, and
   * throws if that thread has none. cancelRequest posts onto it, so cancel notifications run later
   * on that thread, not inside the caller.
   */
  private Handler handler = new Handler();
  /**
   * Maps request id to the intent dispatched for it; an entry's presence is what makes a request
   * pending. dispatchIntent adds the entry, and it is removed only by the result callback or the
   * cancel task, whichever runs first; the other then finds nothing and notifies no one.
   */
  private SparseArray<Intent> pendingIntents = new SparseArray<Intent>();
  /**
   * Duplicates are allowed, so a listener added twice is notified twice per result. Null entries
   * are kept but skipped when notifying.
   */
  private ArrayList<OnRequestResult> listeners = new ArrayList<OnRequestResult>();
  /**
   * Starts at 1, so ids run 1, 2, 3 and so on; past Integer.MAX_VALUE getAndIncrement wraps to
   * Integer.MIN_VALUE.
   */
  private AtomicInteger requestIds = new AtomicInteger(1);

  public ServiceRequester(Application application) {
    this.application = application;
  }

  /**
   * Listeners are notified in the order they were added.
   */
  public void addListener(OnRequestResult listener) {
    listeners.add(listener);
  }

  /**
   * Removes only the first matching entry by equals; if the listener was never added nothing
   * changes.
   */
  public void removeListener(OnRequestResult listener) {
    listeners.remove(listener);
  }

  private int nextRequestId() {
    // getAndIncrement makes each id distinct even when requests are queued from several threads,
    // until the counter wraps.
    return requestIds.getAndIncrement();
  }

  public boolean isPending(int requestId) {
    // Stored intents are never null, so a null lookup means the id was never issued, has already
    // produced a result, or was cancelled.
    return pendingIntents.get(requestId) != null;
  }

  /**
   * Stores the entry before enqueuing, so a reply for this id always finds it; with the order
   * swapped a fast reply could be dropped as not pending. Returns the same id so queue methods can
   * return it directly. Each caller passes the same fromApi flag it used to build the intent,
   * which keeps the enqueue call matched to the intent's service class.
   */
  private int dispatchIntent(int requestId, Intent intent, boolean fromApi) {
    pendingIntents.append(requestId, intent);
    if(fromApi) {
      WorkJobIntentService2.enqueueJob(application, intent);
    } else {
      WorkJobIntentService.enqueueJob(application, intent);
    }
    return requestId;
  }

  /**
   * Only the Jetax brand joins country code and login. For example, "7" and "999" give "7999".
   * Other brands expect login to be complete already and ignore the country code.
   */
  private String prefixWhenJetax(String countryCode, String login) {
    // A null countryCode is concatenated as the text "null" in front of the login, for example
    // null and "999" give "null999".
    if(AppConfig.brand == AppBrandHolder.Brand.Jetax)
      login = countryCode + login;
    return login;
  }

  /**
   * Shows the pattern shared by the URL-based queue methods: brand-adjusted login, fresh id, URL
   * from a builder, intent with a result receiver, then the REQUEST, DOMAIN and client parameter
   * extras before dispatch. The returned id is the one listeners later receive, so callers keep it
   * to match results.
   */
  public int queueSetRating(String domain, String countryCode, String login,
                         String password, String text, String orderId,
                         int rating) {
    String fullLogin = prefixWhenJetax(countryCode, login);
    // The id is taken before the intent is built because createServiceIntent captures it in the
    // receiver that reports the result.
    int requestId = nextRequestId();
    String requestUrl = new CommentUrlBuilder().buildCommentUrl(
      fullLogin, password, text, orderId, rating
    );
    Intent intent = createServiceIntent(
      application, WorkJobIntentService.ACTION_SET_RATING,
      requestId, false
    );
    intent.putExtra(WorkJobIntentService.REQUEST, requestUrl);
    intent.putExtra(WorkJobIntentService.DOMAIN, domain);
    // The client parameter is read from the application singleton on every call, so a change only
    // affects requests queued afterwards.
    intent.putExtra(WorkJobIntentService.PARAM_CITY_ID, getClientParameter());
    return dispatchIntent(requestId, intent, false);
  }

  /**
   * stationsOnly is passed to the URL builder as a string, exactly as given.
   */
  public int queueAddressObjects(String domain, String countryCode, String login,
                         String password, String query, String stationsOnly) {
    String fullLogin = prefixWhenJetax(countryCode, login);
    int requestId = nextRequestId();
    String requestUrl = new AddressObjectsUrl().build(
      fullLogin, password, query, stationsOnly
    );
    Intent intent = createServiceIntent(
      application, WorkJobIntentService.ACTION_GET_ADDRESS_OBJECTS,
      requestId, false
    );
    intent.putExtra(WorkJobIntentService.REQUEST, requestUrl);
    intent.putExtra(WorkJobIntentService.DOMAIN, domain);
    intent.putExtra(WorkJobIntentService.PARAM_CITY_ID, getClientParameter());
    return dispatchIntent(requestId, intent, false);
  }

  /**
   * Builds the URL from the brand-adjusted login and password alone.
   */
  public int queueFavorites(String domain, String countryCode, String login,
                         String password) {
    String fullLogin = prefixWhenJetax(countryCode, login);
    int requestId = nextRequestId();
    String requestUrl =  new MyObjectsUrl().build(
      fullLogin, password
    );
    Intent intent = createServiceIntent(
      application, WorkJobIntentService.ACTION_GET_FAVORITES,
      requestId, false
    );
    intent.putExtra(WorkJobIntentService.REQUEST, requestUrl);
    intent.putExtra(WorkJobIntentService.DOMAIN, domain);
    intent.putExtra(WorkJobIntentService.PARAM_CITY_ID, getClientParameter());
    return dispatchIntent(requestId, intent, false);
  }

  /**
   * The only URL-based queue method with a fromApi choice; the flag picks both the intent's
   * service class and the enqueue call, so the two always agree.
   */
  public int queueHistory(String domain, String countryCode, String login,
                        String password, boolean fromApi) {
    String fullLogin = prefixWhenJetax(countryCode, login);
    int requestId = nextRequestId();
    String requestUrl = new HistoryUrl().build(
      fullLogin, password
    );
    Intent intent = createServiceIntent(
      application, WorkJobIntentService.ACTION_GET_HISTORY,
      requestId, fromApi
    );
    intent.putExtra(WorkJobIntentService.REQUEST, requestUrl);
    intent.putExtra(WorkJobIntentService.DOMAIN, domain);
    intent.putExtra(WorkJobIntentService.PARAM_CITY_ID, getClientParameter());
    return dispatchIntent(requestId, intent, fromApi);
  }

  /**
   * The deletion target reaches the builder, and the service also receives it separately.
   */
  public int queueDeleteHistory(String domain, String countryCode, String login,
                          String password, String orderId) {
    String fullLogin = prefixWhenJetax(countryCode, login);
    int requestId = nextRequestId();
    String requestUrl = new DeleteHistoryUrl().build(
      fullLogin, password, orderId
    );
    Intent intent = createServiceIntent(
      application, WorkJobIntentService.ACTION_DELETE_HISTORY,
      requestId, false
    );
    intent.putExtra(WorkJobIntentService.REQUEST, requestUrl);
    intent.putExtra(WorkJobIntentService.DOMAIN, domain);
    intent.putExtra(WorkJobIntentService.PARAM_CITY_ID, getClientParameter());
    // The order id goes both into the request URL and into its own extra, so the service can read
    // it without parsing the URL.
    intent.putExtra(WorkJobIntentService.PARAM_EXT_1, orderId);
    return dispatchIntent(requestId, intent, false);
  }

  /**
   * Same pattern as queueFavorites with a different builder and action.
   */
  public int queueOrdersState(String domain, String countryCode, String login,
                          String password) {
    String fullLogin = prefixWhenJetax(countryCode, login);
    int requestId = nextRequestId();
    String requestUrl = new OrdersStateUrl().build(
      fullLogin, password
    );
    Intent intent = createServiceIntent(
      application, WorkJobIntentService.ACTION_GET_ORDERS_STATE,
      requestId, false
    );
    intent.putExtra(WorkJobIntentService.REQUEST, requestUrl);
    intent.putExtra(WorkJobIntentService.DOMAIN, domain);
    intent.putExtra(WorkJobIntentService.PARAM_CITY_ID, getClientParameter());
    return dispatchIntent(requestId, intent, false);
  }

  /**
   * isPrediction is handed to the order URL builder unchanged.
   */
  public int queuePrice(String domain, String countryCode, String login,
                       String password, OrderState state, Contact contact,
                       boolean isPrediction) {
    String fullLogin = prefixWhenJetax(countryCode, login);
    int requestId = nextRequestId();
    // This differs from queuePutOrder only in its Price action and ACTION_GET_PRICE. Those two
    // values decide which kind of result the listeners get.
    String requestUrl = new OrderUrlBuilder().buildOrderUrl(
      fullLogin, password, OrderUrlBuilder.OrderAction.Price,
      state, contact, isPrediction
    );
    Intent intent = createServiceIntent(
      application, WorkJobIntentService.ACTION_GET_PRICE,
      requestId, false
    );
    intent.putExtra(WorkJobIntentService.REQUEST, requestUrl);
    intent.putExtra(WorkJobIntentService.DOMAIN, domain);
    intent.putExtra(WorkJobIntentService.PARAM_CITY_ID, getClientParameter());
    return dispatchIntent(requestId, intent, false);
  }

  public int queuePutOrder(String domain, String countryCode, String login,
                       String password, OrderState state, Contact contact,
                       boolean isOrderPrediction) {
    String fullLogin = prefixWhenJetax(countryCode, login);
    int requestId = nextRequestId();
    // Uses the Order action and ACTION_ORDER, as opposed to the Price action used by
    // queuePrice.
    String requestUrl = new OrderUrlBuilder().buildOrderUrl(
      fullLogin, password, OrderUrlBuilder.OrderAction.Order,
      state, contact, isOrderPrediction
    );
    Intent intent = createServiceIntent(
      application, WorkJobIntentService.ACTION_ORDER,
      requestId, false
    );
    intent.putExtra(WorkJobIntentService.REQUEST, requestUrl);
    intent.putExtra(WorkJobIntentService.DOMAIN, domain);
    intent.putExtra(WorkJobIntentService.PARAM_CITY_ID, getClientParameter());
    return dispatchIntent(requestId, intent, false);
  }

  /**
   * Asks the server to cancel an order. cancelRequest, by contrast, only drops the local pending
   * entry and never reaches the service.
   */
  public int queueCancelOrder(String domain, String countryCode, String login,
                           String password, String orderId) {
    String fullLogin = prefixWhenJetax(countryCode, login);
    int requestId = nextRequestId();
    String requestUrl = new CancelOrderUrl().build(
      fullLogin, password, orderId
    );
    Intent intent = createServiceIntent(
      application, WorkJobIntentService.ACTION_CANCEL_ORDER,
      requestId, false
    );
    intent.putExtra(WorkJobIntentService.REQUEST, requestUrl);
    intent.putExtra(WorkJobIntentService.DOMAIN, domain);
    intent.putExtra(WorkJobIntentService.PARAM_CITY_ID, getClientParameter());
    return dispatchIntent(requestId, intent, false);
  }

  /**
   * Geocoding is built from coordinates alone, so no country code prefix or brand check applies
   * here.
   */
  public int queueGeocode(String domain, LatLng latLng) {
    // latLng must be non-null, since its fields are read directly.
    int requestId = nextRequestId();
    // Coordinates are turned into decimal strings and any comma becomes a dot, so the URL carries
    // dot decimals such as "55.75".
    String requestUrl = new GeocodeUrl().build(
      String.valueOf(latLng.latitude).replace(',', '.'),
      String.valueOf(latLng.longitude).replace(',', '.')
    );
    Intent intent = createServiceIntent(
      application, WorkJobIntentService.ACTION_GEOCODING_1,
      requestId, false
    );
    intent.putExtra(WorkJobIntentService.REQUEST, requestUrl);
    intent.putExtra(WorkJobIntentService.DOMAIN, domain);
    intent.putExtra(WorkJobIntentService.PARAM_CITY_ID, getClientParameter());
    return dispatchIntent(requestId, intent, false);
  }

  /**
   * These password requests send no client parameter.
   */
  public int queueRemindPassword(String domain, String login) {
    // The login is used as given, with no brand-based country code prefix, unlike the
    // account-based methods.
    int requestId = nextRequestId();
    String requestUrl = new RemindPasswordUrlBuilder().buildRemindPasswordUrl(login);
    Intent intent = createServiceIntent(
      application, WorkJobIntentService.ACTION_GET_SMS,
      requestId, false
    );
    intent.putExtra(WorkJobIntentService.REQUEST, requestUrl);
    intent.putExtra(WorkJobIntentService.DOMAIN, domain);
    return dispatchIntent(requestId, intent, false);
  }

  /**
   * Like queueRemindPassword, it takes the raw login and sends no client parameter.
   */
  public int queueListenPassword(String domain, String login) {
    int requestId = nextRequestId();
    String requestUrl = new CallMeUrlBuilder().buildCallMeUrl(login);
    Intent intent = createServiceIntent(
      application, WorkJobIntentService.ACTION_LISTEN_PASSWORD,
      requestId, false
    );
    intent.putExtra(WorkJobIntentService.REQUEST, requestUrl);
    intent.putExtra(WorkJobIntentService.DOMAIN, domain);
    return dispatchIntent(requestId, intent, false);
  }

  /**
   * The startup URL comes from a static builder call with the raw login and password.
   */
  public int queueTestPassword(String domain, String login, String password) {
    int requestId = nextRequestId();
    String requestUrl = StartupUrlBuilder.buildStartupUrl(login, password);
    Intent intent = createServiceIntent(
      application, WorkJobIntentService.ACTION_TEST_PASSWORD,
      requestId, false
    );
    intent.putExtra(WorkJobIntentService.REQUEST, requestUrl);
    intent.putExtra(WorkJobIntentService.DOMAIN, domain);
    return dispatchIntent(requestId, intent, false);
  }

  /**
   * The whole Order object goes to the builder, which decides which of its fields appear in the
   * URL.
   */
  public int queueAddFavorite(String domain, String countryCode, String login,
                           String password, Order order) {
    String fullLogin = prefixWhenJetax(countryCode, login);
    int requestId = nextRequestId();
    String requestUrl = new AddFavoriteUrl().build(
      fullLogin, password, order
    );
    Intent intent = createServiceIntent(
      application, WorkJobIntentService.ACTION_ADD_FAVORITE,
      requestId, false
    );
    intent.putExtra(WorkJobIntentService.REQUEST, requestUrl);
    intent.putExtra(WorkJobIntentService.DOMAIN, domain);
    intent.putExtra(WorkJobIntentService.PARAM_CITY_ID, getClientParameter());
    return dispatchIntent(requestId, intent, false);
  }

  /**
   * Mirrors queueAddFavorite with the update builder and action.
   */
  public int queueUpdateFavorite(String domain, String countryCode, String login,
                           String password, Order order) {
    String fullLogin = prefixWhenJetax(countryCode, login);
    int requestId = nextRequestId();
    String requestUrl = new UpdateFavoriteUrl().build(
      fullLogin, password, order
    );
    Intent intent = createServiceIntent(
      application, WorkJobIntentService.ACTION_UPDATE_FAVORITE,
      requestId, false
    );
    intent.putExtra(WorkJobIntentService.REQUEST, requestUrl);
    intent.putExtra(WorkJobIntentService.DOMAIN, domain);
    intent.putExtra(WorkJobIntentService.PARAM_CITY_ID, getClientParameter());
    return dispatchIntent(requestId, intent, false);
  }

  /**
   * Only the favorite's id is needed, not a full Order.
   */
  public int queueDeleteFavorite(String domain, String countryCode, String login,
                          String password, String favoriteId) {
    String fullLogin = prefixWhenJetax(countryCode, login);
    int requestId = nextRequestId();
    String requestUrl = new DeleteFavoriteUrl().build(
      fullLogin, password, favoriteId
    );
    Intent intent = createServiceIntent(
      application, WorkJobIntentService.ACTION_DELETE_FAVORITE,
      requestId, false
    );
    intent.putExtra(WorkJobIntentService.REQUEST, requestUrl);
    intent.putExtra(WorkJobIntentService.DOMAIN, domain);
    intent.putExtra(WorkJobIntentService.PARAM_CITY_ID, getClientParameter());
    return dispatchIntent(requestId, intent, false);
  }

  /**
   * These requests send the login and password, so the URL is built by the service rather than
   * here.
   */
  public int queueAirportsAndStations(String domain, String countryCode, String login,
                                String password) {
    // Built with createReplyIntent, so the intent has no result receiver; within this class only
    // cancelRequest can later clear this id's pending entry.
    String fullLogin = prefixWhenJetax(countryCode, login);
    int requestId = nextRequestId();
    Intent intent = createReplyIntent(application,
      WorkJobIntentService.ACTION_GET_AIRPORTS_AND_STATION, requestId, false
    );
    intent.putExtra(WorkJobIntentService.PARAM_LOGIN, fullLogin);
    intent.putExtra(WorkJobIntentService.PARAM_PASSWORD, password);
    intent.putExtra(WorkJobIntentService.DOMAIN, domain);
    intent.putExtra(WorkJobIntentService.PARAM_CITY_ID, getClientParameter());
    return dispatchIntent(requestId, intent, false);
  }

  /**
   * Also uses createReplyIntent. The reload flag travels as PARAM_FLAG_1 and, unlike
   * queueAirportsAndStations, no client parameter is added.
   */
  public int queueStartData(String domain, String countryCode, String login,
                                String password, boolean reload) {
    String fullLogin = prefixWhenJetax(countryCode, login);
    int requestId = nextRequestId();
    Intent intent = createReplyIntent(application,
      WorkJobIntentService.ACTION_GET_START_DATA, requestId, false
    );
    intent.putExtra(WorkJobIntentService.PARAM_LOGIN, fullLogin);
    intent.putExtra(WorkJobIntentService.PARAM_PASSWORD, password);
    intent.putExtra(WorkJobIntentService.PARAM_FLAG_1, reload);
    intent.putExtra(WorkJobIntentService.DOMAIN, domain);
    return dispatchIntent(requestId, intent, false);
  }

  /**
   * fromApi both selects WorkJobIntentService2 and picks the matching enqueue call, so the
   * intent class and the service always agree.
   */
  public int queueCities(boolean fromApi) {
    // Built without a result receiver, so the id remains pending here until cancelRequest is
    // called for it.
    int requestId = nextRequestId();
    // City requests carry no domain or client parameter.
    Intent intent = createReplyIntent(
      application, WorkJobIntentService.ACTION_GET_CITIES_WITH_BRANDS,
      requestId, fromApi
    );
    return dispatchIntent(requestId, intent, fromApi);
  }

  /**
   * coords is not put on the intent. Only the domain and client parameter reach the service.
   */
  public int queuePromoCodes(String domain, String coords) {
    // No REQUEST extra is set, so the service receives only the action, domain and client
    // parameter.
    int requestId = nextRequestId();

    Intent intent = createServiceIntent(
      application, WorkJobIntentService.ACTION_GET_PROMO_CODES,
      requestId, false
    );
    intent.putExtra(WorkJobIntentService.DOMAIN, domain);
    intent.putExtra(WorkJobIntentService.PARAM_CITY_ID, getClientParameter());
    return dispatchIntent(requestId, intent, false);
  }

  /**
   * No URL is built here; the service gets the tariff id and client parameter as extras.
   */
  public int queueTariffIntro(String domain, int tariffId) {
    int requestId = nextRequestId();
    Intent intent = createServiceIntent(
      application, WorkJobIntentService.ACTION_GET_TARIFFS_INTRO,
      requestId, false
    );
    intent.putExtra(WorkJobIntentService.DOMAIN, domain);
    // The tariff id is sent as a string extra, so the service must read it with getStringExtra.
    intent.putExtra(WorkJobIntentService.PARAM_TARIFF_ID, String.valueOf(tariffId));
    intent.putExtra(WorkJobIntentService.PARAM_CITY_ID, getClientParameter());
    return dispatchIntent(requestId, intent, false);
  }

  public int queueTariffsInfo(String domain) {
    int requestId = nextRequestId();
    // The URL has no arguments and takes no country code prefix.
    String requestUrl = new BrandInfoUrl().build();
    Intent intent = createServiceIntent(
      application, WorkJobIntentService.ACTION_GET_TARIFFS_INFO,
      requestId, false
    );
    intent.putExtra(WorkJobIntentService.REQUEST, requestUrl);
    intent.putExtra(WorkJobIntentService.DOMAIN, domain);
    intent.putExtra(WorkJobIntentService.PARAM_CITY_ID, getClientParameter());
    return dispatchIntent(requestId, intent, false);
  }

  public int queueCorpBalance(String domain, String corpLogin, String corpPassword) {
    int requestId = nextRequestId();
    // No country code is involved; the URL comes from the two values alone.
    String requestUrl = new CorpBalanceUrl().build(corpLogin, corpPassword);
    Intent intent = createServiceIntent(
      application, WorkJobIntentService.ACTION_GET_CORP_BALANCE,
      requestId, false
    );
    intent.putExtra(WorkJobIntentService.REQUEST, requestUrl);
    intent.putExtra(WorkJobIntentService.DOMAIN, domain);
    intent.putExtra(WorkJobIntentService.PARAM_CITY_ID, getClientParameter());
    return dispatchIntent(requestId, intent, false);
  }

  /**
   * Lists cards with the brand-adjusted login and password.
   */
  public int queueCards(String domain, String countryCode, String login,
                          String password) {
    String fullLogin = prefixWhenJetax(countryCode, login);
    int requestId = nextRequestId();
    String requestUrl = new CardListUrl().build(
      fullLogin, password
    );
    Intent intent = createServiceIntent(
      application, WorkJobIntentService.ACTION_GET_CARDS,
      requestId, false
    );
    intent.putExtra(WorkJobIntentService.REQUEST, requestUrl);
    intent.putExtra(WorkJobIntentService.DOMAIN, domain);
    intent.putExtra(WorkJobIntentService.PARAM_CITY_ID, getClientParameter());
    return dispatchIntent(requestId, intent, false);
  }

  /**
   * Same arguments as queueCards; only the builder and action differ.
   */
  public int queueAddCard(String domain, String countryCode, String login,
                          String password) {
    String fullLogin = prefixWhenJetax(countryCode, login);
    int requestId = nextRequestId();
    String requestUrl = new CardAddUrl().build(
      fullLogin, password
    );
    Intent intent = createServiceIntent(
      application, WorkJobIntentService.ACTION_ADD_CARD,
      requestId, false
    );
    intent.putExtra(WorkJobIntentService.REQUEST, requestUrl);
    intent.putExtra(WorkJobIntentService.DOMAIN, domain);
    intent.putExtra(WorkJobIntentService.PARAM_CITY_ID, getClientParameter());
    return dispatchIntent(requestId, intent, false);
  }

  /**
   * Order id and card mask both go into the URL, so a payment targets one order with one saved
   * card.
   */
  public int queuePay(String domain, String countryCode, String login,
                         String password, String orderId, String cardMask) {
    String fullLogin = prefixWhenJetax(countryCode, login);
    int requestId = nextRequestId();
    String requestUrl = new CardPayUrlBuilder().buildCardPayUrl(
      fullLogin, password, orderId, cardMask
    );
    Intent intent = createServiceIntent(
      application, WorkJobIntentService.ACTION_PAY,
      requestId, false
    );
    intent.putExtra(WorkJobIntentService.REQUEST, requestUrl);
    intent.putExtra(WorkJobIntentService.DOMAIN, domain);
    intent.putExtra(WorkJobIntentService.PARAM_CITY_ID, getClientParameter());
    return dispatchIntent(requestId, intent, false);
  }

  /**
   * The card string is passed to the removal builder unchanged.
   */
  public int queueRemoveCard(String domain, String countryCode, String login,
                        String password, String card) {
    String fullLogin = prefixWhenJetax(countryCode, login);
    int requestId = nextRequestId();
    String requestUrl = new CardRemoveUrlBuilder().buildCardRemoveUrl(
      fullLogin, password, card
    );
    Intent intent = createServiceIntent(
      application, WorkJobIntentService.ACTION_REMOVE_CARD,
      requestId, false
    );
    intent.putExtra(WorkJobIntentService.REQUEST, requestUrl);
    intent.putExtra(WorkJobIntentService.DOMAIN, domain);
    intent.putExtra(WorkJobIntentService.PARAM_CITY_ID, getClientParameter());
    return dispatchIntent(requestId, intent, false);
  }

  /**
   * Unlike queueGeocode, lat and lon arrive as strings and are passed on without formatting.
   */
  public int queueSendGps(String domain, String countryCode, String login,
                         String password, String orderId, String lat,
                         String lon) {
    String fullLogin = prefixWhenJetax(countryCode, login);
    int requestId = nextRequestId();
    String requestUrl = new GpsSendUrlBuilder().buildGpsUrl(
      fullLogin, password, orderId, lat, lon
    );
    Intent intent = createServiceIntent(
      application, WorkJobIntentService.ACTION_SEND_GPS,
      requestId, false
    );
    intent.putExtra(WorkJobIntentService.REQUEST, requestUrl);
    intent.putExtra(WorkJobIntentService.DOMAIN, domain);
    intent.putExtra(WorkJobIntentService.PARAM_CITY_ID, getClientParameter());
    return dispatchIntent(requestId, intent, false);
  }

  /**
   * Tips go through the card-pay-add builder, with the amount given as a string.
   */
  public int queueSendTips(String domain, String countryCode, String login,
                         String password, String orderId, String sum) {
    String fullLogin = prefixWhenJetax(countryCode, login);
    int requestId = nextRequestId();
    String requestUrl = new CardPayAddUrlBuilder().buildCardPayAddUrl(
      fullLogin, password, orderId, sum
    );
    Intent intent = createServiceIntent(
      application, WorkJobIntentService.ACTION_SEND_TIPS,
      requestId, false
    );
    intent.putExtra(WorkJobIntentService.REQUEST, requestUrl);
    intent.putExtra(WorkJobIntentService.DOMAIN, domain);
    intent.putExtra(WorkJobIntentService.PARAM_CITY_ID, getClientParameter());
    return dispatchIntent(requestId, intent, false);
  }

  private String getClientParameter() {
    // Fetches the value on each call rather than caching it.
    return RutaxiOnlineApplication.getInstance().getClientParameter();
  }

  /**
   * Creates an intent that carries its request id instead of a result receiver.
   */
  private Intent createReplyIntent(Context context, String action,
                                   int requestId, boolean fromApi) {
    // The request id goes into an extra instead of a receiver; the key comes from
    // WorkJobIntentService even when the target is WorkJobIntentService2.
    Intent intent;
    if(fromApi) {
      intent = new Intent(context, WorkJobIntentService2.class);
    } else {
      intent = new Intent(context, WorkJobIntentService.class);
    }
    intent.setAction(action);
    intent.putExtra(WorkJobIntentService.PARAM_REQUEST_ID, requestId);
    return intent;
  }

  /**
   * Creates an intent whose result receiver reports the outcome to the listeners.
   */
  private Intent createServiceIntent(Context context, String action,
                                     final int requestId, boolean fromApi) {
    Intent intent;
    if(fromApi) {
      intent = new Intent(context, WorkJobIntentService2.class);
    } else {
      intent = new Intent(context, WorkJobIntentService.class);
    }
    intent.setAction(action);
    // The Handler here binds to the Looper of the thread that queues the request, so
    // onReceiveResult runs on that thread, and queuing from a thread without a Looper throws.
    intent.putExtra(WorkJobIntentService.STATUS_RECEIVER, new ResultReceiver(new Handler()) {
      @Override
      protected void onReceiveResult(int resultCode, Bundle resultData) {
        // The intent is looked up before removal so listeners still get the original request after
        // its entry is gone.
        Intent request = pendingIntents.get(requestId);
        // A second result for the same id, or one arriving after cancelRequest, finds no entry and
        // is dropped.
        if(isPending(requestId)) {
          // Removed before notifying, so a listener that calls isPending for this id already sees
          // false.
          pendingIntents.remove(requestId);
          for(OnRequestResult listener : listeners) {
            if(listener != null) {
              try {
                // Each listener receives the id, the original intent and the service's result code
                // and bundle unchanged.
                listener.onResultReceived(requestId, request, resultCode, resultData);
              } catch(Exception e) {
                // ignored so the remaining listeners are still notified
              }
            }
          }
        }
      }
    });
    return intent;
  }

  /**
   * Example: a queue method returns 7 and cancelRequest(context, 7) is called. When the posted
   * task runs, listeners get id 7, its intent, result code 0 and a null bundle, and any later
   * result for 7 is dropped. If the result arrives first, the task finds nothing and stays silent.
   */
  public void cancelRequest(Context context, final int requestId) {
    // Posting defers the work to the handler's thread, so listeners are not called from inside
    // cancelRequest itself.
    handler.post(new Runnable() {
      @Override
      public void run() {
        Intent request = pendingIntents.get(requestId);
        if(isPending(requestId)) {
          pendingIntents.remove(requestId);
          for(OnRequestResult listener : listeners) {
            if(listener != null) {
              try {
                // Result code 0 with a null bundle is the only sign of a cancel that this class
                // gives listeners.
                listener.onResultReceived(requestId, request, 0, null);
              } catch(Exception e) {
                // ignored so the remaining listeners are still notified
              }
            }
          }
        }
      }
    });
  }
}
