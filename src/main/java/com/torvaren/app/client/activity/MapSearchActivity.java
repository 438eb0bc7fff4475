/*
 * Lets the user pick a point on a Google map, reverse-geocodes it through the service helper,
 * shows the returned address in a marker, and hands the chosen address back to the caller with
 * setResult. A map tap or the first location fix goes to requestAddressAt, which stores the spot
 * and the queued request id. When that id comes back through onRequestResult, or is found finished
 * during onCreate after recreation, applyGeocodeResult reads the application's address bundle and
 * shows the marker. Tapping the marker's info window returns the result. The map arrives
 * asynchronously, so a result that lands first is held by geocodeResultWaiting until the map-ready
 * callback.
 */
package com.torvaren.app.client.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.torvaren.app.client.application.RutaxiOnlineApplication;
import com.torvaren.app.client.model.AddressType;
import com.torvaren.app.client.model.Route;
import com.torvaren.app.client.dialog.ConfirmDialog;
import com.torvaren.app.client.listener.OnDialogAnswer;
import com.torvaren.app.client.base.BaseActivity;
import com.torvaren.jto.R;

import java.util.ArrayList;

public class MapSearchActivity extends BaseActivity implements OnDialogAnswer{
	
	private GoogleMap map;
	/**
	 * Id of the geocode in flight, or 0 for none. onRequestResult acts only on a matching id, so a
	 * result for a request that a newer tap has replaced is ignored.
	 */
	private int geocodeRequestId = 0;
	private int addressRequestId = 0;
	private String objectName;
	private String objectId;
	private String objectHouse;
	private int routePointId = -1;//0-from,1-to,2,3,4...-to 
	/**
	 * Set only when applyGeocodeResult gets a non-empty street. requestAddressAt clears it, so the
	 * info window cannot return the previous spot while a new lookup runs.
	 */
	private boolean hasResult = false;
	private boolean editMode = false;
	private LatLng selectedLatLng = null;
	/**
	 * Set when a geocode result arrives before the map; the map-ready callback in onCreate applies
	 * it then.
	 */
	private boolean geocodeResultWaiting = false;
	/**
	 * The first showMarker clears this, so only the first marker zooms to 15 and later markers
	 * keep the user's zoom.
	 */
	private boolean firstCameraMove = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RutaxiOnlineApplication.getInstance().applyLocale(this);
		setContentView(R.layout.activity_map_search);
		// Show the Up button in the action bar.
		ActionBar actionBar = getActionBar();
		if(actionBar!=null)
			actionBar.setDisplayHomeAsUpEnabled(true);		
		MapsInitializer.initialize(this);
		// The map fragment goes into the layout's map container; it is looked up by that id below.
		if(savedInstanceState==null){
			// Added only on first creation, because after recreation the fragment manager restores
			// the existing fragment. The pending transaction is run at once so that
			// findFragmentById below can find it.
			getSupportFragmentManager().beginTransaction().replace(R.id.map, new SupportMapFragment(), null).commit();
			getFragmentManager().executePendingTransactions();
		}
		
		ensureMap();
		
		//Intent data
		Intent intent = getIntent();
		if(intent!=null){
			// A missing extra gives -1, which falls through to the unknown title below.
			routePointId = intent.getIntExtra("route_point_id", -1);
			editMode =intent.getBooleanExtra("mode_edit", false); 
		}
		
		int titleResourceId;
		// For example, route_point_id 3 selects the "to" title and -100 selects the favorite
		// title.
		if(routePointId==0)
			titleResourceId = R.string.activity_actionbar_title_from;
		else if(routePointId>0)
			titleResourceId = R.string.activity_actionbar_title_to;
		else if(routePointId==-100)
			titleResourceId = R.string.activity_actionbar_title_favorite;
		else 
				titleResourceId = R.string.text_unknown_01;
		
		
		if(actionBar!=null)
			actionBar.setTitle(titleResourceId);
		
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);		
		if (mapFragment!=null){
			mapFragment.getMapAsync(new OnMapReadyCallback() {				
						@Override
						public void onMapReady(GoogleMap googleMap) {
							map = googleMap;
							if (map==null)
								return;
							
							map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
							map.setMyLocationEnabled(true);
							
							map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {								
								@Override
								public void onInfoWindowClick(Marker marker) {										
										// object_type is fixed at 1 on this path, while
										// returnSelectedObject passes the type taken from the
										// address object.
										if(hasResult){
											Intent data = new Intent();
											data.putExtra("route_point_id", routePointId);
											data.putExtra("object_id", objectId);
											data.putExtra("object_type", 1);
											data.putExtra("object_name", objectName);
											data.putExtra("object_house", objectHouse);
											data.putExtra("mode_edit", editMode);
											setResult(Activity.RESULT_OK, data);
											finish();											
										}
								}
							});
							
							
							map.setOnMapClickListener(mapClickListener);
							
							map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
								// Only the first location fix starts a lookup, so later fixes do
								// not keep replacing the spot.
								boolean handled = false;
								@Override
								public void onMyLocationChange(Location location) {
									if(this.handled)
										return;
									this.handled = true;
									requestAddressAt(new LatLng(location.getLatitude(), location.getLongitude()));																						
								}
							});	
							
							// A geocode result that came in before the map existed is applied now.
							if(geocodeResultWaiting){
								geocodeResultWaiting = false;
								applyGeocodeResult();
							}
						}						
					});	
		}
		
		//Receivers
		if(savedInstanceState!=null){
			// Request ids and the tapped spot survive recreation. A request that finished while the
			// activity was gone is applied here (once the map is ready) instead of waiting for a
			// callback that already fired.
			geocodeRequestId = savedInstanceState.getInt("GEOCODE_1_REQUEST_ID", 0);
			addressRequestId = savedInstanceState.getInt("GET_ADDRESS_OBJECTS_REQUEST_ID", 0);
			if(savedInstanceState.containsKey("SELECTED_LAT"))
				selectedLatLng = new LatLng(savedInstanceState.getDouble("SELECTED_LAT"), savedInstanceState.getDouble("SELECTED_LNG"));
		}
		if(geocodeRequestId!=0 && !getServiceHelper().isPending(geocodeRequestId)){
			geocodeRequestId = 0;
			applyGeocodeResult();
		}
		
		if(addressRequestId!=0 && !getServiceHelper().isPending(addressRequestId)){
			addressRequestId = 0;
			returnSelectedObject();
		}
		
		/**
		 * Network location
		 */		
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		
		// getting network provider status
		boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		// Without the network provider there is no location fix to start from. Dialog id 1 links
		// to onPositiveAnswer, which opens the location settings and closes this screen.
		if (!(isNetworkEnabled)) {		
			ConfirmDialog confirmDialog = ConfirmDialog.newInstance(
						1, 
						getString(R.string.yes_no_dialog_title_02), 
						getString(R.string.yes_no_dialog_text_03), 
						null);			
				confirmDialog.show(getSupportFragmentManager(),"yes_no_remove_favorite");				
		}				
	}
				
	@Override
	protected void onResume() {
		super.onResume();
		ensureMap();		
	}
	
	@Override
	public void onPause() {
		super.onPause();		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}
	
	/**
	 * Called by ensureMap only when the map is already set after getMapAsync returns.
	 */
	private void onMapReady(){
		
	}
	
	@Override
	protected final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);	
		outState.putInt("GEOCODE_1_REQUEST_ID", geocodeRequestId);
		outState.putInt("GET_ADDRESS_OBJECTS_REQUEST_ID", addressRequestId);		
		if(selectedLatLng!=null){
			outState.putDouble("SELECTED_LAT", selectedLatLng.latitude);
			outState.putDouble("SELECTED_LNG", selectedLatLng.longitude);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		// Handle item selection
		switch (item.getItemId ()) {
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected (item);	
	}

	@Override
	public void onRequestResult(int requestId, Intent requestIntent, int resultCode, Bundle bundle) {
		if(requestId==geocodeRequestId){
			geocodeRequestId = 0;
			applyGeocodeResult();			
		}
		else if(requestId==addressRequestId){
			addressRequestId = 0;
			returnSelectedObject();			
		}
	}

	@Override
	public void onPositiveAnswer(int dialogId, Bundle bundle) {
		if(dialogId==1){
			startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			finish();
		}		
	}

	@Override
	public void onNegativeAnswer(int dialogId, Bundle bundle) {
		
	}
	
	
	
	
	/**
	 * Clicks are switched off after each tap until applyGeocodeResult registers this listener
	 * again, so at most one tap-driven geocode is queued at a time.
	 */
	private final GoogleMap.OnMapClickListener mapClickListener = new GoogleMap.OnMapClickListener() {		
		@Override
		public void onMapClick(LatLng latLng) {		
			requestAddressAt(latLng);
			map.setOnMapClickListener(null);
	}
	};
	
	/**
	 * Reads the last geocode from the application's address search bundle. A result is only selectable when
	 * a street came back. The marker is still shown with the returned text, so a failed lookup
	 * leaves hasResult false and tapping the info window does nothing.
	 */
	private void applyGeocodeResult(){
		if(map==null){
			geocodeResultWaiting = true;
			return;
		}
		// Turns map taps back on after mapClickListener switched them off.
		map.setOnMapClickListener(mapClickListener);		
		Bundle bundle = RutaxiOnlineApplication.getInstance().getAddressSearchBundle();
		if (bundle!=null){
			String name = bundle.getString("result_text");
			String address = bundle.getString("result_street");
			String house = bundle.getString("result_house");
			String code = bundle.getString("result_street_id");
			
			if(!TextUtils.isEmpty(address)){
				hasResult = true;
				objectName = address;
				objectId = code;
				objectHouse = house;
			}
			
			// The marker goes at selectedLatLng, which requestAddressAt set or saved state
			// restored, and shows the returned text whether or not a street was found.
			showMarker(selectedLatLng, name);			
		}	
		
	}
	
	/**
	 * Returns the first address object if the application's result bundle has is_ok and the list
	 * is non-empty. In every other case the screen stays open and nothing is shown.
	 */
	private void returnSelectedObject(){
		Bundle bundle = RutaxiOnlineApplication.getInstance().getAddressObjectsResult();
		if(bundle!=null){
			boolean isOk = bundle.getBoolean("is_ok", false);
			if(isOk){
				ArrayList<AddressType> addresses = RutaxiOnlineApplication.getInstance().getAddressObjects();
				if(addresses!=null && !addresses.isEmpty()){
					AddressType addressType = addresses.get(0);
					Intent data = new Intent();
					data.putExtra("route_point_id", routePointId);
					data.putExtra("object_id", addressType.getName());
					data.putExtra("object_type", addressType.getType());
					data.putExtra("object_name", addressType.getLabel());
					// The house comes from the last geocode, not from the address object.
					data.putExtra("object_house", objectHouse);
					data.putExtra("mode_edit", editMode);
					setResult(Activity.RESULT_OK, data);
					finish();
				}
				
			}
		}
	}

	/**
	 * Asks the fragment for the map when none is held yet. The callback only stores the map, and
	 * the listeners are set by the callback registered in onCreate.
	 */
	private void ensureMap() {
		if(map==null){			
			SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);		
			if (mapFragment!=null){
				
				mapFragment.getMapAsync(new OnMapReadyCallback() {						
					@Override
					public void onMapReady(GoogleMap googleMap) {
						map = googleMap;
						
					}						
				});	
				
				if(map!=null){
					onMapReady();
				}
			}							
		}		
		
	}

	/**
	 * Records the spot and clears hasResult before queuing. The new request id replaces any
	 * earlier one, so an older reply no longer matches in onRequestResult.
	 */
	private void requestAddressAt(LatLng latLng) {
		selectedLatLng = latLng;
		hasResult = false;
		Route city = RutaxiOnlineApplication.getInstance().getSelectedCity();
		geocodeRequestId = getServiceHelper().queueGeocode(city.getCode(), latLng);					
	}

	/**
	 * map.clear removes the previous marker, so at most one marker is shown. The first call zooms
	 * to 15; later calls keep the current zoom, for example 12.5 stays 12.5.
	 */
	private void showMarker(LatLng latLng, String address) {	//Update locality marker
		map.clear();
		
		float curZoom = map.getCameraPosition().zoom;
		CameraUpdate cameraUpdate; 
		if(this.firstCameraMove){
			this.firstCameraMove = !this.firstCameraMove;
			cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 15F);
		}
		else{
			cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, curZoom);
		}
		map.moveCamera(cameraUpdate);
		map.addMarker(
				new MarkerOptions().position(latLng)
				.title(getString(R.string.activity_map_search_text_01))
				.snippet(address))
				.showInfoWindow();				
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		switch (requestCode) {
		// For request code 1001, a cancelled result shows a toast and closes the screen. Any other
		// result for that code is consumed here without reaching super.
		case 1001:			
			if (resultCode == Activity.RESULT_CANCELED) {
				Toast.makeText(this, "Google Play Services must be installed.",Toast.LENGTH_SHORT).show();
				finish();
			}
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);		
	}	
}
