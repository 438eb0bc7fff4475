/*
 * Holds one order's display fields together with numbers parsed from optional string input. The
 * coordinate and payment strings are converted once in the constructor, and the getters only
 * return the stored results. Fields whose parse is skipped or fails stay at the numeric default of
 * 0.
 */
package com.torvaren.app.client.model;

import android.content.Context;
import android.text.TextUtils;

/**
 * One order of the orders-state reply, built from raw strings. Malformed numeric input is silently
 * ignored.
 */
public class TripRequest {
	/**
	 * Stored in the constructor but not read by any method of this class.
	 */
	private Context context;
	private String orderId;
	private String fromAddress;
	private String toAddress;
	private String price;
	private String status;
	private String phone;
	private int statusCode;
	private double driverLat;
	private double driverLon;
	private double clientLat;
	private double clientLon;
	private int paymentStatus;
	private int paymentType;
	
	/**
	 * Set only when all four coordinate strings parse.
	 */
	private boolean hasCoordinates = false;
	
	public TripRequest(Context context, String orderId, String fromAddress, String toAddress,
			String price, String status, String phone, int statusCode, String driverLat, String driverLon,
			String clientLat, String clientLon, String paymentStatus, String paymentType) {
		this.context = context;
		this.orderId = orderId;
		this.fromAddress = fromAddress;
		this.toAddress = toAddress;
		this.price = price;
		this.status = status;
		this.phone = phone;
		this.statusCode = statusCode;
		
		// The coordinates are parsed only when all four strings are non-empty; otherwise every
		// coordinate stays 0.
		boolean completeCoordinates = !TextUtils.isEmpty(driverLat) && !TextUtils.isEmpty(driverLon) 
				&& !TextUtils.isEmpty(clientLat) && !TextUtils.isEmpty(clientLon);
		if (completeCoordinates) {
			try {
				// Parsing runs in the order client lat, client lon, driver lat, driver lon. If
				// client lon is "abc", client lat is already stored, the driver fields stay 0 and
				// hasCoordinates stays false.
				this.clientLat = Double.parseDouble(clientLat);
				this.clientLon = Double.parseDouble(clientLon);
				this.driverLat = Double.parseDouble(driverLat);
				this.driverLon = Double.parseDouble(driverLon);
				hasCoordinates = true;
			} catch (Exception ex) {}
		}
		
		// An empty or non-numeric payment value leaves the field at 0.
		if (!TextUtils.isEmpty(paymentStatus)) {
			try {
				this.paymentStatus = Integer.parseInt(paymentStatus);
			} catch (Exception ex) {}
		}
		
		if (!TextUtils.isEmpty(paymentType)) {
			try {
				this.paymentType = Integer.parseInt(paymentType);
			} catch (Exception ex) {}
		}
	}

	public String getOrderId() {
		return orderId;
	}
	
	public String getFromAddress() {
		return fromAddress;
	}
	
	public String getToAddress() {
		return toAddress;
	}
	
	public String getPrice() {
		return price;
	}
	
	public String getStatus() {
		return status;
	}
	
	public String getPhone() {
		return phone;
	}
	
	public int getStatusCode() {
		return statusCode;
	}
	
	public double getDriverLat() {
		return driverLat;
	}
	
	public double getDriverLon() {
		return driverLon;
	}
	
	public double getClientLat() {
		return clientLat;
	}
	
	public double getClientLon() {
		return clientLon;
	}

	public int getPaymentStatus() {
		return paymentStatus;
	}
	
	public int getPaymentType() {
		return paymentType;
	}
}
