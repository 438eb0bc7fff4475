/*
 * Shows a list of AddressType entries as rows with a type line and a label line. Row views are
 * reused through a holder kept in each view's tag. The list is supplied by setItems and read as it
 * is, and a null list shows no rows.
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

public class AddressObjectAdapter extends BaseAdapter 
{
	
	/**
	 * Held by reference from setItems. It stays null until then, which getCount treats as an empty
	 * list.
	 */
	private List<AddressType> addresses;	
	
	private final Context context;
	
	public AddressObjectAdapter(Context context)
	{
		this.context = context;
	}
	
    public void setItems(ArrayList<AddressType> addresses)
    {
    	this.addresses = addresses;
    }
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{						
		AddressObjectViewHolder viewHolder;		
		// First use of a row view: inflate it and cache its two text views in the tag, so later
		// binds skip the lookups.
		if (convertView == null) 
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.row_address_objects_item, null);			
			viewHolder = new AddressObjectViewHolder();			
			viewHolder.typeView = (TextView) convertView.findViewById(R.id.text_object_type);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.text_object_name);			
			convertView.setTag(viewHolder);
		}
		else  
		{
			viewHolder = (AddressObjectViewHolder) convertView.getTag();
		}		
		
		AddressType address = addresses.get(position);
		if (address != null)
		{
			TextView typeView = viewHolder.typeView;
			TextView nameView = viewHolder.nameView;
			
			if (typeView != null)
			{
				typeView.setText(address.describeType(context));
			}
			if (nameView != null)
			{
				nameView.setText(address.getLabel());
			}
		}
		
		return convertView;
	}
	
	@Override
	public int getCount() 
	{
		return addresses == null ? 0 : addresses.size();
	}
	
	@Override
	public Object getItem(int position)
	{
		return addresses.get(position);
	}		
	
	@Override
	public long getItemId(int position) 
	{
		return position;
	}
	
	public AddressType getAddressObject(int index)
	{
		// Bounds-checked lookup: a null or empty list, or an index outside 0..size-1, gives null
		// instead of throwing as getItem would.
		if (this.addresses != null && !this.addresses.isEmpty() && index >= 0 && index < this.addresses.size()) return this.addresses.get(index); 
		else return null;
	}
	
	static class AddressObjectViewHolder
	{
		TextView typeView;
		TextView nameView;
	}
}
