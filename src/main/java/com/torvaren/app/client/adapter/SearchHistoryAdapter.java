/*
 * Feeds a list view whose top rows are fixed action rows and whose other rows show Address
 * entries. The mode passed to the constructor sets the layout. Modes 0 and 1 put four fixed rows
 * first: the map, favorites, station and history-title layouts. Mode 2 puts three fixed rows first
 * and leaves out favorites. Any other mode shows only the addresses. getView, getCount and getItem
 * each hard-code the same row offset for each mode, so changing the fixed rows of a mode means
 * changing all three. They all read the list given by setItems.
 */
package com.torvaren.app.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvaren.app.client.model.Address;
import com.torvaren.jto.R;

import java.util.List;

public class SearchHistoryAdapter extends  BaseAdapter {

    private final Context context;
    /**
     * Set only by the constructor; read by getView, getCount and getItem to pick the row offset.
     */
    private int mode = 0;
    /**
     * Null until setItems is called. In modes 0 to 2, getCount then counts only the fixed rows, so
     * getView never reads it. In other modes getCount returns 0.
     */
    private List<Address> items;

    /**
     * There is no setter for mode, so it stays fixed for the life of the adapter.
     */
    public SearchHistoryAdapter(Context context, int mode) {
        this.context = context;
        this.mode = mode;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show up in the next getCount,
     * getItem and getView calls.
     */
    public void setItems(List<Address> items) {
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each position that getCount covers is given a newly inflated row below, so the recycled
        // convertView is replaced rather than reused.
        View view = convertView;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // number of fixed action rows shown before the history items
        int itemOffset = 0;
        // Modes 0 and 1 build the same four fixed rows at positions 0 to 3, so history items start
        // at position 4.
        if (mode == 0) {
            itemOffset = 4;
            if (position == 0) {
                view = inflater.inflate(R.layout.row_route_point_standart_map, null);
                TextView label = (TextView) view.findViewById(R.id.text_action);
                label.setText(context.getString(R.string.adapter_search_main_history_text_01));
            }
            else if (position == 1) {
                view = inflater.inflate(R.layout.row_route_point_standart_favorites, null);
                TextView label = (TextView) view.findViewById(R.id.text_action);
                label.setText(context.getString(R.string.adapter_search_main_history_text_02));
            }
            else if (position == 2) {
                view = inflater.inflate(R.layout.row_route_point_standart_station, null);
                TextView label = (TextView) view.findViewById(R.id.text_action);
                label.setText(context.getString(R.string.adapter_search_main_history_text_03));
            }
            else if (position == 3) {
                view = inflater.inflate(R.layout.row_route_point_history_title, null);
                TextView label = (TextView) view.findViewById(R.id.text_action);
                label.setText(context.getString(R.string.adapter_search_main_history_text_04));
            }
        }
        else if (mode == 1) {
            itemOffset = 4;
            if (position == 0) {
                view = inflater.inflate(R.layout.row_route_point_standart_map, null);
                TextView label = (TextView) view.findViewById(R.id.text_action);
                label.setText(context.getString(R.string.adapter_search_main_history_text_01));
            }
            else if (position == 1) {
                view = inflater.inflate(R.layout.row_route_point_standart_favorites, null);
                TextView label = (TextView) view.findViewById(R.id.text_action);
                label.setText(context.getString(R.string.adapter_search_main_history_text_02));
            }
            else if (position == 2) {
                view = inflater.inflate(R.layout.row_route_point_standart_station, null);
                TextView label = (TextView) view.findViewById(R.id.text_action);
                label.setText(context.getString(R.string.adapter_search_main_history_text_03));
            }
            else if (position == 3) {
                view = inflater.inflate(R.layout.row_route_point_history_title, null);
                TextView label = (TextView) view.findViewById(R.id.text_action);
                label.setText(context.getString(R.string.adapter_search_main_history_text_04));
            }
        }
        else if (mode == 2) {
            // Mode 2 has no favorites row, so the station row moves to position 1 and the title
            // row to 2, and items start at position 3.
            itemOffset = 3;
            if (position == 0) {
                view = inflater.inflate(R.layout.row_route_point_standart_map, null);
                TextView label = (TextView) view.findViewById(R.id.text_action);
                label.setText(context.getString(R.string.adapter_search_main_history_text_01));
            }
            else if (position == 1) {
                view = inflater.inflate(R.layout.row_route_point_standart_station, null);
                TextView label = (TextView) view.findViewById(R.id.text_action);
                label.setText(context.getString(R.string.adapter_search_main_history_text_03));
            }
            else if (position == 2) {
                view = inflater.inflate(R.layout.row_route_point_history_title, null);
                TextView label = (TextView) view.findViewById(R.id.text_action);
                label.setText(context.getString(R.string.adapter_search_main_history_text_04));
            }
        }
        // A mode outside 0 to 2 keeps itemOffset at 0, so every position is a direct list index.
        // Example: mode 2 with five items gives a count of 8; position 3 reads items.get(0) and
        // position 7 reads items.get(4).
        if (position >= itemOffset) {
            Address item = items.get(position - itemOffset);
            view = inflater.inflate(R.layout.row_route_point_standart_history_item, null);
            TextView label = (TextView) view.findViewById(R.id.text1);
            // Passing true makes Address.describe append the details text, but only for type-1
            // addresses.
            label.setText(item.describe(context, true));
        }
        return view;
    }

    @Override
    public int getCount() {
        if (mode == 0) {
            // Four fixed rows plus the list: six items give 10, and a null list gives just the 4
            // fixed rows.
            return items != null ? items.size() + 3 + 1 : 4;
        }
        else if (mode == 1) {
            return items != null ? items.size() + 3 + 1 : 4;
        }
        else if (mode == 2) {
            // Three fixed rows in mode 2: six items give 9, and a null list gives 3.
            return items != null ? items.size() + 2 + 1 : 3;
        }
        else {
            // Other modes have no fixed rows, so a null list gives an empty view.
            return items == null ? 0 : items.size();
        }
    }

    @Override
    public Object getItem(int position) {
        // Positions that fall on a fixed row return null, so callers must check for null before
        // treating the result as an Address.
        if (mode == 0) {
            // Positions 0 to 3 are fixed rows, so position 4 maps to items.get(0).
            if (position > 3) return items.get(position - 4);
        }
        else if (mode == 1) {
            if (position > 3) return items.get(position - 4);
        }
        else if (mode == 2) {
            // Positions 0 to 2 are fixed rows, so position 3 maps to items.get(0).
            if (position > 2) return items.get(position - 3);
        }
        else {
            // In other modes every position is a list index with no offset.
            return items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the raw adapter position, fixed rows included, so it does not follow an
        // Address when the list changes.
        return position;
    }
}
