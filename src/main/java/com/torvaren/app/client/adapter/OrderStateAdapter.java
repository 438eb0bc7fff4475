/*
 * Lists TripRequest entries as rows showing the from and to addresses, a price and a status. Row
 * views are reused through a holder kept in each view's tag. The price text joins the request's
 * price with the getFrom value of the city currently selected in the application singleton. When
 * the price is zero, a fixed string is shown instead.
 */
package com.torvaren.app.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvaren.app.client.application.RutaxiOnlineApplication;
import com.torvaren.app.client.model.Route;
import com.torvaren.app.client.model.TripRequest;
import com.torvaren.jto.R;

import java.util.ArrayList;

public class OrderStateAdapter extends BaseAdapter {
    private ArrayList<TripRequest> orderStates;

    private final Context context;

    public OrderStateAdapter(Context context) {
        this.context = context;
    }

    public void setOrderStates(ArrayList<TripRequest> orderStates) {
        this.orderStates = orderStates;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        OrderStateViewHolder viewHolder;
        // First use of a row view: inflate it and cache its four text views in the tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_order_state_item, null);
            viewHolder = new OrderStateViewHolder();
            viewHolder.fromView = (TextView) convertView.findViewById(R.id.text_from);
            viewHolder.toView = (TextView) convertView.findViewById(R.id.text_to);
            viewHolder.priceView = (TextView) convertView.findViewById(R.id.text_price);
            viewHolder.stateView = (TextView) convertView.findViewById(R.id.text_state);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (OrderStateViewHolder) convertView.getTag();
        }

        TripRequest state = orderStates.get(position);
        if (state != null) {
            TextView fromView = viewHolder.fromView;
            TextView toView = viewHolder.toView;
            TextView priceView = viewHolder.priceView;
            TextView stateView = viewHolder.stateView;

            if (fromView != null) {
                fromView.setText(state.getFromAddress());
            }

            if (toView != null) {
                toView.setText(state.getToAddress());
            }

            if (priceView != null) {
                final Route city = RutaxiOnlineApplication.getInstance().getSelectedCity();
                // With no selected city the suffix is empty, which leaves a trailing space after
                // the number.
                String currencyCode = city != null ? city.getFrom() : "";

                // The price is trimmed before the comparison, so " 0 " counts as zero, but "0.00"
                // does not and is shown with the suffix. For example, "150" becomes "150" followed
                // by a space and the city's getFrom value.
                String cost = state.getPrice().trim();
                if (!cost.equals("0")) {
                    cost += " " + currencyCode;
                } else {
                    cost = context.getString(R.string.adapter_orders_state_text_01);
                }
                priceView.setText(cost);
            }

            if (stateView != null) {
                stateView.setText(state.getStatus());
            }

        }

        return convertView;
    }

    @Override
    public int getCount() {
        // A null list, before setOrderStates is called, counts as empty.
        return orderStates == null ? 0 : orderStates.size();
    }

    @Override
    public Object getItem(int position) {
        return orderStates.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class OrderStateViewHolder {
        TextView fromView;
        TextView toView;
        TextView priceView;
        TextView stateView;
    }

}
