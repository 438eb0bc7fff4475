/*
 * Lists saved Order entries as rows with a title, an address, a comment and a remove icon, reusing
 * row views through a holder in each view's tag. A tap on the remove icon only reports the row's
 * position to the OnFavoriteRemove listener; the list itself is not changed here.
 */
package com.torvaren.app.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvaren.app.client.listener.OnFavoriteRemove;
import com.torvaren.app.client.model.Order;
import com.torvaren.jto.R;

import java.util.ArrayList;
import java.util.List;

public class FavoriteAdapter extends BaseAdapter {

	private List<Order> places;	
	
	private final Context context;
	private final OnFavoriteRemove listener;
	
	public FavoriteAdapter(Context context, OnFavoriteRemove listener)
	{
		this.context = context;
		// May be null, in which case taps on remove are ignored.
		this.listener = listener;
	}
	
    public void setPlaces(ArrayList<Order> places)
    {
    	this.places = places;
    }
    
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{						
		FavoriteViewHolder viewHolder;		
		// First use of a row view: inflate it and cache its four child views in the tag, so later
		// binds skip findViewById.
		if (convertView == null) 
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.row_favorite_item, null);
			
			viewHolder = new FavoriteViewHolder();
			
			viewHolder.titleView = (TextView) convertView.findViewById(R.id.textView_title);
			viewHolder.addressView = (TextView) convertView.findViewById(R.id.textView_address);
			viewHolder.commentView = (TextView) convertView.findViewById(R.id.textView_comment);
			viewHolder.removeButton = convertView.findViewById(R.id.imageView_remove);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (FavoriteViewHolder) convertView.getTag();
		}
		
		// A null entry skips binding, so a recycled row keeps the text and remove listener from
		// the position it showed before.
		Order place = places.get(position);
		if (place != null)
		{
			TextView titleView = viewHolder.titleView;	
			TextView addressView = viewHolder.addressView;
			TextView commentView = viewHolder.commentView;
			View removeButton = viewHolder.removeButton;
			
			if (titleView != null)
			{
				titleView.setText(place.getTitle());
			}
			if (addressView != null)
			{
				addressView.setText(place.describe(context, true));
			}
			if (commentView != null)
			{
				commentView.setText(place.getComment());
			}
			if (removeButton != null)
			{
				// The listener is set again on every bind, because a recycled row would otherwise
				// report the position it showed before.
				viewHolder.removeButton.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						if (listener != null) listener.onFavoriteRemove(position);
					}
				});
			}
		}
		
		return convertView;
	}
	
	@Override
	public int getCount() 
	{
		// A null list, before setPlaces is called, counts as empty.
		return places == null ? 0 : places.size();
	}
	
	@Override
	public Object getItem(int position)
	{
		return places.get(position);
	}		
	
	@Override
	public long getItemId(int position) 
	{
		return position;
	}
	
	static class FavoriteViewHolder
	{
		TextView titleView;		
		TextView addressView;
		TextView commentView;
		
		View removeButton;
		
	}
}
