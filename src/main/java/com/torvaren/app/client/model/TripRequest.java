package com.torvaren.app.client.model;

import android.content.Context;
import android.text.TextUtils;

/**
 * Immutable trip description built from raw strings. Malformed numeric input is silently ignored.
 */
public class TripRequest {
	private Context context;
	private String fromAddress;
	private String toAddress;
	private String fromCity;
	private String toCity;
	private String comment;
	private String phone;
	private int passengers;
	private double latA;
	private double lonA;
	private double latB;
	private double lonB;
	private int seatCount;
	private int childCount;
	
	private boolean hasCoordinates = false;
	
	public TripRequest(Context context, String fromAddress, String toAddress, String fromCity,
			String toCity, String comment, String phone, int passengers, String latA, String lonA,
			String latB, String lonB, String seatCount, String childCount) {
		this.context = context;
		this.fromAddress = fromAddress;
		this.toAddress = toAddress;
		this.fromCity = fromCity;
		this.toCity = toCity;
		this.comment = comment;
		this.phone = phone;
		this.passengers = passengers;
		
		// Coordinates are used only if all four are present; otherwise hasCoordinates stays false
		// and all four are left at 0.0.
		boolean completeCoordinates = !TextUtils.isEmpty(latA) && !TextUtils.isEmpty(lonA) 
				&& !TextUtils.isEmpty(latB) && !TextUtils.isEmpty(lonB);
		if (completeCoordinates) {
			// A parse failure on any value leaves hasCoordinates false, though values parsed
			// before it are already stored.
			try {
				this.latB = Double.parseDouble(latB);
				this.lonB = Double.parseDouble(lonB);
				this.latA = Double.parseDouble(latA);
				this.lonA = Double.parseDouble(lonA);
				hasCoordinates = true;
			} catch (Exception ex) {}
		}
		
		// An empty or non-numeric count leaves the field at 0.
		if (!TextUtils.isEmpty(seatCount)) {
			try {
				this.seatCount = Integer.parseInt(seatCount);
			} catch (Exception ex) {}
		}
		
		if (!TextUtils.isEmpty(childCount)) {
			try {
				this.childCount = Integer.parseInt(childCount);
			} catch (Exception ex) {}
		}
	}

	public String getFromAddress() {
		return fromAddress;
	}
	
	public String getToAddress() {
		return toAddress;
	}
	
	public String getFromCity() {
		return fromCity;
	}
	
	public String getToCity() {
		return toCity;
	}
	
	public String getComment() {
		return comment;
	}
	
	public String getPhone() {
		return phone;
	}
	
	public int getPassengers() {
		return passengers;
	}
	
	public double getLatA() {
		return latA;
	}
	
	public double getLonA() {
		return lonA;
	}
	
	public double getLatB() {
		return latB;
	}
	
	public double getLonB() {
		return lonB;
	}

	public int getSeatCount() {
		return seatCount;
	}
	
	public int getChildCount() {
		return childCount;
	}
}
