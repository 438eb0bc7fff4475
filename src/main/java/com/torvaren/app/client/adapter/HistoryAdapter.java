/*
 * Lists past Place entries. Each row holds one element per Address from getEntries, plus repeat
 * and remove buttons. Each address element shows its describe text and a colour marker. The
 * buttons report an action code and the row position to the OnHistoryItemAction listener: 0 for
 * repeat and 1 for remove.
 */
package com.torvaren.app.client.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvaren.app.client.listener.OnHistoryItemAction;
import com.torvaren.app.client.model.Address;
import com.torvaren.app.client.model.Place;
import com.torvaren.jto.R;

import java.util.ArrayList;
import java.util.List;

public class HistoryAdapter extends BaseAdapter {

	private List<Place> orders;
		
	private final Context context;
	private final OnHistoryItemAction listener;
	
	public HistoryAdapter(Context context, OnHistoryItemAction listener)
	{
		this.context = context;
		this.listener = listener;
	}
	
    public void setOrders(ArrayList<Place> orders)
    {
    	this.orders = orders;
    }
    
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{						
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call instead of reusing convertView. The elements panel
		// therefore starts empty and never keeps points added for another order.
		convertView = inflater.inflate(R.layout.row_history_item, null);
		
		final LinearLayout elementsPanel = (LinearLayout) convertView.findViewById(R.id.panel_elements);
		final View repeatButton = convertView.findViewById(R.id.image_repeat);
		final View removeButton = convertView.findViewById(R.id.image_remove);
		
		Place order = orders.get(position);
		if (order != null)
		{
			ArrayList<Address> addresses = order.getEntries();
			// A null or empty address list leaves the panel empty, but the buttons are still wired
			// below.
			if (addresses != null && !addresses.isEmpty())
			{
				for (int index = 0; index < addresses.size(); ++index)
				{
					Address address = addresses.get(index);										
					View elementView = inflater.inflate(R.layout.element_history_object, null);
					elementsPanel.addView(elementView);
					
					TextView pointView = (TextView) elementView.findViewById(R.id.text_point);
					pointView.setText(address.describe(context, true));
					
					// Colour marker cycles through three colours by point index
					View panelView = elementView.findViewById(R.id.panel_color);
					// Traced: index 0 passes only the third test and gets #9A5AE7, and index 1
					// passes the second test and gets #FFC000. Index 2 passes the first test and
					// gets #0095D4, and index 3 starts the cycle over with #9A5AE7.
					if ((index + 1) % 3 == 0) panelView.setBackgroundColor(Color.parseColor("#0095D4"));
					else if ((index + 2) % 3 == 0) panelView.setBackgroundColor(Color.parseColor("#FFC000"));
					else if ((index + 3) % 3 == 0) panelView.setBackgroundColor(Color.parseColor("#9A5AE7"));
				}
			}
			
			repeatButton.setOnClickListener(new View.OnClickListener() 
			{				
				@Override
				public void onClick(View v) 
				{
					// position is the adapter position, and it matches the list as it was when
					// this row was drawn.
					if (listener != null) listener.onHistoryItemAction(0, position);
				}
			});
			
			removeButton.setOnClickListener(new View.OnClickListener() 
			{
				
				@Override
				public void onClick(View v) 
				{
					if (listener != null) listener.onHistoryItemAction(1, position);
				}
			});
		}
		
		return convertView;
	}
	
	@Override
	public int getCount() 
	{
		return orders == null ? 0 : orders.size();
	}
	
	@Override
	public Object getItem(int position)
	{
		return orders.get(position);
	}		
	
	@Override
	public long getItemId(int position) 
	{
		return position;
	}
}
