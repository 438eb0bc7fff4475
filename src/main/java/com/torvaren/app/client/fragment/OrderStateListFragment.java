/*
 * Shows the trip requests of the application's pending offer and opens a detail screen for the one
 * tapped. onCreateView creates the adapter, sets up the click handler and then fills the list
 * through loadOrders, which hosts can call again to refresh. The detail activity depends on
 * AppConfig.mapProvider: GoogleMaps opens OrderStateDetailActivity, CITY_DEPENDS opens the OSM
 * variant, and any other provider ignores the tap. The tapped order's id travels as the "order_id"
 * extra.
 */
package com.torvaren.app.client.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torvaren.app.client.activity.OrderStateDetailActivity;
import com.torvaren.app.client.activity.OrderStateDetailOsmActivity;
import com.torvaren.app.client.adapter.OrderStateAdapter;
import com.torvaren.app.client.application.AppConfig;
import com.torvaren.app.client.application.AppEnums;
import com.torvaren.app.client.application.RutaxiOnlineApplication;
import com.torvaren.app.client.model.RouteResponse;
import com.torvaren.app.client.model.TripRequest;
import com.torvaren.jto.R;

import java.util.ArrayList;

public class OrderStateListFragment extends Fragment {

    /**
     * Cleared in onDetach.
     */
    private OrderSelectionListener listener;
    private OrderStateAdapter adapter;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment OrderStateListFragment.
     */
    public static OrderStateListFragment newInstance() {
        OrderStateListFragment fragment = new OrderStateListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public OrderStateListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_oders_state_list_v2, container, false);
        // A new adapter is made each time the view is created; loadOrders depends on it being
        // present.
        this.adapter = new OrderStateAdapter(getActivity());

        ListView listOrderStates = (ListView) view.findViewById(R.id.list_orders);
        listOrderStates.setAdapter(adapter);
        listOrderStates.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Rows come from the adapter as TripRequest objects, and a null item makes the tap
                // do nothing.
                TripRequest model = (TripRequest) (parent.getAdapter().getItem(position));
                if (model != null) {
                    String orderId = model.getOrderId();
                    Intent orderDetailIntent = null;
                    if (AppConfig.mapProvider == AppEnums.MapProvider.GoogleMaps) {
                        orderDetailIntent = new Intent(
                                OrderStateListFragment.this.getActivity(),
                                OrderStateDetailActivity.class);
                    } else if (AppConfig.mapProvider == AppEnums.MapProvider.CITY_DEPENDS) {
                        orderDetailIntent = new Intent(
                                OrderStateListFragment.this.getActivity(),
                                OrderStateDetailOsmActivity.class);
                    }
                    // With a map provider other than the two handled above, the intent stays null
                    // and no screen opens.
                    if (orderDetailIntent != null) {
                        orderDetailIntent
                                .putExtra("order_id",
                                        orderId);
                        OrderStateListFragment.this.startActivity(orderDetailIntent);
                    }
                }
            }
        });

        // Fills the list right away so it shows the current pending offer when first displayed.
        loadOrders();
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public void loadOrders() {
        RouteResponse routeResponse = RutaxiOnlineApplication.getInstance().getPendingOffer();
        // With no pending offer, null is passed to the adapter as the list of routes.
        ArrayList<TripRequest> routes = routeResponse != null ? routeResponse.getRoutes() : null;
        // Before onCreateView has run there is no adapter, so a call does nothing.
        if (this.adapter != null) {
            this.adapter.setOrderStates(routes);
            this.adapter.notifyDataSetChanged();
        }
    }

    public interface OrderSelectionListener {
    }
}
