/*
 * Shows one order, found by its order_id extra in the application's pending offer, with buttons to
 * call the driver or cancel. While resumed, refreshTask runs every 5 seconds: it re-binds the
 * views from the pending offer and queues an orders-state request. A cancel goes through confirm
 * dialog 1, then queueCancelOrder, which stores cancelRequestId and shows progress. It ends in
 * handleCancelResult, reached from onRequestResult or from the recovery in onCreate, which reports
 * the outcome, logs analytics and refreshes. A call goes through confirm dialog 2, then a runtime
 * CALL_PHONE check, then ACTION_CALL. Each lifecycle callback is forwarded to the MapView.
 */
package com.torvaren.app.client.activity;

import android.Manifest;
import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.torvaren.app.client.analytics.Analytics;
import com.torvaren.app.client.application.RutaxiOnlineApplication;
import com.torvaren.app.client.model.PhoneNumber;
import com.torvaren.app.client.model.Route;
import com.torvaren.app.client.model.RouteResponse;
import com.torvaren.app.client.model.TripRequest;
import com.torvaren.app.client.dialog.MessageDialog;
import com.torvaren.app.client.dialog.ProgressDialogFragment;
import com.torvaren.app.client.dialog.ConfirmDialog;
import com.torvaren.app.client.listener.OnDialogAnswer;
import com.torvaren.app.client.base.BaseActivity;
import com.torvaren.jto.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderStateDetailActivity extends BaseActivity implements OnDialogAnswer{

	private TripRequest order = null;
	private boolean routeShown = false;	
	private String orderId;
	private ProgressDialogFragment progressDialog;
	/**
	 * Id of the queued cancel, or 0 for none. It is saved in onSaveInstanceState so a result that
	 * arrives across recreation can still be matched.
	 */
	private int cancelRequestId;
	private Handler handler;
	/**
	 * Analytics label that bindOrder sets for status codes 1 to 4. Any other code leaves the last
	 * label in place, which is "none" if no match has been seen.
	 */
	private String orderStatus = "none";
	private MapView mapView;
	private boolean useRouteMap = false;
	private Marker pickupMarker;
	private Marker dropoffMarker;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RutaxiOnlineApplication.getInstance().applyLocale(this);
		setContentView(R.layout.activity_order_state_detail);
		// Show the Up button in the action bar.
		ActionBar actionBar = getActionBar();
		if(actionBar!=null){
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(R.string.title_activity_order_state_detail);
		}
		
		// Picks up a progress dialog that the fragment manager restored, so handleCancelResult can
		// still dismiss it after recreation.
		progressDialog = (ProgressDialogFragment) getSupportFragmentManager().findFragmentByTag("progress_dialog");
		
		//Intent data
		Intent intent = getIntent();
		if(intent!=null)
			orderId = intent.getStringExtra("order_id");
		
		Button buttonCallDriver = (Button)findViewById(R.id.button_call_driver);
		Button buttonCancelOrder = (Button)findViewById(R.id.button_cancel_order);
		
		// Null means there is no order id or the order is not in the pending offer, so the screen
		// closes.
		order = bindOrder(true);
		if(order==null)
			finish();
		
		//Set Listeners
		buttonCallDriver.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// The phone is read from order at tap time, and bindOrder replaces order on every
				// refresh.
				bundle.putString("driver_phone", order.getPhone());
				String title = getString(R.string.yes_no_dialog_title_03);
				String message =  getString(R.string.yes_no_dialog_text_06);
				// Dialog id 2 leads to the call branch in onPositiveAnswer; id 1 below leads to
				// the cancel branch.
				ConfirmDialog confirmDialog = ConfirmDialog.newInstance(2, title, message, bundle);
				confirmDialog.show(getSupportFragmentManager(),"yes_no_call_driver");
			}
		});
		buttonCancelOrder.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				String title = getString(R.string.yes_no_dialog_title_04);
				String message =  getString(R.string.yes_no_dialog_text_07);
				ConfirmDialog confirmDialog = ConfirmDialog.newInstance(1, title, message, null);
				confirmDialog.show(getSupportFragmentManager(),"yes_no_cancel");					
			}
		});
		
		//Receivers
		if(savedInstanceState!=null)
			cancelRequestId = savedInstanceState.getInt("CANCEL_ORDER_REQUEST_ID", 0);		
		if(cancelRequestId!=0 && !getServiceHelper().isPending(cancelRequestId)){
			cancelRequestId = 0;
			handleCancelResult();
		}
		
		mapView = (MapView) findViewById(R.id.map);
		if (mapView!=null){
			// A MapView needs each lifecycle call forwarded to it; this is the first one.
			mapView.onCreate(savedInstanceState);
			findViewById(R.id.image_center).setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					bindOrder(true);									
				}
			});
		}
		
		handler = new Handler();
	}
		
	@Override
	protected final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("CANCEL_ORDER_REQUEST_ID", cancelRequestId);
		if(mapView!=null)
			mapView.onSaveInstanceState(outState);
	}
	
	@Override
	public void onLowMemory() {
		if(mapView!=null)
			mapView.onLowMemory();
		super.onLowMemory();
	}
	
	@Override
	public void onResume() {
		super.onResume();				
		MapsInitializer.initialize(this);
		if(mapView!=null)
			mapView.onResume();
		// A delay of 0 runs the first refresh straight away. refreshTask then posts itself again,
		// and onPause removes the pending post, which stops the loop.
		handler.postDelayed(refreshTask, 0L);
	}

	@Override
	public void onPause() {
		super.onPause();
		if(mapView!=null)
			mapView.onPause();
		handler.removeCallbacks(refreshTask);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mapView!=null)
			mapView.onDestroy();
	}	

	@Override
	public void onRequestResult(int requestId, Intent requestIntent, int resultCode, Bundle bundle) {
		if(requestId==cancelRequestId){
			cancelRequestId = 0;
			handleCancelResult();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected (MenuItem item) {		
		// Handle item selection
		switch (item.getItemId ()) {
		case android.R.id.home:
			finish();
			return true;
		case R.id.action_feedback:
			if(order!=null){
				// The order id is what getOrderId returns, the same field bindOrder matches
				// against orderId.
				String orderId = order.getOrderId();
				Intent intent = new Intent(OrderStateDetailActivity.this,FeedbackActivity.class);
				intent.putExtra("order_id", orderId);
				startActivity(intent);							
			}		
			return true;
		}
		return super.onOptionsItemSelected (item);	
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_order_state_detail, menu);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {		
		// Feedback is hidden unless the order has a positive status code from getStatusCode.
		// Clearing the menu removes every item.
		boolean canFeedback = (order!=null && order.getStatusCode()>0);
		if(!canFeedback)
			menu.clear();
		return super.onPrepareOptionsMenu(menu);
	}

	private void handleCancelResult() {
		// The progress dialog is dismissed first, so it closes on both success and error.
		ProgressDialogFragment.dismissProgress(progressDialog);
		// Assumes the cancel result is set whenever a cancel result arrives. A null bundle throws
		// here.
		Bundle bundle = RutaxiOnlineApplication.getInstance().getCancelResult();
		boolean isOk = bundle.getBoolean("is_ok");
		if (isOk){
			Toast.makeText(this, getString(R.string.activity_order_state_detail_toast_01), Toast.LENGTH_LONG).show();
		}
		else{
			String error = bundle.getString("error");		
			MessageDialog messageDialog = MessageDialog.newInstance(
					getString(R.string.message_dialog_title_01), 
					error);				
			messageDialog.show(getSupportFragmentManager(), "dialog_error");		
		}
		
		// Analytics
		try{
			String city = RutaxiOnlineApplication.getInstance().getCityId();
			JSONObject params = new JSONObject();			
			try {				
				// Missing values are sent as placeholders. For example, with no city id and an
				// empty orderId the event carries city "stop" and order_id "none".
				params.put("city", (city==null) ? "stop" : city);
				params.put("success", (isOk) ? "true" : "false");				
				params.put("order_id", (TextUtils.isEmpty(orderId)) ? "none" : orderId);
				params.put("order_status", orderStatus);												
				
			} catch (JSONException e) {
				e.printStackTrace();
			}		
			// Any analytics failure is caught, so the views are still refreshed below.
			Analytics.logEvent("Cancel_Order", params);
		}
		catch(Exception e){
			e.printStackTrace();
		}		
		
		// Refreshes the views and asks for new order states so the cancel shows up.
		bindOrder(false);
		requestOrderStatus();
	}

	private final Runnable refreshTask = new Runnable() {		
		@Override
		public void run() {
			// Posting again before the work keeps the 5000 ms cycle going.
			handler.postDelayed(refreshTask, 5000L);
			bindOrder(false);
			requestOrderStatus();
		}
	};

	/**
	 * Skipped when there is no session, no city, or an empty login, password or city id.
	 * onRequestResult does not match this request; a later bindOrder reads whatever the pending
	 * offer holds by then.
	 */
	private void requestOrderStatus() {
		PhoneNumber client = RutaxiOnlineApplication.getInstance().getSession();
		Route selectedCity = RutaxiOnlineApplication.getInstance().getSelectedCity();
		
		if (selectedCity==null||client==null)
			return;
		
		String countryCode = client.getCountryCode();
		String login = client.getLogin();
		String password = client.getPassword();
		String cityId = selectedCity.getCode();
		
		if(TextUtils.isEmpty(login)||TextUtils.isEmpty(password)||TextUtils.isEmpty(cityId))
			return;
		
		getServiceHelper().queueOrdersState(cityId, countryCode, login, password);				
	}

	/**
	 * Finds orderId among the pending offer's routes, fills the views and sets the buttons, then
	 * returns the match or null. invalidateOptionsMenu is called on both return paths, so
	 * onPrepareOptionsMenu re-checks feedback against the current order.
	 */
	private TripRequest bindOrder(boolean fit) {
		TripRequest route = null;	
		
		if(TextUtils.isEmpty(orderId)){
			invalidateOptionsMenu();
			return route;
		}
		
		RouteResponse pendingOffer = RutaxiOnlineApplication.getInstance().getPendingOffer();
		
		if(pendingOffer!=null){
			ArrayList<TripRequest> routes = pendingOffer.getRoutes();
			if(routes!=null)
				for(TripRequest r:routes) 
					if(r.getOrderId().equals(orderId)){
						route = r;
						break;
					}
		}
		
		if(route!=null){
			// The shown order is kept for the call and cancel buttons, so a driver assigned later
			// is the one called.
			order = route;
			TextView textFrom = (TextView)findViewById(R.id.text_from);
			TextView textTo = (TextView)findViewById(R.id.text_to);
			TextView textPrice = (TextView)findViewById(R.id.text_price);
			TextView textState = (TextView)findViewById(R.id.text_state);					
			Button buttonCallDriver = (Button)findViewById(R.id.button_call_driver);
			Button buttonCancelOrder = (Button)findViewById(R.id.button_cancel_order);
			
			// For example, " 250 " trims to "250" and is shown as "250" plus a space plus the
			// city's getFrom value. "0" shows a string resource instead of a price.
			String price = route.getPrice().trim();
			String from = route.getFromAddress();
			String to = route.getToAddress();
			String phone = route.getPhone();
			
			textFrom.setText(from);
			textTo.setText(to);
			
			Route city = RutaxiOnlineApplication.getInstance().getSelectedCity();
			String currency = (city!=null) ? city.getFrom() : "";
			
			textPrice.setText((price.equals("0")) ? getString(R.string.orders_state_adapter_04) : price+"\u0020"+currency);
			textState.setText(route.getStatus());
			
			int state = route.getStatusCode();
			if(state==1){
				orderStatus = "preorder";
			}
			else if(state==2){
				orderStatus = "find_car";
			}
			else if(state==3){
				orderStatus = "car_ride";
			}
			else if(state==4){
				orderStatus = "car_wait";
			}			
			//Call & Cancel Order
			boolean hasPhone = !TextUtils.isEmpty(phone);
			// Cancel is offered for status codes 1 through 5; 0 or 6 are not cancellable.
			boolean canCancel = state>=1 && state<6;
			
			// If neither button applies, GONE removes both. Otherwise INVISIBLE keeps each hidden
			// button's space, so the other one does not move.
			if(!hasPhone && !canCancel){
				buttonCallDriver.setVisibility(View.GONE);
				buttonCancelOrder.setVisibility(View.GONE);
			}
			else{
				if(hasPhone){	
					buttonCallDriver.setVisibility(View.VISIBLE);					
				}
				else{
					buttonCallDriver.setVisibility(View.INVISIBLE);					
				}
				if(canCancel)
					buttonCancelOrder.setVisibility(View.VISIBLE);
				else
					buttonCancelOrder.setVisibility(View.INVISIBLE);
			}
			
			//Map
			if(mapView!=null){
				double lat_b = route.getClientLat();
				double lon_b = route.getClientLon();
				double lat_a = route.getDriverLat();
				double lon_a = route.getDriverLon();
				
				// A coordinate of exactly 0 counts as missing. The map panel is hidden only when
				// the client position is missing.
				if(lat_b!= 0 && lon_b!=0 && lat_a!= 0 && lon_a!=0 && useRouteMap){
					LatLng latLngB = new LatLng(lat_b, lon_b);
					LatLng latLngA = new LatLng(lat_a, lon_a);
				}
				else if(lat_b!= 0 && lon_b!=0 && lat_a!= 0 && lon_a!=0 && !useRouteMap){
					LatLng latLngB = new LatLng(lat_b, lon_b);
					LatLng latLngA = new LatLng(lat_a, lon_a);					
					
				}
				else if(lat_b!= 0 && lon_b!=0){
					LatLng latLngB = new LatLng(lat_b, lon_b);
				}
				else{
					findViewById(R.id.panel_map).setVisibility(View.INVISIBLE);
				}
			}									
		}
		//Refresh menu options
		invalidateOptionsMenu();		
		return route;
	}
	
	@Override
	public void onPositiveAnswer(int dialogId, Bundle bundle) {		
		if(dialogId==1){
			PhoneNumber client = RutaxiOnlineApplication.getInstance().getSession();
			Route selectedCity = RutaxiOnlineApplication.getInstance().getSelectedCity();
			
			if (selectedCity==null||client==null)
				return;
			
			String countryCode = client.getCountryCode();
			String login = client.getLogin();
			String password = client.getPassword();
			String cityId = selectedCity.getCode();
			
			if(TextUtils.isEmpty(cityId)||TextUtils.isEmpty(login)||TextUtils.isEmpty(password))
				return;
			
			// The cancel targets the order shown on screen, identified by getOrderId, using
			// the current session's identity.
			cancelRequestId = getServiceHelper().queueCancelOrder(cityId, countryCode, login, password, order.getOrderId());	
			// The progress dialog is tagged "progress_dialog" so onCreate can find it again after
			// recreation.
			progressDialog = ProgressDialogFragment.newInstance(getString(R.string.progress_dialog_text_06));
			ProgressDialogFragment.showProgress(this,progressDialog,"progress_dialog");
		}
		else if(dialogId==2){
			String phone = null;
			// The phone is dropped when it is empty or when the selected city is missing or has no
			// description, and then no call is placed.
			if(bundle!=null){
				phone = bundle.getString("driver_phone");
				if(TextUtils.isEmpty(phone))
					phone = null;
				else
					if(RutaxiOnlineApplication.getInstance().getSelectedCity()==null || 
					TextUtils.isEmpty(RutaxiOnlineApplication.getInstance().getSelectedCity().getDescription()))
						phone = null;
			}			
			boolean canPhone = true;
			// From API 23, calling needs CALL_PHONE at runtime. While it is missing it is
			// requested and this call is dropped; a refusal the system will not ask about again
			// shows an error dialog in onRequestPermissionsResult. Either way the user must tap
			// again after granting.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){		    	    
				boolean needPermission = ContextCompat.checkSelfPermission(
						OrderStateDetailActivity.this, Manifest.permission.CALL_PHONE)!=PackageManager.PERMISSION_GRANTED;
				
				if(needPermission){					    	
					android.support.v4.app.ActivityCompat.requestPermissions(
							OrderStateDetailActivity.this, 
							new String[]{Manifest.permission.CALL_PHONE}, 
							1);
					canPhone = false;
				}
			}
			if(canPhone){
				if(phone!=null){
					Intent intent = new Intent(Intent.ACTION_CALL);
					intent.setData(Uri.parse("tel:"+phone));
					startActivity(intent);							
				}
			}			
		}
	}

	@Override
	public void onNegativeAnswer(int dialogId, Bundle bundle) {
		
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// grantResults can be empty when the request is interrupted, hence the length check.
		// Request code 1 matches the CALL_PHONE request in onPositiveAnswer.
		if(requestCode==1 && grantResults.length>0 && grantResults[0]!=PackageManager.PERMISSION_GRANTED
				&& !shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE)){
			MessageDialog dialog = MessageDialog.newInstance(
					getString(R.string.message_dialog_title_01),
					getString(R.string.dialog_message_permission_error_text_02));
			dialog.show(getSupportFragmentManager(), "error_dialog_fragment");
		}
	}

}
