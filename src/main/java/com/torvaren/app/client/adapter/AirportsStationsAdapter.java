/*
 * Sorts AddressType places by type into an airport section and a station section. Each section is
 * drawn as a title row followed by its entries, and a section with no entries is left out.
 * getCount adds one title row per non-empty section. resolvePosition maps a flat list position
 * back to a section and an index, and both getView and getItem use that mapping.
 */
package com.torvaren.app.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvaren.app.client.model.AddressType;
import com.torvaren.jto.R;

import java.util.ArrayList;
import java.util.List;

public class AirportsStationsAdapter extends BaseAdapter {

    // Section (1 = airports, 2 = stations) and index within it; index -1 marks the section title
    private static class Position {
        public int section = 0;
        public int index = -1;
    }

    private final List<AddressType> airportItems = new ArrayList<AddressType>();
    private final List<AddressType> stationItems = new ArrayList<AddressType>();

    private final Context context;

    public AirportsStationsAdapter(Context context) {
        this.context = context;
    }

    /**
     * Rebuilds both lists from scratch. Type 11031 goes to the airport list, type 11032 to the
     * station list, and every other type is dropped. A null argument leaves both lists empty.
     */
    public void setItems(ArrayList<AddressType> places) {
        this.airportItems.clear();
        this.stationItems.clear();
        if (places != null) {
            for (AddressType addr : places) {
                if (addr.getType() == 11031) this.airportItems.add(addr);
                else if (addr.getType() == 11032) this.stationItems.add(addr);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        Position pos = resolvePosition(position);
        AddressType place;

        // An index of -1 selects the title layout. convertView is never reused and a new row is
        // inflated each call, because a recycled view may come from the other layout.
        if (pos.index == -1) convertView = layoutInflater.inflate(R.layout.row_airports_and_stations_title, null);
        else convertView = layoutInflater.inflate(R.layout.row_airports_and_stations_data_item, null);

        TextView objectView;
        if (pos.index == -1) objectView = (TextView) convertView.findViewById(R.id.text_title);
        else objectView = (TextView) convertView.findViewById(R.id.textView_object);

        // A title row shows its section's string resource. Section 0, which resolvePosition leaves
        // for a position it cannot place, shows the fixed text Error.
        if (pos.index == -1) {
            if (pos.section == 1) objectView.setText(context.getString(R.string.adapter_airports_station_text_01));
            else if (pos.section == 2) objectView.setText(context.getString(R.string.adapter_airports_station_text_02));
            else objectView.setText("Error");
        } else {
            place = null;
            if (pos.section == 1) {
                place = airportItems.get(pos.index);
            } else if (pos.section == 2) {
                place = stationItems.get(pos.index);
            }

            if (place != null) {
                objectView.setText(place.getLabel());
            }
        }

        return convertView;
    }

    @Override
    public int getCount() {
        // Example: 3 airports and 2 stations give 3 + 1 + 2 + 1 = 7 rows. With no stations the
        // count is 4, and with both lists empty it is 0.
        int count = 0;
        if (!airportItems.isEmpty()) {
            count += airportItems.size();
            count++;
        }
        if (!stationItems.isEmpty()) {
            count += stationItems.size();
            count++;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        Position pos = resolvePosition(position);
        if (pos.index == -1) return null;
        if (pos.section == 1) return airportItems.get(pos.index);
        else if (pos.section == 2) return stationItems.get(pos.index);
        return null;
    }

    /**
     * Traced with 3 airports and 2 stations: position 0 is the airport title and positions 1 to 3
     * are airports 0 to 2. Position 4 falls to the last branch and gives 4 - 3 - 2 = -1, which is
     * the station title. Positions 5 and 6 give stations 0 and 1. With no airports, stations start
     * at position 0 with their title. A position that matches no branch keeps section 0 and index
     * -1.
     */
    private Position resolvePosition(int position) {
        Position pos = new Position();

        int sizeA = airportItems.size();
        int sizeS = stationItems.size();

        if (sizeA > 0 && position <= sizeA) {
            if (position == 0) {
                pos.section = 1;
                pos.index = -1;
            } else {
                pos.section = 1;
                pos.index = position - 1;
            }
        } else if (sizeA == 0 && sizeS > 0 && position <= sizeS) {
            if (position == 0) {
                pos.section = 2;
                pos.index = -1;
            } else {
                pos.section = 2;
                pos.index = position - 1;
            }
        } else if (sizeA > 0 && sizeS > 0 && position + 2 > sizeA - 1) {
            if (position == sizeA) {
                pos.section = 2;
                pos.index = -1;
            } else {
                pos.section = 2;
                pos.index = position - sizeA - 2;
            }
        }

        return pos;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
