/*
 * Runs the order-entry screen: a vertical list of route stop rows, a departure-time panel, tariff
 * and preference entries, a price box and a sliding drawer listing existing orders. All order data
 * lives in the application's shared OrderState from getRouteState(). The fragment renders that
 * state and writes back stop edits that child activities return through onActivityResult. Row
 * views are inflated by rebuildElementViews or the add panel, then refreshOrderElements tags each
 * row with its position so the shared row listeners know which stop they act on. Reordering,
 * deletion, price and status requests are passed to the hosting OrderMainActivity, and public
 * methods such as updatePriceDisplay, setLoading and updateOrderList redraw parts of the screen on
 * demand.
 */
package com.torvaren.app.client.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.torvaren.app.client.activity.ConfirmOrderActivity;
import com.torvaren.app.client.activity.FillAddressActivity;
import com.torvaren.app.client.activity.LandingWebActivity;
import com.torvaren.app.client.activity.OrderMainActivity;
import com.torvaren.app.client.activity.OrderStateDetailActivity;
import com.torvaren.app.client.activity.OrderStateDetailOsmActivity;
import com.torvaren.app.client.activity.SearchActivity;
import com.torvaren.app.client.activity.SetPreferencesActivity;
import com.torvaren.app.client.activity.SetTariffActivity;
import com.torvaren.app.client.adapter.OrderStateAdapter;
import com.torvaren.app.client.analytics.Analytics;
import com.torvaren.app.client.application.AppBrandHolder;
import com.torvaren.app.client.application.AppConfig;
import com.torvaren.app.client.application.AppEnums;
import com.torvaren.app.client.application.RutaxiOnlineApplication;
import com.torvaren.app.client.model.Address;
import com.torvaren.app.client.model.OrderState;
import com.torvaren.app.client.model.Route;
import com.torvaren.app.client.model.RouteOptions;
import com.torvaren.app.client.model.RouteResponse;
import com.torvaren.app.client.model.TimeSetting;
import com.torvaren.app.client.model.TripRequest;
import com.torvaren.app.client.dialog.WhenDialog;
import com.torvaren.app.client.dialog.MessageDialog;
import com.torvaren.app.client.dialog.TimeDialog;
import com.torvaren.app.client.listener.OnRoutePointDelete;
import com.torvaren.jto.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderMainFragment extends Fragment {
	/**
	 * Set in onAttach and cleared in onDetach. updateWhenText, refreshOrderElements and
	 * updatePriceDisplay read strings through it, so they must run only while the fragment is
	 * attached.
	 */
	private Activity activity = null;
	/**
	 * Created in onCreateView; until then updateOrderList skips the adapter update.
	 */
	private OrderStateAdapter orderAdapter = null;

	/**
	 * Handles a tap on a row. An empty stop opens SearchActivity with request code 3, and a filled
	 * stop opens FillAddressActivity in edit mode with request code 4. Both results are handled in
	 * onActivityResult.
	 */
	private final View.OnClickListener elementClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int index = -1;
			try {
				// The tag is the row position set by refreshOrderElements. A missing or
				// non-Integer tag throws during the cast, the exception is swallowed, index stays
				// -1 and the tap is ignored.
				index = (int)view.getTag();
			} catch ( Exception ex ) {
			}
			if ( index >= 0 ) {
				FragmentActivity activity = getActivity();
				if ( activity != null ) {
					final Address address = RutaxiOnlineApplication.getInstance().getRouteState().getStop(index);
					if ( address == null ) {
						Intent request = new Intent(activity, SearchActivity.class);
						request.putExtra("route_point_number", index);
						startActivityForResult(request, 3);
					} else {
						Intent request = new Intent(activity, FillAddressActivity.class);
						int typeObject = address.getType();
						request.putExtra("type_object", typeObject);
						request.putExtra("route_point_id", index);
						request.putExtra("object_name", address.getStreet());
						request.putExtra("object_id", address.getName());
						// Only type 1 addresses carry house and entrance extras; other types send
						// just the street and name fields.
						if ( typeObject == 1 ) {
							request.putExtra("object_house", address.getHouse());
							request.putExtra("object_entrance", address.getDetails());
						}
						request.putExtra("type_edit", true);
						startActivityForResult(request, 4);
					}
				}
			}
		}
	};

	/**
	 * Opens a popup menu for a row's menu button. The menu resource depends on the row's position
	 * and on how many rows the panel currently holds. The chosen item is forwarded to the host
	 * activity.
	 */
	private final View.OnClickListener elementMenuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int index = -1;
			try {
				index = (int)view.getTag();
			} catch ( Exception ex ) {
			}
			if ( index >= 0 ) {
				Activity activity = getActivity();
				LinearLayout panel = getView().findViewById(R.id.panel_elements);
				// The row count comes from the view panel rather than from the order model, so it
				// reflects rows as currently inflated.
				int orderPoints = panel.getChildCount();

				final PopupMenu popup = new PopupMenu(getActivity(), view);
				// Copied into a final local so the anonymous menu listener can use it after this
				// click handler returns.
				final int position = index;
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						// The hosting activity is expected to implement OnRoutePointDelete and to
						// be an OrderMainActivity. Route option 1 moves the point up and 2 moves
						// it down, matching moveUpListener and moveDownListener.
						FragmentActivity activity = OrderMainFragment.this.getActivity();
						if (item.getItemId() == R.id.menu_delete) {
							if (activity != null) {
								((OnRoutePointDelete) activity).onRoutePointDelete(position);
							}
							return true;
						} else if (item.getItemId() == R.id.menu_up) {
							if (activity != null) {
								((OrderMainActivity)activity).onRouteOptionSelected(position, 1);
							}
							return true;
						} else if (item.getItemId() == R.id.menu_down) {
							if (activity != null) {
								((OrderMainActivity)activity).onRouteOptionSelected(position, 2);
							}
							return true;
						}
						return false;
					}
				});
				// Worked example with 3 rows: index 0 gets menu 1, index 1 gets menu 2 because it
				// is not the last row, and index 2 gets menu 3 as the last row beyond the second.
				// With 2 rows, index 1 is the last row and gets menu 1, the same menu as the first
				// row. Every index of 0 or more falls into one of these branches.
				if ( index == 0 ) {
					popup.inflate(R.menu.menu_popup_order_element_1);
				} else if ( index == 1 && index !=orderPoints-1 ) {
					popup.inflate(R.menu.menu_popup_order_element_2);
				} else if ( index == 1 && index==orderPoints-1 ) {
					popup.inflate(R.menu.menu_popup_order_element_1);
				} else if ( index > 1 && index !=orderPoints-1 ) {
					popup.inflate(R.menu.menu_popup_order_element_0);
				} else if ( index > 1 && index==orderPoints-1 ) {
					popup.inflate(R.menu.menu_popup_order_element_3);
				}

				// Workaround to force the popup to show item icons
				try {
					// Reflection finds PopupMenu's private mPopup field and calls
					// setForceShowIcon(true) on the helper it holds. If the field or method is
					// absent, the exception is printed and the popup still shows, just without
					// icons.
					Field[] fields = popup.getClass().getDeclaredFields();
					for (Field field : fields) {
						if ("mPopup".equals(field.getName())) {
							field.setAccessible(true);
							Object menuPopupHelper = field.get(popup);
							Class<?> cls = Class.forName(menuPopupHelper.getClass().getName());
							Method setForceIcons = cls.getMethod("setForceShowIcon", boolean.class);
							setForceIcons.invoke(menuPopupHelper, true);
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Show
				popup.show();
			}
		}
	};

	/**
	 * Asks the host to move the tagged row up with route option 1; a missing tag is ignored as in
	 * the other row listeners.
	 */
	private final View.OnClickListener moveUpListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int index = -1;
			try {
				index = (int)view.getTag();
			} catch ( Exception ex ) {
			}
			if ( index >= 0 ) {
				FragmentActivity activity = getActivity();
				if ( activity != null ) {
					((OrderMainActivity)activity).onRouteOptionSelected(index, 1);
				}
			}
		}
	};

	/**
	 * Asks the host to move the tagged row down with route option 2.
	 */
	private final View.OnClickListener moveDownListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int index = -1;
			try {
				index = (int)view.getTag();
			} catch ( Exception ex ) {
			}
			if ( index >= 0 ) {
				FragmentActivity activity = getActivity();
				if ( activity != null ) {
					((OrderMainActivity)activity).onRouteOptionSelected(index, 2);
				}
			}
		}
	};

	/**
	 * Creates the fragment with an empty arguments bundle; no arguments are read anywhere in the
	 * fragment.
	 */
	public static OrderMainFragment newInstance() {
		OrderMainFragment ret = new OrderMainFragment();

		Bundle args = new Bundle();
		ret.setArguments(args);

		return ret;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		// Only wires listeners and the drawer adapter here. Row contents, the time text and the
		// price are filled in onViewCreated once the view exists.
		View view = inflater.inflate(R.layout.fragment_order_main, container, false);

		final LinearLayout panelElements = view.findViewById(R.id.panel_elements);
		view.findViewById(R.id.layout_when).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (activity != null) {
					// Works out the lead time and week value passed to TimeDialog from the city's
					// step at the order's end index. A private-road step paid by card uses the
					// total travel time, and any other step uses the plain travel minutes. Both
					// values fall back to 0 when there is no selected city or no step.
					int minutesFrom = 0;

					OrderState order = RutaxiOnlineApplication.getInstance().getRouteState();
					TimeSetting timeSetting = order.getTimeSetting();

					int departureWeek = 0;
					int step = order.getEndIndex();
					RouteOptions startState = null;
					Route city = RutaxiOnlineApplication.getInstance().getSelectedCity();
					if ( city != null ) {
						startState = city.getStep(step);
						if ( startState != null ) {
							boolean byTime = startState.isPrivateRoad();
							boolean nonCash = order.getPaymentType() == OrderState.PaymentType.CreditCard;
							if ( byTime && nonCash ) {
								minutesFrom = startState.getTravelTimeTotal();
							} else {
								minutesFrom = startState.getTravelMinutes();
							}
							departureWeek = startState.getWeeks();
						} else {
							minutesFrom = 0;
							departureWeek = 0;
						}
					} else {
						minutesFrom = 0;
						departureWeek = 0;
					}

					// Runs only while attached, because the enclosing check uses the activity
					// field.
					TimeDialog.newInstance(timeSetting, minutesFrom, departureWeek).show(getFragmentManager(), "set_time_dialog");
				}
			}
		});
		view.findViewById(R.id.layout_tariff).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentActivity activity = getActivity();
				if ( activity != null ) {
					// Request code 1 is tariff and 2 is preferences. onActivityResult handles
					// both, together with 0, in the same branch whatever the result code.
					startActivityForResult(new Intent(activity, SetTariffActivity.class), 1);
				}
			}
		});
		view.findViewById(R.id.layout_preferences).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentActivity activity = getActivity();
				if ( activity != null ) {
					startActivityForResult(new Intent(activity, SetPreferencesActivity.class), 2);
				}
			}
		});
		view.findViewById(R.id.panel_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The order model is updated first and one view row is appended. The old price is
				// then cleared before the rows are re-tagged and the price is redrawn, so the new row
				// gets the correct position.
				OrderState order = RutaxiOnlineApplication.getInstance().getRouteState();
				if ( order != null ) {
					order.addEmptyStop();
					// Uses the inflater passed to onCreateView and no parent, so the row takes its
					// layout parameters from panelElements when addElement inserts it after
					// binding the shared listeners.
					LinearLayout newElement = (LinearLayout)inflater.inflate(R.layout.element_order_object, null, false);
					addElement(panelElements, newElement);
					order.clearError();
					refreshOrderElements();
					updatePriceDisplay();
				}
			}
		});

		OrderState orderState = RutaxiOnlineApplication.getInstance().getRouteState();
		orderState.getStops();

		SlidingDrawer drawer = view.findViewById(R.id.slidingDrawer_orders);
		// Closing the drawer needs no action; only opening it triggers a status request.
		drawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
			@Override
			public void onDrawerClosed() {
			}
		});
		drawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
			@Override
			public void onDrawerOpened() {
				((OrderMainActivity) getActivity()).requestOrderStatus();
			}
		});

		orderAdapter = new OrderStateAdapter(getActivity());
		ListView drawerOrders = view.findViewById(R.id.list_orders);
		drawerOrders.setAdapter(orderAdapter);
		drawerOrders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				Adapter adapter = adapterView.getAdapter();
				TripRequest orderState = (TripRequest)adapter.getItem(i);
				if ( orderState != null ) {
					String orderId = orderState.getOrderId();
					Intent intent = null;
					// The detail screen depends on the configured map provider. For any other
					// provider the intent stays null and the tap does nothing.
					if ( AppConfig.mapProvider == AppEnums.MapProvider.GoogleMaps )
						intent = new Intent(getActivity(), OrderStateDetailActivity.class);
					else if ( AppConfig.mapProvider == AppEnums.MapProvider.CITY_DEPENDS )
						intent = new Intent(getActivity(), OrderStateDetailOsmActivity.class);
					if ( intent != null ) {
						intent.putExtra("order_id", orderId);
						startActivity(intent);
					}
				}
			}
		});

		final View orderButton = view.findViewById(R.id.button_order);
		orderButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks the OrderState instance fetched when the view was created, not a freshly
				// fetched one. The application's ready flag is cleared before ConfirmOrderActivity
				// opens with request code 5.
				if ( orderState.isReadyToSubmit() ) {
					RutaxiOnlineApplication.getInstance().setReady(false);

					FragmentActivity activity = getActivity();
					if ( activity != null ) {
						// Statistics
						try {
							String city = RutaxiOnlineApplication.getInstance().getCityId();
							JSONObject json = new JSONObject();
							try {
								// Falls back to a fixed placeholder when no city id is set.
								json.put("city", city != null ? city : "stop" );
							} catch (JSONException e) {
								e.printStackTrace();
							}
							Analytics.logEvent("PushButton_Order", json);
						} catch ( Exception err ) {
							err.printStackTrace();
						}

						startActivityForResult(new Intent(activity, ConfirmOrderActivity.class), 5);
					}
				}
			}
		});

		final View retryPriceButton = view.findViewById(R.id.button_price_info_error);
		final TextView textViewPrice = (TextView)view.findViewById(R.id.textView_price);
		// Shared by the price text and the retry button. A result code of -2 shows the stored
		// error text. Otherwise the listener shows either the suggested stop order with the order
		// code, or just the order code.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				OrderState orderState = RutaxiOnlineApplication.getInstance().getRouteState();
				if ( orderState != null ) {
					int resultCode = orderState.getResultCode();
					// -2 is the same error code that updatePriceDisplay draws with the error
					// animation.
					if (resultCode == -2) {
						String error = orderState.getErrorText();
						MessageDialog.newInstance(getString(R.string.message_dialog_title_01), error).show(getFragmentManager(), "message_dialog");
					} else {
						boolean isConsecutive = orderState.isConsecutive();
						String errorText = orderState.getOrderCode();
						if ( isConsecutive ) {
							int[] stopIndices = orderState.getStopIndices();
							ArrayList<Address> allItems = orderState.getStops();
							String message = "";
							// The stop list is built only when there is one index per stop;
							// otherwise the message holds only the order-code part, or stays
							// empty.
							if (allItems.size() == stopIndices.length) {
								message = getResources().getString(R.string.layout_fragment_order_main_text_07) + "\n";
								Address[] currentOrderPoints = new Address[stopIndices.length];
								for (int i = 0; i < stopIndices.length; i++) {
									// The indices are 1-based. For example, stopIndices {1, 3, 2}
									// lists stops 0, 2 and 1, and only the first of them is
									// described as a starting point.
									currentOrderPoints[i] = allItems.get(stopIndices[i]-1);
									message = (message + currentOrderPoints[i].describe(getActivity(), i == 0) + "\n");
								}
							}

							if ( !TextUtils.isEmpty(errorText) )
								message += getResources().getString(R.string.layout_fragment_order_main_text_08) + "\n" + errorText;

							// No dialog is shown if neither the stop list nor the order code
							// produced any text.
							if ( !TextUtils.isEmpty(message) )
								MessageDialog.newInstance(getString(R.string.yes_no_dialog_title_02), message).show(getFragmentManager(), "message_dialog");
						} else if ( !TextUtils.isEmpty(errorText) ) {
							MessageDialog.newInstance(getString(R.string.yes_no_dialog_title_02), errorText).show(getFragmentManager(), "message_dialog");
						}
					}
				}
			}
		};
		textViewPrice.setOnClickListener(listener);
		retryPriceButton.setOnClickListener(listener);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Order matters: rows are inflated to match the stop count before refreshOrderElements
		// tags and fills them, and the price is drawn last.
		updateWhenText();
		rebuildElementViews();
		refreshOrderElements();
		updatePriceDisplay();
	}

	/**
	 * Safe to call before the view exists: it returns early. When the time setting is enabled the
	 * "now" panel shows. Otherwise the chosen time shows in the locale's format, with today and
	 * tomorrow replaced by labels.
	 */
	public void updateWhenText() {
		View view = getView();
		if ( view == null )
			return;

		OrderState orderState = RutaxiOnlineApplication.getInstance().getRouteState();
		TimeSetting time = orderState.getTimeSetting();
		if ( time.isEnabled() ) {
			view.findViewById(R.id.panel_when_now).setVisibility(View.VISIBLE);
			view.findViewById(R.id.panel_when_set).setVisibility(View.INVISIBLE);
		} else {
			view.findViewById(R.id.panel_when_now).setVisibility(View.INVISIBLE);
			view.findViewById(R.id.panel_when_set).setVisibility(View.VISIBLE);

			// A null date shows no time and falls back to the today label.
			Date date = time.getTime();
			// Both formats follow the device's locale and 12 or 24 hour setting.
			String timeString = date != null ? DateFormat.getTimeFormat(getActivity()).format(date) : null;
			String dateString = date != null ? DateFormat.getDateFormat(getActivity()).format(date) : null;
			TextView textViewTime = (TextView)view.findViewById(R.id.text_time);
			textViewTime.setText(timeString);

			if ( date != null ) {
				if (DateUtils.isToday(date.getTime()))
					dateString = activity.getString(R.string.fragment_placeholder_text_01);
				else if ( WhenDialog.isTomorrow(date.getTime()))
					dateString = activity.getString(R.string.fragment_placeholder_text_02);
			} else {
				dateString = activity.getString(R.string.fragment_placeholder_text_01);
			}
			TextView textViewDate = (TextView)view.findViewById(R.id.text_when);
			textViewDate.setText(dateString);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept so handlers and redraw methods can read strings without calling getActivity each
		// time.
		this.activity = activity;
	}

	@Override
	public void onDetach() {
		// Cleared before super.onDetach so later callbacks see null rather than a detached
		// activity.
		this.activity = null;
		super.onDetach();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent aData) {
		super.onActivityResult(requestCode, resultCode, aData);

		if ( requestCode == 3 || requestCode == 4 ) {
			if ( resultCode == Activity.RESULT_OK ) {
				// With RESULT_OK the data intent is expected to be present. A missing position
				// extra defaults to the first stop.
				int position = aData.getIntExtra("route_point_id", 0);
				int type = aData.getIntExtra("type_object", 0);
				String idCityObject = null;
				String nameCityObject = null;
				String houseCityObject = null;
				String entranceCityObject = null;
				String favoriteTitle = null;

				// Type 1001 takes the branch that also reads the favorite extras. Only for the
				// first stop does the favorite comment become the route name below.
				if ( type == 1001 )
				{
					String idFavorite = aData.getStringExtra("favorite_id");
					String titleFavorite = aData.getStringExtra("favorite_title");
					idCityObject = aData.getStringExtra("object_id");
					nameCityObject = aData.getStringExtra("object_name");
					houseCityObject = aData.getStringExtra("object_house");
					entranceCityObject = aData.getStringExtra("object_entrance");

					if ( position == 0 )
						favoriteTitle = aData.getStringExtra("favorite_comment");
				}
				else
				{
					idCityObject = aData.getStringExtra("object_id");
					nameCityObject = aData.getStringExtra("object_name");
					houseCityObject = aData.getStringExtra("object_house");
					entranceCityObject = aData.getStringExtra("object_entrance");
				}

				OrderState order = RutaxiOnlineApplication.getInstance().getRouteState();
				// Replaces the stop at the returned position with a new Address built from the
				// returned extras.
				order.setStop(position, new Address(type, idCityObject, nameCityObject, houseCityObject, entranceCityObject));

				if ( !TextUtils.isEmpty(favoriteTitle) ) {
					order.setRouteName(favoriteTitle);
				}

				// Only texts and tags are refreshed here, and the rows are not rebuilt; the host
				// is then asked for a new price.
				refreshOrderElements();

				FragmentActivity activity = getActivity();
				if ( activity != null )
					((OrderMainActivity)activity).requestOrderPrice();
			}
		} else if ( requestCode == 2 || requestCode == 1 || requestCode == 0 ) {

			OrderState order = RutaxiOnlineApplication.getInstance().getRouteState();

			// After a tariff or preference change, card payment is switched to cash when the step
			// at the end index is not a moving one. This relies on a selected city being present.
			if ( order != null && order.getPaymentType() == OrderState.PaymentType.CreditCard ) {
				int endIndex = order.getEndIndex();
				if (endIndex >= 0 && !RutaxiOnlineApplication.getInstance().getSelectedCity().getStep(endIndex).isMoving()) {
					order.setPaymentType(OrderState.PaymentType.Cash);
				}
			}

			// Rows are rebuilt before refreshing because the tariff change can alter which rows
			// exist and which are shown.
			rebuildElementViews();
			refreshOrderElements();

			FragmentActivity activity = getActivity();
			if ( activity != null )
				((OrderMainActivity)activity).requestOrderPrice();

		} else if ( requestCode == 5 ) {
			if ( resultCode == Activity.RESULT_OK ) {
				boolean putOrderOk = aData.getBooleanExtra("put_order_ok", false);
				if ( putOrderOk ) {
					// Go to current order state

					OrderState orderState = RutaxiOnlineApplication.getInstance().getRouteState();
					if ( orderState != null ) {
						// After a successful order the route is reset. If either index is then
						// negative, both are set from the city's first step so the screen has a
						// valid tariff to draw.
						orderState.reset();
						int currentPoint = orderState.getStartIndex();
						if ( orderState.getEndIndex() < 0 || currentPoint < 0 ) {
							Route city = RutaxiOnlineApplication.getInstance().getSelectedCity();
							orderState.setIndices(city.getStep(0).getId(), 0);
						}

						updateWhenText();
						rebuildElementViews();
						refreshOrderElements();
						updatePriceDisplay();
					}

					FragmentActivity activity = getActivity();
					// Opens the orders drawer on the host and requests status so the new order
					// appears there.
					if ( activity != null ) {
						((OrderMainActivity)activity).openOrdersState(true);
						((OrderMainActivity)activity).requestOrderStatus();
					}
				}
			}
		}
	}

	/**
	 * Throws away all row views and inflates one per stop, with the shared listeners bound. The
	 * new rows carry no position tags until refreshOrderElements runs. This needs an existing
	 * view.
	 */
	public void rebuildElementViews() {
		final LinearLayout panelItems = getView().findViewById(R.id.panel_elements);
		Activity activity = getActivity();
		if ( activity != null ) {
			LayoutInflater inflater = activity.getLayoutInflater();
			panelItems.removeAllViews();
			OrderState order = RutaxiOnlineApplication.getInstance().getRouteState();
			int n = order.getStops().size();

			for ( int i=0; i<n; i++ ) {
				LinearLayout element = (LinearLayout)inflater.inflate(R.layout.element_order_object, null, false);
				addElement(panelItems, element);
			}
		}
	}

	/**
	 * Walks the rows in panel order and sets each row's tags, visibility, marker colour, hint,
	 * text and menu button from the stop at the same index. There must be no more rows than stops,
	 * or items.get(i) fails.
	 */
	public void refreshOrderElements() {
		View view = getView();
		LinearLayout panelItems = view.findViewById(R.id.panel_elements);

		OrderState order = RutaxiOnlineApplication.getInstance().getRouteState();
		ArrayList<Address> items = order.getStops();
		OrderState.OrderMode mode = order.getMode();

		// Reads the tariff step at the end index; a negative index leaves startState null, which
		// counts as not a bus.
		int step = order.getEndIndex();
		RouteOptions startState = null;
		if ( step >= 0 ) {
			startState = RutaxiOnlineApplication.getInstance().getSelectedCity().getStep(step);
		}

		int nItems = panelItems.getChildCount();
		if ( nItems > 0 ) {
			for ( int i=0; i<nItems; i++ ) {
				LinearLayout element = (LinearLayout)panelItems.getChildAt(i);

				// Every clickable part of the row gets the same position tag, which is how the
				// shared listeners find the stop.
				element.setTag(i);
				element.findViewById(R.id.layout_element_clickable).setTag(i);

				View menuButton = element.findViewById(R.id.button_menu);
				menuButton.setTag(i);
				element.findViewById(R.id.panel_move_up).setTag(i);
				element.findViewById(R.id.panel_move_down).setTag(i);
				// In Route mode with a non-bus step every row is visible. In any other case only
				// the first row shows and the rest are GONE.
				if ( mode == OrderState.OrderMode.Route && (startState == null || !startState.isBus()) ) {
					if ( mode == OrderState.OrderMode.Route )
						element.setVisibility(View.VISIBLE);
				} else if ( i == 0 ) {
					element.setVisibility(View.VISIBLE);
				} else {
					element.setVisibility(View.GONE);
				}

				View color = element.findViewById(R.id.panel_up_down);
				// Colored point markers, cycling through three colors
				if ( ( (i + 1) % 3 ) == 0 ) {
					color.setBackgroundColor(Color.parseColor("#0095D4"));
				} else if ( ( (i + 2) % 3 ) == 0 ) {
					color.setBackgroundColor(Color.parseColor("#FFC000"));
				} else if ( ( (i + 3) % 3 ) == 0 ) {
					color.setBackgroundColor(Color.parseColor("#9A5AE7"));
				}

				View moveUpImage = element.findViewById(R.id.image_move_up);
				View moveDownImage = element.findViewById(R.id.image_move_down);
				// The move arrows are always hidden here; moving is reached through the popup menu
				// or the move panels.
				moveUpImage.setVisibility(View.INVISIBLE);
				moveDownImage.setVisibility(View.INVISIBLE);

				TextView textView = (TextView)element.findViewById(R.id.text_point);
				// The first row uses a different hint from every later row.
				if ( i == 0 )
					textView.setHint(activity.getString(R.string.fragment_placeholder_text_03));
				else
					textView.setHint(activity.getString(R.string.fragment_placeholder_text_04));

				Address item = items.get(i);
				if ( item != null )
					textView.setText(item.describe(getActivity(), i == 0));
				else
					textView.setText(null);

				// Because && binds tighter than ||, this covers the first row, and the second row
				// only when there are at most two rows. For those rows the menu shows only when
				// the stop describes to non-empty text. For example, with two rows an empty second
				// stop hides its menu, and with three rows the second row always shows it.
				if ( (i==0) || (i==1) && nItems<=2 ) {
					if (item != null) {
						if ( item != null ) {
							String addressText = item.describe(getActivity(), i == 0);
							if ( !TextUtils.isEmpty(addressText) )
								menuButton.setVisibility(View.VISIBLE);
							else
								menuButton.setVisibility(View.GONE);
						} else {
							menuButton.setVisibility(View.VISIBLE);
						}
					} else {
						menuButton.setVisibility(View.GONE);
					}
				} else {
					menuButton.setVisibility(View.VISIBLE);
				}
			}
		}

		// Adding stops is disabled in ByTime mode, for a bus step, or once the order holds 10 or
		// more stops.
		View addPanel = view.findViewById(R.id.panel_add);
		if ( (order != null && order.getMode() == OrderState.OrderMode.ByTime) || (startState != null && startState.isBus())
				|| order.getStopCount() >= 10 ) {
			addPanel.setVisibility(View.GONE);
		} else {
			addPanel.setVisibility(View.VISIBLE);
		}

		order.getResultCode();
	}

	/**
	 * Listeners are bound before the row joins the panel, so every row added this way responds to
	 * taps.
	 */
	private void addElement(LinearLayout panelItems, LinearLayout newElement) {
		bindElementListeners(newElement);
		panelItems.addView(newElement);
	}
	private void bindElementListeners(LinearLayout newElement) {
		newElement.findViewById(R.id.layout_element_clickable).setOnClickListener(elementClickListener);
		newElement.findViewById(R.id.button_menu).setOnClickListener(elementMenuClickListener);
		newElement.findViewById(R.id.panel_move_up).setOnClickListener(moveUpListener);
		newElement.findViewById(R.id.panel_move_down).setOnClickListener(moveDownListener);
	}

	/**
	 * The first stop, or the second when there are only two, is cleared rather than removed, so at
	 * least two rows remain. Any other index removes both the row view and the stop at the same
	 * position. The refresh then retags the rows that follow, so removing index 2 of 4 makes the
	 * old row 3 carry tag 2.
	 */
	public void removeElement(int index) {
		OrderState orderState = RutaxiOnlineApplication.getInstance().getRouteState();
		if ( index == 0 || (index == 1 && orderState.getStopCount() == 2) ) {
			// Clear point
			orderState.clearStop(index);
		} else {
			// Remove point
			LinearLayout panelItems = getView().findViewById(R.id.panel_elements);
			panelItems.removeViewAt(index);
			orderState.removeStop(index);
		}
		refreshOrderElements();
	}

	/**
	 * Swaps the progress indicator with the price and currency texts; nothing happens without a
	 * view.
	 */
	public void setLoading(boolean loading) {
		View view = getView();
		if ( view != null ) {
			if ( loading ) {
				view.findViewById(R.id.panel_progress_bar).setVisibility(View.VISIBLE);
				view.findViewById(R.id.textView_price).setVisibility(View.INVISIBLE);
				view.findViewById(R.id.textView_money).setVisibility(View.INVISIBLE);
			} else {
				view.findViewById(R.id.panel_progress_bar).setVisibility(View.INVISIBLE);
				view.findViewById(R.id.textView_price).setVisibility(View.VISIBLE);
				view.findViewById(R.id.textView_money).setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * The banner is visible only when the configured brand equals the one compared here. Tapping
	 * it logs a promo event and opens LandingWebActivity with a fixed url extra. This needs an
	 * existing view.
	 */
	public void setupRebrandingBanner() {
		View panelAll = getView().findViewById(R.id.panel_rebranding_all);

		SimpleDateFormat dfm = new SimpleDateFormat("dd.MM.yyyy hh:mm");
		try {
			Date dtFrom = dfm.parse("01.09.2018 00:00");
			Date today = new Date();
			long elapsed = today.getTime() - dtFrom.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// The click handler is attached even when the panel is hidden.
		boolean allowBannerAll = AppConfig.brand == AppBrandHolder.Brand.Rutaxi;
		if ( allowBannerAll ) {
			panelAll.setVisibility(View.VISIBLE);
		} else {
			panelAll.setVisibility(View.GONE);
		}

		// Click handlers
		panelAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Statistics
				try {
					String city = RutaxiOnlineApplication.getInstance().getCityId();
					JSONObject json = new JSONObject();
					try {
						json.put("city", city != null ? city : "unknown" );
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Analytics.logEvent("PushButton_Promo", json);
				} catch ( Exception err ) {
					err.printStackTrace();
				}
				// /Statistics

				Intent web = new Intent(getActivity(), LandingWebActivity.class);
				web.putExtra("url", "https://promo.example/russia");
				startActivity(web);
			}
		});
	}

	/**
	 * Draws the price box from the order's result code: -1 shows nothing, -2 shows an error label,
	 * 0 shows a placeholder at 28sp, and any other value shows that number with the city's tariff
	 * text beside it.
	 */
	public void updatePriceDisplay() {
		View view = getView();
		if ( view != null ) {
			TextView priceView = (TextView)view.findViewById(R.id.textView_price);
			TextView moneyView = (TextView)view.findViewById(R.id.textView_money);
			View retryPriceButton = view.findViewById(R.id.panel_price_info_error);

			view.findViewById(R.id.text_card_commission).setVisibility(View.GONE);

			OrderState orderState = RutaxiOnlineApplication.getInstance().getRouteState();
			int resultCode = orderState.getResultCode();

			// Resetting to 34sp on each call keeps the smaller size of the 0 case from carrying
			// over.
			priceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 34);
			if ( resultCode == -1 ) {
				priceView.setText(null);
				moneyView.setText(null);
			} else  if ( resultCode == -2 ) {
				priceView.setText(activity.getString(R.string.fragment_placeholder_text_05));
				moneyView.setText(null);
			} else if ( resultCode == 0 ) {
				priceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
				priceView.setText(activity.getString(R.string.fragment_placeholder_text_06));
				moneyView.setText(null);
			} else {
				Route city = RutaxiOnlineApplication.getInstance().getSelectedCity();
				// A missing city leaves the currency text empty but still shows the number.
				String tariff = (city != null) ? city.getFrom() : "";
				priceView.setText(Integer.toString(resultCode));
				moneyView.setText(tariff);

				orderState.getPaymentType();
			}

			String errorText = orderState.getErrorText();
			String orderCode = orderState.getOrderCode();
			// The retry panel shows whenever there is error text or an order code.
			if ( TextUtils.isEmpty(errorText) && TextUtils.isEmpty(orderCode) ) {
				retryPriceButton.setVisibility(View.GONE);
			} else {
				retryPriceButton.setVisibility(View.VISIBLE);
			}

			// Animated backgrounds are started right after being set, and the cast assumes these
			// drawables are frame animations.
			if ( resultCode == -2 ) {
				RelativeLayout priceLayout = view.findViewById(R.id.panel_price_main);
				priceLayout.setBackgroundResource(R.drawable.anim_price_error);
				AnimationDrawable frameAnimation = (AnimationDrawable) priceLayout.getBackground();
				frameAnimation.start();
			} else if ( resultCode == -1 ) {
				view.findViewById(R.id.panel_price_main).setBackgroundResource(R.drawable.background_price_frame_0);
			} else {
				// For other result codes the frame depends on two flags: consecutive with an order
				// code, consecutive only, order code only, or neither, which gets the plain frame.
				boolean isConsecutive = orderState.isConsecutive();
				orderState.getStopIndices();

				if ( isConsecutive && !TextUtils.isEmpty(orderCode) ) {
					RelativeLayout priceLayout = view.findViewById(R.id.panel_price_main);
					priceLayout.setBackgroundResource(R.drawable.anim_price_note_optimal);
					AnimationDrawable frameAnimation = (AnimationDrawable) priceLayout.getBackground();
					frameAnimation.start();
				} else if ( isConsecutive ) {
					RelativeLayout priceLayout = view.findViewById(R.id.panel_price_main);
					priceLayout.setBackgroundResource(R.drawable.anim_price_optimal);
					AnimationDrawable frameAnimation = (AnimationDrawable) priceLayout.getBackground();
					frameAnimation.start();
				} else if ( !TextUtils.isEmpty(orderCode) ) {
					RelativeLayout priceLayout = view.findViewById(R.id.panel_price_main);
					priceLayout.setBackgroundResource(R.drawable.anim_price_note);
					AnimationDrawable frameAnimation = (AnimationDrawable) priceLayout.getBackground();
					frameAnimation.start();
				} else {
					view.findViewById(R.id.panel_price_main).setBackgroundResource(R.drawable.background_price_frame_0);
				}
			}
		}
	}

	/**
	 * Feeds the routes of the pending offer into the drawer adapter. A null offer passes a null
	 * list to the adapter.
	 */
	public void updateOrderList() {
		RouteResponse offer = RutaxiOnlineApplication.getInstance().getPendingOffer();
		ArrayList<TripRequest> items = offer != null ? offer.getRoutes() : null;

		if ( orderAdapter != null ) {
			orderAdapter.setOrderStates(items);
			orderAdapter.notifyDataSetChanged();
		}

		View view = getView();
	}

	/**
	 * Needs an existing view, since the drawer is looked up from it.
	 */
	public boolean isOrdersDrawerOpened() {
		View view = getView();
		SlidingDrawer drawer = view.findViewById(R.id.slidingDrawer_orders);
		return drawer.isOpened();
	}

	/**
	 * Closes the drawer with its animation; like isOrdersDrawerOpened it needs an existing view.
	 */
	public void closeOrdersDrawer() {
		View view = getView();
		SlidingDrawer drawer = view.findViewById(R.id.slidingDrawer_orders);
		drawer.animateClose();
	}
}
