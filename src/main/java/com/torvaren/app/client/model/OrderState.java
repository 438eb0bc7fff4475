/*
 * Holds the mutable state of one taxi order as it is built and submitted: the ordered list of stop
 * addresses, the order mode, the payment type, a set of boolean flags, and the fields filled in
 * once the placement result arrives. Stop editing keeps slot 0 fixed in place, while isComplete
 * decides what counts as filled using the mode and the application's selected city. processResult
 * records the server reply, and isReadyToSubmit then needs a non-negative result code. reset
 * returns most fields to their defaults but leaves city and orderCode untouched.
 */
package com.torvaren.app.client.model;

import com.torvaren.app.client.application.RutaxiOnlineApplication;

import java.util.ArrayList;

public class OrderState {
	public enum OrderMode {
		Route,
		ByTime,
		Taxometer
	}
	
	public enum PaymentType {
		Cash,
		CorpCard,
		CreditCard,
		Terminal
	}

	private OrderMode mode = OrderMode.Route;
	/**
	 * Both indices are -1 until setIndices is called; isComplete only looks up a route step when
	 * endIndex is 0 or more.
	 */
	private int startIndex = -1;
	private int endIndex = -1;
	/**
	 * Slot 0 is the start address. A slot holding null is an unfilled stop, which isComplete
	 * treats as missing.
	 */
	private ArrayList<Address> stops;
	private String city;
	private String routeName;
	private TimeSetting timeSetting = new TimeSetting();
	
	private boolean inRoute = false;
	private boolean byRoute = false;
	private boolean pending = false;
	private boolean ready = false;
	private boolean confirmed = false;
	private boolean offline = false;
	private boolean priceLocked = false;
	private int zone = 0;
	private PaymentType paymentType = PaymentType.Cash;
	private String note;
	/**
	 * Four slots; selectOnly keeps at most one of them true, and findFirstSelected returns -1 when
	 * none is set.
	 */
	private boolean[] selectedFlags = new boolean[4];
	private String label;
	private String tag;
	
	//Свойства, относящиесе к результату размещения заказа
	private int resultCode = -1;
	private String errorText;
	private String orderCode;
	private boolean consecutive = false;
	/**
	 * Kept only when the stop indices returned with a successful placement are not a run of
	 * consecutive numbers; null otherwise.
	 */
	private int[] stopIndices = null;
	private int sequence = 0;
	
	public OrderState() {
		stops = new ArrayList<Address>(2);
		initStops();
	}

	/**
	 * This only ever sets ready to true and never clears it, which is why reset clears ready
	 * before calling it.
	 */
	public void syncFlagFromApp() {
		RutaxiOnlineApplication app = RutaxiOnlineApplication.getInstance();
		if (app.isPreferForeigner())
			ready = true;
	}
	
	public void reset() {
		startIndex = -1;
		endIndex = -1;
		timeSetting.reset();
		mode = OrderMode.Route;
		paymentType = PaymentType.Cash;
		
		inRoute = false;
		byRoute = false;
		pending = false;
		ready = false;
		confirmed = false;
		priceLocked = false;
		zone = 0;
		offline = false;
		note = null;
		
		for (int i=0; i<selectedFlags.length; i++)
			selectedFlags[i] = false;
		syncFlagFromApp();
		
		routeName = null;
		resultCode = -1;
		errorText = null;
		label = null;
		// Replaces the stops with two empty slots, start and end.
		initStops();
		
		stopIndices = null;
		consecutive = false;
		sequence = 0;
		tag = null;
	}
	
	private void initStops() {
		stops.clear();
		stops.add(null);
		stops.add(null);
	}
	
	public OrderMode getMode() {
		return mode;
	}
	
	public void setMode(OrderMode mode) {
		this.mode = mode;
	}

	public TimeSetting getTimeSetting() {
		return timeSetting;
	}
	
	public void setTimeSetting(TimeSetting timeSetting) {
		this.timeSetting = timeSetting;
	}
	
	/**
	 * A null or empty list leaves this order with no stops at all. A single stop gets a null slot
	 * added after it so there is still an end. In reverse, [A,B,C] becomes [C,B,A] and routeName
	 * keeps its old value.
	 */
	public void loadStops(ArrayList<Address> stops, boolean reverseDirection, String routeName) {
		this.stops.clear();
		
		if (stops != null && stops.size() > 1) {
			if (!reverseDirection) {
				this.routeName = routeName;
				for (int i=0; i<stops.size(); i++){
					this.stops.add(stops.get(i));
				}
			} else {
				for (int i=stops.size()-1; i>=0; i--) {
					this.stops.add(stops.get(i));
				}
			}
		} else if (stops != null && stops.size() == 1) {
			this.routeName = routeName;
			for (int i = 0; i < stops.size(); i++) {
				this.stops.add(stops.get(i));
			}
			this.stops.add(null);
		}
	}
	
	public void clearStop(int index) {
		if (stops != null) {
			stops.set(index, null);
		}
	}
	
	public void removeStop(int index) {
		if (stops != null) {
			int count = stops.size();
			// Slot 0 is never removed, and at least two stops always stay.
			if (index < count && count > 2 && index > 0) {
				stops.remove(index);
			}
		}
	}
	
	public void moveStopUp(int index) {
		if (stops != null) {
			int count = stops.size();
			// index > 1 keeps slot 0 fixed. For example [A,B,C,D] with index 2 becomes [A,C,B,D],
			// while index 1 is ignored.
			if (index < count && count > 2 && index > 1) {
				Address a = stops.get(index);
				stops.remove(index);
				stops.add(index-1, a);
			}
		}
	}
	
	public void moveStopDown(int index) {
		if (stops != null) {
			int count = stops.size();
			// After removal the list is one item shorter. [A,B,C,D] with index 1 becomes [A,C,B,D]
			// through add at 2, while index 2 becomes [A,B,D,C] through the append branch, since 3
			// is not below 3. The last slot and slot 0 cannot move down.
			if (index < count && count > 2 && index > 0 && index < count-1) {
				Address a = stops.get(index);
				stops.remove(index);
				if (index+1 < stops.size())
					stops.add(index+1, a);
				else
					stops.add(a);
			}
		}
	}
	
	public int getStopCount() {
		return stops != null? stops.size(): 0;
	}
	
	public Address getStop(int index) {
		// An index at or past the end returns null, just as an unfilled slot does.
		if (index < stops.size())
			return stops.get(index);
		return null;
	}
	
	public void setStop(int index, Address value) {
		// Indices past the end are ignored; use addEmptyStop to grow the list.
		if (index < stops.size())
			stops.set(index, value);
	}
	
	public void addEmptyStop() {
		stops.add(null);
	}
	
	public String getRouteName() {
		return routeName;
	}

	public void setRouteName(String value) {
		routeName = value;
	}

	public String getCity() {
		return city;
	}
	
	public void setCity(String value) {
		city = value;
	}

	public String getTag() {
		return tag;
	}
	
	public void setTag(String value) {
		tag = value;
	}
	
	/**
	 * In ByTime mode, or when the selected city's step at endIndex is a bus, only slot 0 has to be
	 * filled. In Route mode every slot must be non-null. Taxometer mode and an empty stop list
	 * always give false.
	 */
	public boolean isComplete() {
		boolean result = true;
		int count = stops.size();
		
		Route openedRoute = RutaxiOnlineApplication.getInstance().getSelectedCity();
		RouteOptions routeOptions = null;
		if (openedRoute != null && endIndex >= 0) {
			routeOptions = openedRoute.getStep(endIndex);
		}

		if (mode == OrderMode.ByTime 
			|| (routeOptions != null && routeOptions.isBus())) {
			if (count > 0) {
				Address endAddress = stops.get(0);
				if (endAddress == null) result = false;
			} else result = false;
		} else
		if (mode == OrderMode.Route && count > 0) {
			for (Address a: stops) {
				if (a == null) {
					result = false;
					break;
				}
			}
		}
		else result = false;
		
		return result;
	}
	
	public boolean isReadyToSubmit() {
		// The result code becomes non-negative only through a successful processResult, so a fresh
		// or reset order is never ready.
		return isComplete() && resultCode >= 0;
	}
	
	/**
	 * Returns the live list, so callers' edits change this order directly.
	 */
	public ArrayList<Address> getStops() {
		return stops;
	}
	
	public int getStartIndex() {
		return startIndex;
	}
	
	public int getEndIndex() {
		return endIndex;
	}
	
	public void setIndices(int startIndex, int endIndex) {
		this.startIndex = startIndex;
		this.endIndex = endIndex;
	}
	
	public boolean isInRoute() {
		return inRoute;
	}
	
	public void setInRoute(boolean value) {
		inRoute = value;
	}

	public boolean isByRoute() {
		return byRoute;
	}
	
	public void setByRoute(boolean value) {
		byRoute = value;
	}
	
	public boolean isPending() {
		return pending;
	}
	
	public void setPending(boolean value) {
		pending = value;
	}
	
	public boolean isReady() {
		return ready;
	}

	public void setReady(boolean value) {
		ready = value;
	}

	public boolean isConfirmed() {
		return confirmed;
	}
	
	public void setConfirmed(boolean value) {
		confirmed = value;
	}
	
	public boolean isOffline() {
		return offline;
	}
	
	public void setOffline(boolean value) {
		offline = value;
	}

	public boolean isPriceLocked() {
		return priceLocked;
	}

	public void setPriceLocked(boolean value) {
		priceLocked = value;
	}
	
	public int getZone() {
		return zone;
	}
	
	public void setZone(int value) {
		zone = value;
	}
	
	public String getNote() {
		return note;
	}
	
	public void setNote(String value) {
		note = value;
	}

	public int findFirstSelected() {
		int index = -1;
		for (int i=0; i<selectedFlags.length; i++) {
			if (selectedFlags[i]) {
				index = i;
				break;
			}
		}
		return index;
	}
	
	public void selectOnly(int index) {
		for (int i=0; i<selectedFlags.length; i++)
			selectedFlags[i] = false;
		// A negative index clears all flags; an index of 4 or more is out of range for the array.
		if (index >= 0) selectedFlags[index] = true;		
	}
	
	public void setPaymentType(PaymentType type) {
		paymentType = type;
	}
	
	public PaymentType getPaymentType() {
		return paymentType;
	}
	
	public void clearError() {
		resultCode = -1;
		errorText = null;
	}

	public int getResultCode() {
		return resultCode;
	}
	
	public boolean isConsecutive() {
		return consecutive;
	}

	public int[] getStopIndices() {
		return stopIndices;
	}
	
	public String getErrorText() {
		return errorText;
	}

	public String getOrderCode() {
		return orderCode;
	}
	
	public void processResult(boolean good, String code, String detail, 
			int[] stopIndices) {
		// On failure orderCode keeps its previous value and the consecutive fields are left as
		// they were.
		if (!good) {
			resultCode = -2;
			errorText = detail;
		} else {
			boolean consec = false;
			if (stopIndices != null && stopIndices.length > 1) {
				for (int i=1; i<stopIndices.length; i++) {
					// The flag is set when some neighbouring pair does not differ by exactly 1.
					// For example [2,3,4] leaves it false and stopIndices is stored as null, while
					// [2,4] sets consecutive and keeps the array.
					if (stopIndices[i] != stopIndices[i-1]+1) {
						consec = true;
						break;
					}
				}
			}

			errorText = null;
			orderCode = detail;
			// A non-numeric code throws NumberFormatException here, after errorText and orderCode
			// have already been updated.
			resultCode = Integer.parseInt(code);
			
			if (stopIndices != null && consec) {
				consecutive = true;
				this.stopIndices = stopIndices;
			} else {
				consecutive = false;
				this.stopIndices = null;
			}
		}
	}

	public int getSequence() {
		return sequence;
	}
	
	public void setSequence(int value) {
		sequence = value;
	}

	public String getLabel() {
		return label;
	}
	
	public void setLabel(String value) {
		label = value;
	}
}
