/*
 * Shows the order list fragment and keeps it current by polling the order-state service while the
 * activity is in the foreground. pollRunnable reposts itself and calls requestOrdersState, which
 * queues a request and keeps its id in requestId. onRequestResult matches that id, clears it and
 * calls updateOrdersState, which reloads the fragment and classifies the pending offer held by the
 * application. When that offer holds exactly one trip, openOrderDetail starts the detail screen
 * and sets autoOpenDetail, which stops polling and makes the detail's return close this list too.
 * requestId and autoOpenDetail are kept across recreation through the saved state bundle.
 */
package com.torvaren.app.client.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.MenuItem;

import com.torvaren.app.client.application.AppConfig;
import com.torvaren.app.client.application.AppEnums;
import com.torvaren.app.client.application.RutaxiOnlineApplication;
import com.torvaren.app.client.base.BaseActivity;
import com.torvaren.app.client.model.PhoneNumber;
import com.torvaren.app.client.model.Route;
import com.torvaren.app.client.model.RouteResponse;
import com.torvaren.app.client.model.TripRequest;
import com.torvaren.app.client.fragment.OrderStateListFragment;
import com.torvaren.jto.R;

import java.util.ArrayList;

public class OrdersStateActivity_v2 extends BaseActivity {

    /**
     * Classification of the pending offer's routes as of the last updateOrdersState; it stays
     * Unknown until the first update, and only Empty changes the poll interval.
     */
    private enum OrderListState {
        Unknown,
        Empty,
        Present
    }

    /**
     * Set only by openOrderDetail. While true, pollRunnable neither reposts itself nor queues
     * requests, and a return from request code 0 finishes this activity.
     */
    private boolean autoOpenDetail = false;
    private OrderListState listState = OrderListState.Unknown;

    /**
     * Id of the orders-state request whose result this activity waits for, or 0 when there is
     * none.
     */
    private int requestId;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RutaxiOnlineApplication.getInstance().applyLocale(this);

        setContentView(R.layout.activity_orders_state_activity_v2);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.title_activity_orders_state);
        }

        handler = new Handler();

        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment restored under this tag is reused instead of adding a
        // second one; updateOrdersState later finds it by the same tag.
        OrderStateListFragment fragment = (OrderStateListFragment)fm.findFragmentByTag("orders_list_fragment");
        if (fragment == null) {
            fragment = OrderStateListFragment.newInstance();
        }
        fm.beginTransaction().replace(R.id.container, fragment, "orders_list_fragment").commit();

        if (savedInstanceState != null) {
            requestId = savedInstanceState.getInt("GET_ORDERS_STATE_REQUEST_ID", 0);
            autoOpenDetail = savedInstanceState.getBoolean("IS_AUTO_OPEN_DETAIL_ACTIVITY");
        }
        // A saved id that is no longer pending is treated as finished: it is cleared and its
        // result applied at once. A still-pending id is left for onRequestResult.
        if (requestId != 0 && !getServiceHelper().isPending(requestId)) {
            requestId = 0;
            updateOrdersState();
        }

        // Runs only on a fresh start, so recreation does not open the detail again. Example: an
        // offer with one trip and no "from_confirm" extra opens that trip's detail; with
        // "from_confirm" true, or with two trips, the list stays.
        if (savedInstanceState == null) {
            RouteResponse pendingOffer = RutaxiOnlineApplication.getInstance().getPendingOffer();
            if (pendingOffer != null) {
                ArrayList<TripRequest> routes = pendingOffer.getRoutes();
                if (routes != null) {
                    boolean fromConfirm = getIntent().getBooleanExtra("from_confirm", false);
                    if (routes.size() == 1 && !fromConfirm) {
                        TripRequest request = routes.get(0);
                        if (request != null) {
                            openOrderDetail(request.getOrderId());
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first poll runs 100 ms after each resume, and onPause removes any queued run, so
        // polling happens only while the activity is resumed.
        handler.postDelayed(pollRunnable, 100);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(pollRunnable);
    }

    // Polls the order state; polls less often while there are no orders
    private final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            if (!autoOpenDetail) {
                // Example: after an update that found no routes the next run waits 10000 ms; for
                // Present or Unknown it waits 5000 ms.
                long timeout = listState == OrderListState.Empty ? 10000 : 5000;
                // The next run is posted before the request, so the loop keeps going even when
                // requestOrdersState returns without queuing anything.
                handler.postDelayed(pollRunnable, timeout);
                requestOrdersState();
            }
        }
    };

    @Override
    protected final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("GET_ORDERS_STATE_REQUEST_ID", requestId);
        outState.putBoolean("IS_AUTO_OPEN_DETAIL_ACTIVITY", autoOpenDetail);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestResult(int requestId, Intent requestIntent, int resultCode, Bundle resultData) {
        // Only the result of the most recently queued request is acted on; results with other ids
        // are ignored here.
        if (requestId == this.requestId) {
            this.requestId = 0;
            updateOrdersState();
        }
    }

    /**
     * Unlike the start-up check in onCreate, this path ignores "from_confirm" and opens the detail
     * whenever the offer holds exactly one trip.
     */
    private void updateOrdersState() {
        OrderStateListFragment fragment = (OrderStateListFragment)getSupportFragmentManager().findFragmentByTag("orders_list_fragment");
        if (fragment != null) {
            fragment.loadOrders();
        }

        RouteResponse pendingOffer = RutaxiOnlineApplication.getInstance().getPendingOffer();
        ArrayList<TripRequest> routes = null;
        if (pendingOffer != null) {
            routes = pendingOffer.getRoutes();
        }

        // A missing offer, a null route list and an empty list all count as Empty, which slows
        // polling to 10 s.
        if (routes == null || routes.isEmpty()) {
            listState = OrderListState.Empty;
        } else {
            listState = OrderListState.Present;
        }

        // Exactly one entry opens its detail at once, and a null entry is skipped. Two or more
        // entries leave the list showing.
        if (routes != null && routes.size() == 1) {
            TripRequest request = routes.get(0);
            if (request != null) {
                openOrderDetail(request.getOrderId());
            }
        }
    }

    private void requestOrdersState() {
        // Queues one orders-state request using the session credentials and the selected city. Any
        // missing session, city, login, password or city code makes it return without changing
        // requestId.
        PhoneNumber session = RutaxiOnlineApplication.getInstance().getSession();

        Route city = RutaxiOnlineApplication.getInstance().getSelectedCity();
        if (city == null || session == null) {
            return;
        }

        String countryCode = session.getCountryCode();
        String login = session.getLogin();
        String password = session.getPassword();
        String cityCode = city.getCode();

        // An empty countryCode is allowed; only login, password and city code are required.
        if (TextUtils.isEmpty(login) || TextUtils.isEmpty(password)) {
            return;
        }
        if (TextUtils.isEmpty(cityCode)) {
            return;
        }


        // Each poll overwrites the previous id, so only the newest request's result reaches
        // updateOrdersState.
        requestId = getServiceHelper().queueOrdersState(cityCode, countryCode, login, password);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the one openOrderDetail uses. When the detail was opened
        // automatically, closing it also closes this list.
        if (requestCode == 0) {
            if (autoOpenDetail) {
                finish();
            }
        }
    }

    private void openOrderDetail(String orderId) {
        // Marks the detail as auto-opened; this halts polling and makes the detail's return finish
        // this activity.
        autoOpenDetail = true;
        Intent intent = null;
        // GoogleMaps selects the Google detail screen and CITY_DEPENDS selects the OSM one. Any
        // other provider value starts nothing.
        if (AppConfig.mapProvider == AppEnums.MapProvider.GoogleMaps) {
            intent = new Intent(this, OrderStateDetailActivity.class);
        } else if (AppConfig.mapProvider == AppEnums.MapProvider.CITY_DEPENDS) {
            intent = new Intent(this, OrderStateDetailOsmActivity.class);
        }
        if (intent != null) {
            intent.putExtra("order_id", orderId);
            startActivityForResult(intent, 0);
        }
    }
}
