/*
 * Runs the main order screen. It hosts the order form and drawer fragments, keeps the order being
 * built in the application object and sends server requests through the service helper. Each
 * request's id is kept in a field, and onRequestResult matches a finished id to decide which view
 * to refresh from the results the application holds. The start city and start route come from the
 * launch intent only on a first creation, before the fragments are added. Later, each change to
 * the route, time or city asks the price again, and the order status is re-polled only while the
 * orders drawer is open.
 */
package com.torvaren.app.client.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.torvaren.app.client.application.RutaxiOnlineApplication;
import com.torvaren.app.client.base.BaseActivity;
import com.torvaren.app.client.dialog.CityPickerDialog;
import com.torvaren.app.client.dialog.MessageDialog;
import com.torvaren.app.client.fragment.NavigationDrawerFragment;
import com.torvaren.app.client.fragment.OrderMainFragment;
import com.torvaren.app.client.listener.OnOrderTimeSet;
import com.torvaren.app.client.listener.OnRoutePointDelete;
import com.torvaren.app.client.listener.OnDrawerHistoryAction;
import com.torvaren.app.client.model.Address;
import com.torvaren.app.client.model.DeepLinkParams;
import com.torvaren.app.client.model.OrderState;
import com.torvaren.app.client.model.PhoneNumber;
import com.torvaren.app.client.model.Place;
import com.torvaren.app.client.model.Route;
import com.torvaren.app.client.model.TimeSetting;
import com.torvaren.jto.R;

import java.util.ArrayList;

/**
 * The main screen: the order form (OrderMainFragment) with the navigation drawer
 * (NavigationDrawerFragment). It picks the city the start screens hand over, asks the price of the
 * route after each change and answers the drawer's rows and history actions.
 */
public class OrderMainActivity extends BaseActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks,
        OnDrawerHistoryAction, OnRoutePointDelete, OnOrderTimeSet, CityPickerDialog.CitySelectionListener {

    /**
     * Fragment tags. The getters below find the fragments by them, so the same instances are found
     * again after the screen is re-created.
     */
    private static final String ORDER_FRAGMENT = "order_main_fragment";
    private static final String DRAWER_FRAGMENT = "navigation_drawer_fragment";

    /**
     * Ids of the requests still awaited, which onRequestResult compares against. Each is set back
     * to 0 once its reply is handled.
     */
    private int priceRequestId;
    private int ordersRequestId;
    private int geocodeRequestId;
    private int historyRequestId;
    /**
     * Ids of the queued history deletions. The history is fetched again only after the last of
     * them has answered.
     */
    private ArrayList<Integer> removeRequestIds = new ArrayList<Integer>();
    private Handler handler = new Handler();
    /**
     * Posted by onRequestResult to ask the order status again. That reply may post it again, which
     * makes the poll loop.
     */
    private Runnable ordersPoll = new Runnable() {
        @Override
        public void run() {
            requestOrderStatus();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RutaxiOnlineApplication.getInstance().applyLocale(this);

        setContentView(R.layout.activity_order_main);

        // The launch extras are applied only on a first creation, not again when the screen is
        // re-created.
        if (savedInstanceState == null) {
            selectStartCity();
        }
        // The form reads the tariff at the order's indices as soon as its view exists.
        setDefaultIndices();
        // This runs after the city and default tariff are set, because geocoding the detected
        // location needs the selected city's code.
        if (savedInstanceState == null) {
            applyStartRoute();
        }

        FragmentManager fm = getSupportFragmentManager();
        // A fragment is added only when none is found, so a fragment restored with the activity
        // keeps its state instead of being replaced by a fresh one.
        if (fm.findFragmentByTag(ORDER_FRAGMENT) == null) {
            fm.beginTransaction().replace(R.id.container, OrderMainFragment.newInstance(), ORDER_FRAGMENT).commit();
        }
        if (fm.findFragmentByTag(DRAWER_FRAGMENT) == null) {
            fm.beginTransaction().replace(R.id.navigation_drawer, new NavigationDrawerFragment(), DRAWER_FRAGMENT).commit();
        }
    }

    /**
     * The fragments are added in onCreate and come up with the activity's start, so they are set up
     * here. The price is asked anew, also when the screen is re-created.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        getDrawerFragment().setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));
        getOrderFragment().setupRebrandingBanner();
        requestOrderPrice();
        requestPromoCodes();
    }

    /** The orders in progress and the history (the drawer shows it) are fetched anew each time. */
    @Override
    protected void onResume() {
        super.onResume();
        requestOrderStatus();
        requestHistory();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the status poll while the screen is hidden. onResume starts a new status request.
        handler.removeCallbacks(ordersPoll);
    }

    @Override
    public void onBackPressed() {
        // Back closes the orders drawer first, then the navigation drawer, and only then leaves
        // the screen.
        if (getOrderFragment().isOrdersDrawerOpened()) {
            getOrderFragment().closeOrdersDrawer();
        } else if (getDrawerFragment().isDrawerOpen()) {
            getDrawerFragment().closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    private OrderMainFragment getOrderFragment() {
        return (OrderMainFragment) getSupportFragmentManager().findFragmentByTag(ORDER_FRAGMENT);
    }

    private NavigationDrawerFragment getDrawerFragment() {
        return (NavigationDrawerFragment) getSupportFragmentManager().findFragmentByTag(DRAWER_FRAGMENT);
    }

    /**
     * The deep link's or the external city first, then the town nearest to the detected location,
     * then the saved city, then the first town.
     */
    private void selectStartCity() {
        RutaxiOnlineApplication app = RutaxiOnlineApplication.getInstance();
        ArrayList<Route> cities = app.getCities();
        if (cities == null || cities.isEmpty()) {
            return;
        }
        // Example: if external_city matches a town, that town wins. If it matches none and a
        // location was detected, the nearest town's title is taken instead.
        String townId = getIntent().getStringExtra("external_city");
        if (findTown(townId) == null && getIntent().getBooleanExtra("is_detected_location", false)) {
            townId = findNearestTown(getIntent().getDoubleExtra("detected_lat", 0), getIntent().getDoubleExtra("detected_lon", 0));
        }
        // With no valid town yet and no saved city, the first town is taken. With a saved city,
        // townId stays unmatched and the saved choice is left as it is.
        if (findTown(townId) == null && app.getSelectedCity() == null) {
            townId = cities.get(0).getTitle();
        }
        // selectCity is given only a title found in the list.
        if (findTown(townId) != null) {
            app.selectCity(townId);
        }
    }

    private Route findTown(String townId) {
        ArrayList<Route> cities = RutaxiOnlineApplication.getInstance().getCities();
        // Titles are compared ignoring case, as in getSelectedCity. An empty id or a missing list
        // gives null.
        if (cities != null && !TextUtils.isEmpty(townId)) {
            for (Route city : cities) {
                if (townId.equalsIgnoreCase(city.getTitle())) {
                    return city;
                }
            }
        }
        return null;
    }

    /** Towns carry their centre as lat (to) and lon (via). */
    private String findNearestTown(double lat, double lon) {
        String nearest = null;
        double best = Double.MAX_VALUE;
        // Called only from selectStartCity, after it has checked that the list is neither null nor
        // empty.
        for (Route city : RutaxiOnlineApplication.getInstance().getCities()) {
            try {
                double dLat = Double.parseDouble(city.getTo()) - lat;
                // Degrees of longitude shrink with latitude, so the difference is scaled by
                // cos(lat). Example: at 60° cos is 0.5, so a town 1° east scores 0.25, the same as
                // a town 0.5° north.
                double dLon = (Double.parseDouble(city.getVia()) - lon) * Math.cos(Math.toRadians(lat));
                // The squared distance is enough for comparing, since the square root keeps the
                // order. The strict < keeps the first of equally near towns.
                double distance = dLat * dLat + dLon * dLon;
                if (distance < best) {
                    best = distance;
                    nearest = city.getTitle();
                }
            } catch (Exception e) {
                // a town without coordinates is skipped
            }
        }
        return nearest;
    }

    /** The city's first tariff until the user picks one (as after a sent order). */
    private void setDefaultIndices() {
        OrderState order = RutaxiOnlineApplication.getInstance().getRouteState();
        Route city = RutaxiOnlineApplication.getInstance().getSelectedCity();
        // A negative end index means no tariff is set yet, and a chosen tariff is kept. Otherwise
        // setIndices takes the first step's id and 0.
        if (city != null && order.getEndIndex() < 0) {
            order.setIndices(city.getStep(0).getId(), 0);
        }
    }

    /**
     * A deep link fills the route, its comment and its source tag. A detected location is looked up
     * as the street and house to be picked up from.
     */
    private void applyStartRoute() {
        OrderState order = RutaxiOnlineApplication.getInstance().getRouteState();
        DeepLinkParams params = getIntent().getParcelableExtra("deep_links_parameters");
        if (getIntent().getBooleanExtra("is_deep_links", false) && params != null) {
            if (!TextUtils.isEmpty(params.getObject1())) {
                // The type is 1 when a house is given and 2 when only the object is. The first
                // stop also takes an entrance; the second gets none.
                order.setStop(0, new Address(TextUtils.isEmpty(params.getHouse1()) ? 2 : 1, params.getObject1(),
                        params.getTitle1(), params.getHouse1(), params.getEntrance1()));
            }
            if (!TextUtils.isEmpty(params.getObject2())) {
                order.setStop(1, new Address(TextUtils.isEmpty(params.getHouse2()) ? 2 : 1, params.getObject2(),
                        params.getTitle2(), params.getHouse2(), null));
            }
            order.setRouteName(params.getComment());
            order.setTag(params.getSource());
        } else if (getIntent().getBooleanExtra("is_detected_location", false) && order.getStop(0) == null) {
            Route city = RutaxiOnlineApplication.getInstance().getSelectedCity();
            if (city != null) {
                // With no selected city, no geocode is asked and geocodeRequestId stays as it was.
                geocodeRequestId = getServiceHelper().queueGeocode(city.getCode(),
                        new LatLng(getIntent().getDoubleExtra("detected_lat", 0), getIntent().getDoubleExtra("detected_lon", 0)));
            }
        }
    }

    private void applyDetectedAddress() {
        Bundle bundle = RutaxiOnlineApplication.getInstance().getAddressSearchBundle();
        OrderState order = RutaxiOnlineApplication.getInstance().getRouteState();
        // Stop 0 is checked again because the user may have set a pickup while the geocode was
        // running. A failed lookup (is_ok false) changes nothing.
        if (bundle != null && bundle.getBoolean("is_ok") && order.getStop(0) == null) {
            order.setStop(0, new Address(1, bundle.getString("result_street_id"), bundle.getString("result_street"),
                    bundle.getString("result_house"), null));
            getOrderFragment().refreshOrderElements();
            requestOrderPrice();
        }
    }

    /** Redraws the whole form after the order was replaced (city change, repeated order). */
    private void refreshOrder() {
        // The element views are rebuilt before they are filled. The price is then asked for the
        // new route.
        OrderMainFragment fragment = getOrderFragment();
        fragment.updateWhenText();
        fragment.rebuildElementViews();
        fragment.refreshOrderElements();
        requestOrderPrice();
    }

    // Order form

    /** Option 1 moves the stop up, 2 moves it down. */
    public void onRouteOptionSelected(int position, int option) {
        OrderState order = RutaxiOnlineApplication.getInstance().getRouteState();
        // Any other option changes nothing, but the form is still refreshed and the price asked
        // again.
        if (option == 1) {
            order.moveStopUp(position);
        } else if (option == 2) {
            order.moveStopDown(position);
        }
        getOrderFragment().refreshOrderElements();
        requestOrderPrice();
    }

    @Override
    public void onRoutePointDelete(int position) {
        // The fragment removes the stop, and the price is then asked again for the shorter route.
        getOrderFragment().removeElement(position);
        requestOrderPrice();
    }

    @Override
    public void onOrderTimeSet(TimeSetting timeSetting) {
        RutaxiOnlineApplication.getInstance().getRouteState().setTimeSetting(timeSetting);
        getOrderFragment().updateWhenText();
        requestOrderPrice();
    }

    /**
     * A complete route is priced by the server (the app keeps the reply in the order); an
     * incomplete one has no price.
     */
    public void requestOrderPrice() {
        OrderState order = RutaxiOnlineApplication.getInstance().getRouteState();
        OrderMainFragment fragment = getOrderFragment();
        Route city = RutaxiOnlineApplication.getInstance().getSelectedCity();
        PhoneNumber session = RutaxiOnlineApplication.getInstance().getSession();
        // The price is asked only with a selected city, a full session and a complete route.
        // getSession builds a new object on each call, so session is not null here.
        if (city != null && !session.isIncomplete() && order.isComplete()) {
            fragment.setLoading(true);
            // A newer request overwrites the id, so only the latest reply ends the loading state
            // in onRequestResult.
            priceRequestId = getServiceHelper().queuePrice(city.getCode(), session.getCountryCode(), session.getLogin(),
                    session.getPassword(), order, RutaxiOnlineApplication.getInstance().getCorpContact(), false);
        } else {
            // Setting 0 unlinks any request still under way. The form then shows no price and no
            // old error.
            priceRequestId = 0;
            order.clearError();
            fragment.setLoading(false);
            fragment.updatePriceDisplay();
        }
    }

    public void requestOrderStatus() {
        Route city = RutaxiOnlineApplication.getInstance().getSelectedCity();
        PhoneNumber session = RutaxiOnlineApplication.getInstance().getSession();
        // Without a city or a full session nothing is asked, and no poll starts, since polling
        // starts only from this reply.
        if (city != null && !session.isIncomplete()) {
            ordersRequestId = getServiceHelper().queueOrdersState(city.getCode(), session.getCountryCode(), session.getLogin(), session.getPassword());
        }
    }

    public void openOrdersState(boolean fromConfirm) {
        Intent intent = new Intent(this, OrdersStateActivity_v2.class);
        intent.putExtra("from_confirm", fromConfirm);
        startActivity(intent);
    }

    @Override
    public void onRequestResult(int requestId, Intent requestIntent, int resultCode, Bundle resultData) {
        // Replies are told apart by id. The results themselves are read from the application
        // object, not from resultData.
        if (requestId == priceRequestId) {
            priceRequestId = 0;
            OrderMainFragment fragment = getOrderFragment();
            fragment.setLoading(false);
            fragment.updatePriceDisplay();
        } else if (requestId == ordersRequestId) {
            ordersRequestId = 0;
            getOrderFragment().updateOrderList();
            // While the orders drawer is open its list follows the orders, as the orders screen does.
            handler.removeCallbacks(ordersPoll);
            if (getOrderFragment().isOrdersDrawerOpened()) {
                handler.postDelayed(ordersPoll, 5000);
            }
        } else if (requestId == geocodeRequestId) {
            geocodeRequestId = 0;
            applyDetectedAddress();
        } else if (removeRequestIds.remove((Integer) requestId) && removeRequestIds.isEmpty()) {
            Bundle bundle = RutaxiOnlineApplication.getInstance().getSupportBundle();
            // Only the last deletion's result is checked, since supportBundle is a single field
            // that each result overwrites.
            if (bundle != null && !bundle.getBoolean("is_ok")) {
                MessageDialog.newInstance(getString(R.string.message_dialog_title_01), bundle.getString("error"))
                        .show(getSupportFragmentManager(), "message_dialog");
            }
            requestHistory();
        } else if (requestId == historyRequestId) {
            historyRequestId = 0;
            getDrawerFragment().refreshDrawerItems();
        }
    }

    // Navigation drawer

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        Route city = RutaxiOnlineApplication.getInstance().getSelectedCity();
        // With a city that has a moving step, the drawer shows a cards row, which shifts history
        // from position 5 to 6.
        boolean showCards = city != null && city.hasMovingStep();
        if (position == 0) {
            CityPickerDialog.newInstance(RutaxiOnlineApplication.getInstance().getCityId(), false)
                    .show(getSupportFragmentManager(), "city_picker_dialog");
        } else if (position == 1) {
            startActivity(new Intent(this, FavoritesActivity.class));
        } else if (position == 2) {
            startActivityForResult(new Intent(this, ProfileActivity.class), 11);
        } else if (position == 3) {
            startActivity(new Intent(this, FeedbackActivity.class));
        } else if (position == 4) {
            // The operator's phone comes with the city's tariffs (the one the app keeps for a
            // start without the server).
            String phone = city != null ? city.getStep(0).getArrival() : null;
            // No dialer opens without a city or a phone.
            if (!TextUtils.isEmpty(phone)) {
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
            }
        } else if (position == 5 && showCards) {
            startActivity(new Intent(this, CardsManagementActivity.class));
        } else if (position == 5 || position == 6 && showCards) {
            startActivityForResult(new Intent(this, HistoryActivity.class), 12);
        }
    }

    /**
     * History actions: 0 order again, 4 order the way back, 2 feedback on the order, 3 delete it,
     * 1 delete all (index -1).
     */
    @Override
    public void onDrawerHistoryAction(int action, int index) {
        ArrayList<Place> history = RutaxiOnlineApplication.getInstance().getHistory();
        OrderState order = RutaxiOnlineApplication.getInstance().getRouteState();
        if (action == 0 || action == 4) {
            // Action 4 loads the same entry's stops but passes true to loadStops for the way back.
            Place place = history.get(index);
            order.loadStops(place.getEntries(), action == 4, place.getWebsite());
            getDrawerFragment().closeDrawer();
            // The drawer is closed before the form is rebuilt and priced for the loaded route.
            refreshOrder();
        } else if (action == 2) {
            Intent intent = new Intent(this, FeedbackActivity.class);
            intent.putExtra("order_id", history.get(index).getId());
            startActivity(intent);
        } else if (action == 3 || action == 1) {
            Route city = RutaxiOnlineApplication.getInstance().getSelectedCity();
            PhoneNumber session = RutaxiOnlineApplication.getInstance().getSession();
            // One delete request is queued per entry: every entry for action 1, only the one at
            // index for action 3. Action 1's index -1 matches no i. An empty history queues
            // nothing, so no reload follows.
            if (city != null && !session.isIncomplete()) {
                for (int i = 0; i < history.size(); i++) {
                    if (action == 1 || i == index) {
                        removeRequestIds.add(getServiceHelper().queueDeleteHistory(city.getCode(), session.getCountryCode(),
                                session.getLogin(), session.getPassword(), history.get(i).getId()));
                    }
                }
            }
        }
    }

    private void requestHistory() {
        Route city = RutaxiOnlineApplication.getInstance().getSelectedCity();
        PhoneNumber session = RutaxiOnlineApplication.getInstance().getSession();
        if (city != null && !session.isIncomplete()) {
            historyRequestId = getServiceHelper().queueHistory(city.getCode(), session.getCountryCode(),
                    session.getLogin(), session.getPassword(), false);
        }
    }

    /** The city's promo codes, which the preferences check a typed code against. */
    private void requestPromoCodes() {
        Route city = RutaxiOnlineApplication.getInstance().getSelectedCity();
        if (city != null) {
            // The id isn't kept, so onRequestResult has no branch for this reply.
            getServiceHelper().queuePromoCodes(city.getCode(), null);
        }
    }

    /** The picked town becomes the city: its route, tariffs and history replace the old ones. */
    @Override
    public void onCitySelected(String townId) {
        // selectCity resets the route only when the town differs. The default tariff is therefore
        // set after it, and then the form is redrawn.
        RutaxiOnlineApplication.getInstance().selectCity(townId);
        setDefaultIndices();
        getDrawerFragment().refreshDrawerItems();
        refreshOrder();
        requestHistory();
        requestPromoCodes();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 11 comes back from the profile screen, 12 from the history screen.
        if (requestCode == 11 && resultCode == RESULT_OK) {
            // Logged off: back to the start, which asks for the sign-in.
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        } else if (requestCode == 12 && resultCode == RESULT_OK && data != null && "retry".equals(data.getStringExtra("action"))) {
            // A retry from the history screen repeats the order at the returned position, or at 0
            // when none is given.
            onDrawerHistoryAction(0, data.getIntExtra("position", 0));
        }
    }
}
