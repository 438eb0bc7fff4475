/*
 * Lists RouteSummary brands as rows with a name, a checkbox and an info icon. Ticking a checkbox
 * runs selectBrand, which rewrites the selected flag of every brand, reports the chosen id to the
 * selection listener and redraws the list. The info icon reports the row's brand id to the info
 * listener. The selection is stored in the RouteSummary objects themselves, so getSelectedId and
 * getSelectedPosition read it back from the list.
 */
package com.torvaren.app.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvaren.app.client.listener.OnBrandInfo;
import com.torvaren.app.client.listener.OnBrandSelected;
import com.torvaren.app.client.model.RouteSummary;
import com.torvaren.jto.R;

import java.util.ArrayList;
import java.util.List;

public class BrandAdapter extends BaseAdapter {

    private List<RouteSummary> brands;
    private final Context context;
    private final OnBrandSelected selectionListener;
    private final OnBrandInfo infoListener;

    public BrandAdapter(Context context, OnBrandSelected selectionListener, OnBrandInfo infoListener) {
        this.context = context;
        this.selectionListener = selectionListener;
        this.infoListener = infoListener;
    }

    public void setBrands(ArrayList<RouteSummary> brands) {
        this.brands = brands;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a new row and ignores convertView, so the listeners below always
        // capture this call's position.
        convertView = layoutInflater.inflate(R.layout.row_brand_adapter_item, null);

        TextView nameView = (TextView) convertView.findViewById(R.id.text_title);
        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox_current);
        ImageView infoView = (ImageView) convertView.findViewById(R.id.imageView_info);

        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox checkBox = (CheckBox) v;
                // Tapping an already ticked box would untick it, so it is set back to checked and
                // a brand cannot be deselected this way. Only a newly ticked box changes the
                // selection.
                if (checkBox.isChecked()) {
                    selectBrand(position);
                } else {
                    checkBox.setChecked(true);
                }
            }
        });

        infoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int brandId = brands.get(position).getId();
                infoListener.onBrandInfo(brandId);
            }
        });

        RouteSummary brand = brands.get(position);
        if (brand != null) {
            if (nameView != null) {
                nameView.setText(brand.getName());
            }
            if (checkBox != null) {
                checkBox.setChecked(brand.isSelected());
            }
        }

        return convertView;
    }

    private void selectBrand(int selectedPosition) {

        // Stays -1 if selectedPosition is outside the list. Every brand is then unselected and -1
        // is reported.
        int brandId = -1;
        for (int position = 0; position < brands.size(); position++) {
            RouteSummary brand = brands.get(position);
            if (position == selectedPosition) {
                brandId = brand.getId();
                brand.setSelected(true);
            } else {
                brand.setSelected(false);
            }
        }

        selectionListener.onBrandSelected(brandId);

        // The flags changed above appear on screen only after this redraw. The listener has
        // already been told before it.
        notifyDataSetChanged();
    }

    public int getSelectedId() {
        if (brands != null) {
            for (RouteSummary brand : brands) {
                // Returns the first selected brand's id, or -1 when none is selected or no list
                // was set. getSelectedPosition follows the same rule for the index.
                if (brand.isSelected()) return brand.getId();
            }
        }
        return -1;
    }

    public int getSelectedPosition() {
        if (brands != null) {
            for (int position = 0; position < brands.size(); position++) {
                if (brands.get(position).isSelected()) return position;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return brands == null ? 0 : brands.size();
    }

    @Override
    public Object getItem(int position) {
        return brands.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
