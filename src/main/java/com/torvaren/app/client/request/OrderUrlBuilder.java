/*
 * Turns an OrderState, the user's credentials and an optional corporate Contact into the query
 * string for either a price ("cost") or an order ("send") request. buildOrderUrl appends
 * parameters in a fixed sequence: credentials and language, time, mode, first stop, later stops,
 * payment and contact fields, text fields, route option flags, and finally the stored push token.
 * It reads shared application state: the language, the selected city's route options looked up by
 * the order's end index, and the default shared preferences. Empty optional values are left out
 * rather than sent blank.
 */
package com.torvaren.app.client.request;

import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.torvaren.app.client.application.RutaxiOnlineApplication;
import com.torvaren.app.client.model.Address;
import com.torvaren.app.client.model.Contact;
import com.torvaren.app.client.model.OrderState;
import com.torvaren.app.client.model.RouteOptions;
import com.torvaren.app.client.model.TimeSetting;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;

public class OrderUrlBuilder {
	
	public enum OrderAction {
		Price,
		Order
	}
	
	public OrderUrlBuilder() {
		
	}
	
	/**
	 * Only some fields are URL-encoded; the push token goes in as given.
	 */
	public String buildOrderUrl(String login, String pass, OrderAction action, OrderState orderState, Contact contact, boolean isMoovit) {
		StringBuilder sb = new StringBuilder();
		sb.append("t=order");
		// If action is null, neither branch runs and no "a" key is sent.
		if (action == OrderAction.Price) {
			sb.append("&a=cost");
		} else if (action == OrderAction.Order) {
			sb.append("&a=send");
		}
		sb.append("&l=").append(Uri.encode(login));
		sb.append("&p=").append(Uri.encode(pass));
		sb.append("&enc=").append("utf8");
		sb.append("&version=").append("4.1.6");
		String language = RutaxiOnlineApplication.getInstance().getLanguageString();
		if (language != null) {
			sb.append("&lang=").append(language);
		}
		TimeSetting ts = orderState.getTimeSetting();
		// A disabled time setting sends "no=0" together with an explicit "dt"; an enabled one
		// sends "no=1" and no time.
		if (!ts.isEnabled()) {
			sb.append("&no=").append("0");
			Calendar c = Calendar.getInstance();
			c.setTime(ts.getTime());
			// Calendar months count from 0, so adding 1 gives the 1 to 12 range used in the date.
			String dateStr = String.format("%04d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
			String timeStr = String.format("%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
			try {
				// URLEncoder turns the space between the date and the time into "+", so both
				// travel as one "dt" value.
				sb.append("&dt=").append(URLEncoder.encode(dateStr.toString() + " " + timeStr.toString(), "utf-8"));
			} catch (UnsupportedEncodingException e) {
				
			}
		} else {
			sb.append("&no=").append("1");
		}
		// Modes other than Route and ByTime send no "ho" key.
		if (orderState.getMode() == OrderState.OrderMode.Route) {
			sb.append("&ho=").append("0");
		} else if (orderState.getMode() == OrderState.OrderMode.ByTime) {
			sb.append("&ho=").append("1");
		}
		int stopsCount = orderState.getStopCount();
		// Stop 0 becomes suffix 1. Type 1001 sends its name as "p1", and any other type sends it
		// as "ob1"; type 1 also adds "h1" for the house and "e1" for the details when these are
		// non-empty.
		if (stopsCount > 0) {
			Address startAddress = orderState.getStop(0);
			if (startAddress != null) {
				int type = startAddress.getType();
				if (type == 1001) {
					sb.append("&p1=").append(Uri.encode(startAddress.getName()));
				} else {
					sb.append("&ob1=").append(Uri.encode(startAddress.getName()));
					if (type == 1) {
						try {
							String house = startAddress.getHouse();
							if (!TextUtils.isEmpty(house)) {
								sb.append("&h1=").append(URLEncoder.encode(house, "utf-8"));
							}
						} catch (UnsupportedEncodingException e) {

						}
						try {
							String ent = startAddress.getDetails();
							if (!TextUtils.isEmpty(ent)) {
								sb.append("&e1=").append(URLEncoder.encode(ent, "utf-8"));
							}
						} catch (UnsupportedEncodingException e) {

						}
					}
				}
			}
		}
		// "brand" takes the start index, while the route options lookup just below uses the end
		// index.
		sb.append("&brand=").append(orderState.getStartIndex());
		RouteOptions routeOptions = (RouteOptions) RutaxiOnlineApplication.getInstance().getSelectedCity().getRouteOptions().get(orderState.getEndIndex());
		// Bus route options send "pn=0" and list no further stops. Otherwise further stops are
		// listed only in Route mode with at least two stops.
		if (routeOptions != null && routeOptions.isBus()) {
			sb.append("&pn=").append("0");
		} else {
			if (stopsCount > 1) {
				if (orderState.getMode() == OrderState.OrderMode.Route) {
					// pn counts the stops after the first. With 3 stops it sends "pn=2", and stops
					// 1 and 2 become suffixes 2 and 3, such as "ob2" and "h3". Later stops never
					// send a details key.
					sb.append("&pn=").append(String.valueOf(stopsCount - 1));
					for (int i = 1; i < stopsCount; i++) {
						Address address = orderState.getStop(i);
						if (address != null) {
							int type = address.getType();
							if (type == 1001) {
								sb.append("&p").append(String.valueOf(i + 1)).append("=").append(Uri.encode(address.getName()));
							} else {
								sb.append("&ob").append(String.valueOf(i + 1)).append("=").append(Uri.encode(address.getName()));
								if (type == 1) {
									try {
										String house = address.getHouse();
										if (!TextUtils.isEmpty(house)) {
											sb.append("&h").append(String.valueOf(i + 1)).append("=").append(URLEncoder.encode(house, "utf-8"));
										}
									} catch (UnsupportedEncodingException e) {

									}
								}
							}
						}
					}
				}
			}
		}

		// When the name is empty, phone, email and findoptimal are skipped as well. CorpCard with
		// a null contact falls through to the else branch, which sends the label as "corpn".
		if (orderState.getPaymentType() == OrderState.PaymentType.CorpCard && contact != null) {
			String name = contact.getName();
			if (TextUtils.isEmpty(name) == false) {
				try {
					sb.append("&corpn=").append(URLEncoder.encode(name, "utf-8"));
					String phone = contact.getPhone();
					if (TextUtils.isEmpty(phone) == false) {
						try {
							sb.append("&corpp=").append(URLEncoder.encode(phone, "utf-8"));
						} catch (UnsupportedEncodingException e) {

						}
					}
					String email = contact.getEmail();
					if (TextUtils.isEmpty(email) == false) {
						try {
							sb.append("&corpw=").append(URLEncoder.encode(email, "utf-8"));
						} catch (UnsupportedEncodingException e) {

						}
					}
					int sequence = orderState.getSequence();
					if (sequence > 0) {
						// findoptimal is sent only in this corporate branch and only for a
						// positive sequence.
						sb.append("&findoptimal=").append(sequence);
					}
				} catch (Exception e) {
				}
			}
		} else {
			String label = orderState.getLabel();
			if (TextUtils.isEmpty(label) == false) {
				try {
					sb.append("&corpn=").append(URLEncoder.encode(label, "utf-8"));
				} catch (Exception e) {
				}
			}
		}

		// For CreditCard payment a private road takes precedence over moving, so at most one of
		// the two card flags is sent.
		if (orderState.getPaymentType() == OrderState.PaymentType.CreditCard && routeOptions != null) {
			if (routeOptions.isPrivateRoad()) {
				sb.append("&use_auto_payment_card=1");
			} else if (routeOptions.isMoving()) {
				sb.append("&use_payment_card=1");
			}
		}

		if (orderState.getPaymentType() == OrderState.PaymentType.Terminal) {
			sb.append("&has_terminal=1");
		}

		String com1 = orderState.getRouteName();
		if (TextUtils.isEmpty(com1) == false) {
			try {
				sb.append("&com1=").append(URLEncoder.encode(com1, "utf-8"));
			} catch (UnsupportedEncodingException e) {

			}
		}

		String ph = orderState.getCity();
		// "ph" is skipped when it equals the login, so a value identical to the login is never
		// sent a second time.
		if (TextUtils.isEmpty(ph) == false && !ph.equals(login)) {
			try {
				sb.append("&ph=").append(URLEncoder.encode(ph, "utf-8"));
			} catch (UnsupportedEncodingException e) {

			}
		}

		String src = orderState.getTag();
		if (TextUtils.isEmpty(src) == false) {
			try {
				sb.append("&src=").append(URLEncoder.encode(src, "utf-8"));
			} catch (UnsupportedEncodingException e) {

			}
		}

		// Each flag below needs both its route option and the matching order state; the checks are
		// independent, so several flags can appear together.
		if (routeOptions != null) {
			if (routeOptions.isMetro()) {
				if (orderState.isByRoute()) {
					sb.append("&animal=").append("1");
				}
			}
			if (routeOptions.isTrain()) {
				if (orderState.isInRoute()) {
					sb.append("&child_seat=").append("1");
					String note = orderState.getNote();
					try {
						if (!TextUtils.isEmpty(note)) {
							sb.append("&childSeatComment=").append(URLEncoder.encode(note, "utf-8"));
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
			if (routeOptions.isTaxi()) {
				if (orderState.isPending()) {
					sb.append("&no_smoke=").append("1");
				}
			}
			if (routeOptions.isWalking()) {
				if (orderState.isReady()) {
					sb.append("&foreigner=").append("1");
				}
			}
			if (routeOptions.isTram()) {
				if (orderState.isConfirmed()) {
					sb.append("&use_table=").append("1");
				}
			}
			if (routeOptions.isBike()){
				// First selected indexes 0, 1, 2 and 3 map to have_luggage values 1, 2, 5 and 6;
				// any other result, such as -1, sends nothing.
				int zone = orderState.findFirstSelected();
				if (zone == 0){
					sb.append("&have_luggage=").append("1");
				} else if (zone == 1){
					sb.append("&have_luggage=").append("2");
				} else if (zone == 2){
					sb.append("&have_luggage=").append("5");
				} else if (zone == 3){
					sb.append("&have_luggage=").append("6");
				}
			}
			if (routeOptions.isSharedRide()) {
				boolean priceLocked = orderState.isPriceLocked();
				int zone = orderState.getZone();
				if (priceLocked) {
					// A locked price sends the zone, falling back to 1 when the zone is 0 or
					// negative; for example, zone 3 gives 3 and zone 0 gives 1.
					sb.append("&need_surrender=").append(zone > 0 ? zone : 1);
				}
			}
			if (routeOptions.isValid()) {
				if (orderState.isOffline()) {
					sb.append("&yellow_number_car=").append("1");
				}
			}
		}

		final RutaxiOnlineApplication app = RutaxiOnlineApplication.getInstance();
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
		// A missing or empty "gcm_token" preference leaves out "guid" altogether.
		String gcmToken = sp.getString("gcm_token", null);
		if (!TextUtils.isEmpty(gcmToken)) {
			sb.append("&guid=").append(gcmToken);
		}

		return sb.toString();
	}
}
