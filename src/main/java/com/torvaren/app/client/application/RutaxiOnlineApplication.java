/*
 * Keeps the app's shared state in one process-wide object, reached through getInstance once
 * onCreate has run. At start it loads the account (moving an older-format account over), then the
 * city list, the current city and that city's files, the saved cards and a fresh order. Exchange
 * tasks write each request's result through a setter, and screens read it back with the getter
 * when their request ends; most setters only store the value. Selecting another city swaps in that
 * city's history, favourites, recent addresses and corporate account, and resets the order being
 * built.
 */
package com.torvaren.app.client.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.SparseArray;

import com.torvaren.app.client.analytics.FacebookAnalytics;
import com.torvaren.app.client.model.ActionResult;
import com.torvaren.app.client.model.Address;
import com.torvaren.app.client.model.AddressType;
import com.torvaren.app.client.model.Attachment;
import com.torvaren.app.client.model.AttachmentSet;
import com.torvaren.app.client.model.Card;
import com.torvaren.app.client.model.CheckResult;
import com.torvaren.app.client.model.Contact;
import com.torvaren.app.client.model.Order;
import com.torvaren.app.client.model.OrderState;
import com.torvaren.app.client.model.PhoneDetails;
import com.torvaren.app.client.model.PhoneNumber;
import com.torvaren.app.client.model.Place;
import com.torvaren.app.client.model.Route;
import com.torvaren.app.client.model.RouteResponse;
import com.torvaren.app.client.model.SearchOption;
import com.torvaren.app.client.model.SearchResult;
import com.torvaren.app.client.model.ServerResponse;
import com.torvaren.app.client.model.Tariff;
import com.torvaren.app.client.model.ValidationResult;
import com.torvaren.app.client.order.data.CorpBalanceResult;
import com.torvaren.app.client.requester.ServiceRequester;

import java.util.ArrayList;
import java.util.Locale;

import javax.net.ssl.SSLContext;

/**
 * The app: it holds the session, the chosen city, the order being built and the last result of each
 * request. The exchange tasks store results here; the screens read them when the request helper
 * tells them the request ended. What outlives the process goes through LocalStore, the settings
 * through the default SharedPreferences.
 */
public class RutaxiOnlineApplication extends Application {

    /**
     * Set in onCreate. getInstance returns null before that.
     */
    private static RutaxiOnlineApplication instance;

    private ServiceRequester serviceRequester;
    private FacebookAnalytics facebookAnalytics;
    private OrderState routeState;

    private PhoneDetails account;
    private ArrayList<Route> cities;
    private String cityId;
    private ArrayList<Place> history;
    private ArrayList<Order> favorites;
    private ArrayList<Address> searchHistory;
    private Contact corpContact;
    private SearchResult cardsResult;

    private ArrayList<AddressType> addressObjects;
    private Bundle addressObjectsResult;
    private ArrayList<AddressType> airportsStations;
    private Bundle addressSearchBundle;
    private Bundle reverseGeocodeBundle;
    private RouteResponse pendingOffer;
    private Bundle cancelResult;
    private ActionResult payResult;
    private ServerResponse sendGpsResult;
    private CheckResult sendTipsResult;
    private SearchOption cardAddResult;
    private ValidationResult cardRemoveResult;
    private Bundle orderBundle;
    private Bundle bookingBundle;
    private Bundle searchBundle;
    private Bundle quoteBundle;
    private Bundle requestBundle;
    private Bundle supportBundle;
    private Bundle profileBundle;
    private Bundle paymentBundle;
    private Bundle historyBundle;
    private Tariff putOrderResult;
    private ArrayList<Attachment> tariffsInfo;
    private AttachmentSet tariffIntro;
    private CorpBalanceResult corpBalance;
    private String localeHint;
    private boolean localeChanged;
    private boolean ready;
    private Activity currentActivity;

    public static RutaxiOnlineApplication getInstance() {
        return instance;
    }

    /**
     * Works from any context of this app, because the application context is this class.
     */
    public static RutaxiOnlineApplication from(Context ctx) {
        return (RutaxiOnlineApplication) ctx.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so anything created below that calls getInstance gets this object.
        instance = this;
        serviceRequester = new ServiceRequester(this);
        facebookAnalytics = new FacebookAnalytics(this);

        account = LocalStore.loadAccount(this);
        PhoneDetails legacy = null;
        // An empty login means there is no current-format account. The legacy account is used only
        // if it has a login.
        if (TextUtils.isEmpty(account.getLogin())) {
            // An account of the older format is moved to the current one.
            legacy = LocalStore.loadLegacyAccount(this);
            if (!TextUtils.isEmpty(legacy.getLogin())) {
                account = legacy;
                LocalStore.saveAccount(this, account);
            }
        }
        cities = LocalStore.loadCities(this);
        // An empty saved list becomes null, so a null check alone tells that no cities are known.
        if (cities.isEmpty()) cities = null;
        cityId = LocalStore.loadCurrentCity(this);
        // legacy is non-null only when the migration branch ran. Its extension is then used as the
        // city.
        if (cityId == null && legacy != null) cityId = legacy.getExtension();
        // Needs cityId to be set first, since every file is kept per city.
        loadCityFiles();
        ArrayList<Card> cards = LocalStore.loadCards(this);
        // The stored cards count as a success only when there is at least one.
        cardsResult = new SearchResult(!cards.isEmpty(), cards, null);

        routeState = new OrderState();
        // routeState is created only here. selectCity resets this same object on a change of city.
        routeState.reset();
    }

    private void loadCityFiles() {
        // Reloaded from storage on each change of city. The setters below write the same files
        // back.
        history = LocalStore.loadOrders(this, cityId);
        favorites = LocalStore.loadFavorites(this, cityId);
        searchHistory = LocalStore.loadLasts(this, cityId);
        corpContact = LocalStore.loadCredentials(this, cityId);
    }

    private SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    // Session and account

    public PhoneNumber getSession() {
        // Returns a new object on each call, built from the current account, so it is never null.
        return new PhoneNumber(account.getCountryCode(), account.getLogin(), account.getPassword());
    }

    public void saveSession(String countryCode, String login, String password) {
        // A new sign-in replaces the account, with no extension.
        account = new PhoneDetails(countryCode, login, password, null);
        LocalStore.saveAccount(this, account);
    }

    public void clearSession() {
        LocalStore.deleteAccounts(this);
        // The account is replaced in memory as well as deleted on disk.
        account = new PhoneDetails();
    }

    public Contact getCorpContact() {
        return corpContact;
    }

    public void saveUserCredentials(String corpNumber, String corpPassword, String corpName) {
        corpContact = new Contact(corpNumber, corpPassword, corpName);
        // Kept per city: only the current city's file is written.
        LocalStore.saveCredentials(this, cityId, corpContact);
    }

    // City

    public Route getSelectedCity() {
        // Matched by title ignoring case, since cityId is stored in lower case.
        if (cities != null && cityId != null) {
            for (Route city : cities) {
                if (cityId.equalsIgnoreCase(city.getTitle())) return city;
            }
        }
        return null;
    }

    public Route getRoute() {
        return getSelectedCity();
    }

    public String getCityId() {
        return cityId;
    }

    public String getCity() {
        return getCityId();
    }

    public String getClientParameter() {
        return getCityId();
    }

    /**
     * Makes the town the current city: its history, favourites and corporate account are loaded and
     * its operator phone is kept for a start that can't reach the server.
     */
    public void selectCity(String townId) {
        // An empty id is ignored, and the current city stays.
        if (TextUtils.isEmpty(townId)) return;
        // Example: with cityId "lipa", selecting "Lipa" changes nothing, so the order being built
        // is kept. Another town is stored in lower case, its files are loaded and the order is
        // reset.
        if (!townId.equalsIgnoreCase(cityId)) {
            cityId = townId.toLowerCase();
            LocalStore.saveCurrentCity(this, cityId);
            loadCityFiles();
            routeState.reset();
        }
        Route city = getSelectedCity();
        // The operator phone is saved on every call, including for the same city, whenever the
        // city has steps.
        if (city != null && city.getSteps() != null && !city.getSteps().isEmpty()) {
            LocalStore.saveLastCityPhone(this, city.getName(), city.getStep(0).getArrival());
        }
    }

    public ArrayList<Route> getCities() {
        return cities;
    }

    public void setCities(ArrayList<Route> cities) {
        this.cities = cities;
        LocalStore.saveCities(this, cities);
    }

    public void applyCityServices(String cityId, String[] codes) {
        if (cities == null || cityId == null) return;
        for (Route city : cities) {
            // Every town whose title matches gets the codes. An unknown id or a missing list
            // changes nothing.
            if (cityId.equalsIgnoreCase(city.getTitle())) city.setTags(codes);
        }
    }

    public boolean isCityAutodetection() {
        // On by default until the user turns it off.
        return getPreferences().getBoolean("city_autodetection", true);
    }

    public void setCityAutodetection(boolean value) {
        getPreferences().edit().putBoolean("city_autodetection", value).apply();
    }

    // Locale

    /** The stored choice: "default", "ru", "en" or "cs". */
    public String getLocaleString() {
        return getPreferences().getString("locale", "default");
    }

    public void setLocaleString(String value) {
        getPreferences().edit().putString("locale", value).apply();
    }

    /** What the requests send as lang: the chosen language, or none for the device's. */
    public String getLanguageString() {
        String locale = getLocaleString();
        // Example: "en" is sent as "en", while "default" gives null.
        return "default".equals(locale) ? null : locale;
    }

    public void markLocaleChanged() {
        localeChanged = true;
    }

    public void applyLocale(Context context) {
        String language = getLanguageString();
        // Only a chosen language changes the configuration. With "default", the context's
        // resources are left untouched.
        if (language != null) {
            // A copy of the configuration is changed and then applied to the context's resources.
            Configuration configuration = new Configuration(context.getResources().getConfiguration());
            configuration.locale = new Locale(language);
            context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
        }
    }

    public void setLocaleHint(String value) {
        localeHint = value;
    }

    // Order being built

    public OrderState getRouteState() {
        return routeState;
    }

    public boolean isPreferForeigner() {
        return getPreferences().getBoolean("prefer_foreigner", false);
    }

    public void setPreferForeigner(boolean value) {
        getPreferences().edit().putBoolean("prefer_foreigner", value).apply();
    }

    public void setReady(boolean value) {
        ready = value;
    }

    /** The price reply: price, note or error text, and the optimal order of the stops. */
    public void setPriceResult(Tariff tariff) {
        // The price reply is applied to the order being built, so screens read the price from the
        // order.
        routeState.processResult(tariff.isEnabled(), tariff.getTitle(), tariff.getDescription(), tariff.getIds());
    }

    public Tariff getPutOrderResult() {
        return putOrderResult;
    }

    public void setPutOrderResult(Tariff value) {
        putOrderResult = value;
    }

    // History, favourites, address search

    public ArrayList<Place> getHistory() {
        return history;
    }

    public void setHistory(ArrayList<Place> list, Bundle bundle) {
        // A failed or missing reply keeps the current list. On success, the recent addresses are
        // rebuilt from the new history, and both are saved for this city.
        if (bundle != null && bundle.getBoolean("is_ok")) {
            history = list;
            LocalStore.saveOrders(this, cityId, list);
            searchHistory = LocalStore.mergeRoutes(list);
            LocalStore.saveLasts(this, cityId, searchHistory);
        }
    }

    public Bundle getSupportBundle() {
        return supportBundle;
    }

    public void setSupportBundle(Bundle value) {
        supportBundle = value;
    }

    public ArrayList<Order> getFavorites() {
        return favorites;
    }

    public void setFavorites(ArrayList<Order> list, Bundle bundle) {
        // The list is stored and saved only on an ok reply.
        if (bundle != null && bundle.getBoolean("is_ok")) {
            favorites = list;
            LocalStore.saveFavorites(this, cityId, list);
        }
    }

    public Bundle getProfileBundle() {
        return profileBundle;
    }

    public void setProfileBundle(Bundle value) {
        profileBundle = value;
    }

    public Bundle getPaymentBundle() {
        return paymentBundle;
    }

    public void setPaymentBundle(Bundle value) {
        paymentBundle = value;
    }

    public Bundle getHistoryBundle() {
        return historyBundle;
    }

    public void setHistoryBundle(Bundle value) {
        historyBundle = value;
    }

    public ArrayList<Address> getSearchHistory() {
        return searchHistory;
    }

    public ArrayList<AddressType> getAddressObjects() {
        return addressObjects;
    }

    public Bundle getAddressObjectsResult() {
        return addressObjectsResult;
    }

    public void setAddressObjects(ArrayList<AddressType> list, Bundle bundle) {
        addressObjects = list;
        addressObjectsResult = bundle;
    }

    public Bundle getAddressSearchBundle() {
        return addressSearchBundle;
    }

    public void setAddressSearchBundle(Bundle value) {
        addressSearchBundle = value;
    }

    public void setReverseGeocodeBundle(Bundle value) {
        reverseGeocodeBundle = value;
    }

    public ArrayList<AddressType> getAirportsStations() {
        return airportsStations;
    }

    public void updateAirportsStations(int requestId, ArrayList<AddressType> list) {
        airportsStations = list;
        serviceRequester.cancelRequest(this, requestId);
    }

    // Orders in progress, payment

    public RouteResponse getPendingOffer() {
        return pendingOffer;
    }

    public void setPendingOffer(RouteResponse value) {
        pendingOffer = value;
    }

    public Bundle getCancelResult() {
        return cancelResult;
    }

    public void setCancelResult(Bundle value) {
        cancelResult = value;
    }

    public ActionResult getPayResult() {
        return payResult;
    }

    public void setPayResult(ActionResult value) {
        payResult = value;
    }

    public ServerResponse getSendGpsResult() {
        return sendGpsResult;
    }

    public void setSendGpsResult(ServerResponse value) {
        sendGpsResult = value;
    }

    public CheckResult getSendTipsResult() {
        return sendTipsResult;
    }

    public void setSendTipsResult(CheckResult value) {
        sendTipsResult = value;
    }

    public SearchResult getCardsResult() {
        return cardsResult;
    }

    public void setCardsResult(SearchResult result, boolean save) {
        // The value in memory is always replaced, but it is written to storage only when save is
        // asked and the result succeeded.
        cardsResult = result;
        if (save && result.isSuccess()) LocalStore.saveCards(this, result.getItems());
    }

    /** The card orders are paid with: the one chosen on the cards screen, else the first of the account's cards. */
    public Card getCard() {
        Card first = null;
        if (cardsResult != null && cardsResult.getItems() != null) {
            // Example: with mask B saved and cards A and B, card B is returned. With no saved
            // mask, no card matches and A, the first, is returned. With no cards, the result is
            // null.
            String mask = getPreferences().getString("card_mask", null);
            for (Card card : cardsResult.getItems()) {
                if (card.getMask().equals(mask)) return card;
                if (first == null) first = card;
            }
        }
        return first;
    }

    public void setCard(Card card) {
        // Cards are remembered by mask, which getCard compares against.
        getPreferences().edit().putString("card_mask", card.getMask()).apply();
    }

    public SearchOption getCardAddResult() {
        return cardAddResult;
    }

    public void setCardAddResult(SearchOption value) {
        cardAddResult = value;
    }

    public ValidationResult getCardRemoveResult() {
        return cardRemoveResult;
    }

    public void setCardRemoveResult(ValidationResult value) {
        cardRemoveResult = value;
    }

    public Bundle getOrderBundle() {
        return orderBundle;
    }

    public void setOrderBundle(Bundle value) {
        orderBundle = value;
    }

    // Sign-in results

    public Bundle getBookingBundle() {
        return bookingBundle;
    }

    public void setBookingBundle(Bundle value) {
        bookingBundle = value;
    }

    public Bundle getSearchBundle() {
        return searchBundle;
    }

    public void setSearchBundle(Bundle value) {
        searchBundle = value;
    }

    public Bundle getQuoteBundle() {
        return quoteBundle;
    }

    public void setQuoteBundle(Bundle value) {
        quoteBundle = value;
    }

    // Start-up and the requests that finish through the app

    public Bundle getRequestBundle() {
        return requestBundle;
    }

    public void handleRequestBundle(Bundle bundle) {
        requestBundle = bundle;
        // The id comes from the bundle's request_id. A bundle without that key gives 0.
        serviceRequester.cancelRequest(this, bundle.getInt("request_id"));
    }

    public void dispatchRequest(int requestId) {
        serviceRequester.cancelRequest(this, requestId);
    }

    // Tariffs and corporate balance

    public ArrayList<Attachment> getTariffsInfo() {
        return tariffsInfo;
    }

    public void setTariffsInfo(ArrayList<Attachment> value) {
        tariffsInfo = value;
    }

    public AttachmentSet getTariffIntro() {
        return tariffIntro;
    }

    public void setTariffIntro(boolean ok, SparseArray<Attachment> all, Attachment primary) {
        // A new set is built on each call, so a reader holding the old one does not see it change.
        AttachmentSet set = new AttachmentSet();
        set.hasAttachments = ok;
        set.attachments = all;
        set.primaryAttachment = primary;
        tariffIntro = set;
    }

    public CorpBalanceResult getCorpBalance() {
        return corpBalance;
    }

    public void setCorpBalance(CorpBalanceResult value) {
        corpBalance = value;
    }

    // Infrastructure

    public ServiceRequester getServiceRequester() {
        return serviceRequester;
    }

    /** No trust material of its own: connections use the platform's. */
    public SSLContext getSslContext() {
        return null;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public void trackEvent(String name) {
        // Events go to the analytics object made in onCreate, which drops them for brands other
        // than Rutaxi.
        facebookAnalytics.logEvent(name);
    }
}
