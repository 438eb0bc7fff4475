/*
 * Lists Route entries as city rows, reusing row views. The row at selectedPosition gets a tinted
 * background and red-toned text. The selection is only an index kept here, set from outside and
 * compared with each row's position during binding.
 */
package com.torvaren.app.client.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvaren.app.client.model.Route;
import com.torvaren.jto.R;

import java.util.ArrayList;
import java.util.List;

public class CityAdapter extends BaseAdapter {
    private List<Route> cities;
    /**
     * -1 matches no row, so nothing is highlighted until setSelectedPosition is called.
     */
    private int selectedPosition = -1;
    private final Context context;

    public CityAdapter(Context context) {
        this.context = context;
    }

    public void setCities(ArrayList<Route> cities) {
        this.cities = cities;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CityViewHolder viewHolder;
        // First use of a row: inflate it and cache the name view and the panel in the tag.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.row_city_item, null);
            viewHolder = new CityViewHolder();
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.textView_title);
            viewHolder.panel = convertView.findViewById(R.id.panel_city);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CityViewHolder) convertView.getTag();
        }

        Route city = cities.get(position);

        if (city != null) {
            TextView nameView = viewHolder.nameView;
            View panel = viewHolder.panel;

            if (nameView != null) {
                nameView.setText(city.getName());
            }

            // Both branches set both colours, because a recycled row may still carry the highlight
            // of the position it showed before.
            if (position == selectedPosition) {
                panel.setBackgroundColor(Color.parseColor("#33ffc000"));
                nameView.setTextColor(Color.parseColor("#99ff0000"));
            } else {
                nameView.setTextColor(Color.parseColor("#292929"));
                panel.setBackgroundColor(Color.parseColor("#ffffff"));
            }

        }

        return convertView;
    }

    @Override
    public int getCount() {
        return cities == null ? 0 : cities.size();
    }

    @Override
    public Object getItem(int position) {
        return cities.get(position);
    }

    /**
     * Only stores the index. Rows take the new colours the next time the list calls getView, such
     * as after notifyDataSetChanged.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static class CityViewHolder {
        TextView nameView;
        View panel;
    }
}
