/*
 * Lets the user pick an address for one route point from search history, a map screen, favorites,
 * airports and stations, or a server search on typed text. The int extra route_point_number picks
 * the mode: 0 for the first point, positive for later points, -100 for a favorite. Typing restarts
 * a debounce task that a Timer polls every 10 ms; after 400 ms without input it queues a server
 * request and keeps its id in requestId, which survives recreation through the saved state. When
 * the request completes, onRequestResult or onCreate shows the results that the application
 * singleton holds. A chosen address either goes to FillAddressActivity (request code 1) or goes
 * straight back to the caller through setResult, and sub-screen results return through
 * onActivityResult.
 */
package com.torvaren.app.client.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.torvaren.app.client.base.BaseActivity;
import com.torvaren.app.client.adapter.AddressObjectAdapter;
import com.torvaren.app.client.adapter.SearchHistoryAdapter;
import com.torvaren.app.client.application.AppConfig;
import com.torvaren.app.client.application.AppEnums;
import com.torvaren.app.client.application.RutaxiOnlineApplication;
import com.torvaren.app.client.dialog.MessageDialog;
import com.torvaren.app.client.model.Address;
import com.torvaren.app.client.model.AddressType;
import com.torvaren.app.client.model.PhoneNumber;
import com.torvaren.app.client.model.Route;
import com.torvaren.jto.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SearchActivity extends BaseActivity
{
	/**
	 * Id returned by queueAddressObjects for the newest search, or 0 when no search is awaited. It
	 * is saved in onSaveInstanceState so a recreated activity can still pick up the result.
	 */
	private int requestId = 0;
	/**
	 * Feeds list_search_result; updateResultList fills it from the address objects stored in the
	 * application singleton.
	 */
	private AddressObjectAdapter searchResultAdapter;
	private EditText addressEdit = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		RutaxiOnlineApplication.getInstance().applyLocale(this);
		setContentView(R.layout.activity_search);

        ActionBar actionBar = getActionBar();
        if (actionBar != null)
        {
        	actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // -1 is used when the extra is missing and matches none of the mode branches below, so the
        // title stays text_unknown_01 and the adapter mode stays -1.
        int routePointNumber = -1;
        Intent intent = getIntent();

        if (intent != null)
        {
        	routePointNumber = intent.getIntExtra("route_point_number", -1);
        	editMode = intent.getBooleanExtra("mode_edit", false);
        }

        // Only a fresh start shows the history panel and hides the others; a recreated activity
        // skips this step.
        if (savedInstanceState == null)
        {
        	findViewById(R.id.panel_search_result).setVisibility(View.GONE);
        	findViewById(R.id.panel_hint).setVisibility(View.GONE);
        	findViewById(R.id.panel_history).setVisibility(View.VISIBLE);
        }

        // Example: route_point_number 0 gives the "from" title and mode 0, 3 gives the "to" title
        // and mode 1, and -100 gives the favorite title and mode 2.
        int actionBarTitle = R.string.text_unknown_01;
        int mode = -1;
        if (routePointNumber == 0)
        {
        	actionBarTitle = R.string.activity_actionbar_title_from;
        	mode = 0;
        }

        else if (routePointNumber > 0)
        {
        	actionBarTitle = R.string.activity_actionbar_title_to;
        	mode = 1;
        }

        else if (routePointNumber == -100)
        {
        	actionBarTitle = R.string.activity_actionbar_title_favorite;
        	mode = 2;
        }

        if (actionBar != null)
		{            
        	actionBar.setTitle(actionBarTitle);
		}

        // A final copy, because the anonymous listeners below capture it.
        final int routePointId = routePointNumber;
        final ArrayList<Address> addresses = RutaxiOnlineApplication.getInstance().getSearchHistory();
        // The click handler below reads list positions by routePointId, not by what the adapter
        // puts in each row.
        final SearchHistoryAdapter historyAdapter = new SearchHistoryAdapter(this, mode);
        historyAdapter.setItems(addresses);
        
        ListView historyListView = (ListView)findViewById(R.id.list_history);
        historyListView.setAdapter(historyAdapter);
        historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
			@SuppressLint("NewApi") @Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				// Action codes: 0 opens the map search, 1 opens favorites, 2 opens airports and
				// stations, 3 uses the tapped history address. For the first and later points,
				// positions 0 to 2 give actions 0 to 2 and positions above 3 give action 3;
				// position 3 leaves -1, so the tap does nothing. In favorite mode, position 1
				// opens stations, position 2 does nothing, and history starts at position 3.
				int action = -1;
				if (routePointId == 0)
				{
					if (position == 0)
					{
						action = 0;
					}

					else if (position == 1)
					{
						action = 1;
					}

					else if (position == 2)
					{
						action = 2;
					}

					else if (position > 3)
					{
						action = 3;
					}
				}

				else if (routePointId > 0)
				{
					if (position == 0)
					{
						action = 0;
					}

					else if (position == 1)
					{
						action = 1;
					}

					else if (position == 2)
					{
						action = 2;
					}

					else if (position > 3)
					{
						action = 3;
					}
				}

				else if (routePointId == -100)
				{
					if (position == 0)
					{
						action = 0;
					}

					else if (position == 1)
					{
						action = 2;
					}

					else if (position > 2)
					{
						action = 3;
					}
				}

				if (action == 0)
				{
					// On API 23+ the map search needs the coarse location permission. While it is
					// missing it is requested and the map is not opened on this tap; a refusal the
					// system will not ask about again shows an error dialog in
					// onRequestPermissionsResult.
					if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				    {
						int permissionCheck = ContextCompat.checkSelfPermission(SearchActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION);
						// True when the permission is not yet granted.
						boolean permissionFlag = (permissionCheck != PackageManager.PERMISSION_GRANTED);

						if (permissionFlag)
						{
							// Request code 1 matches the check in onRequestPermissionsResult.
							// Nothing reopens the map after a grant, so the user taps the row
							// again.
							ActivityCompat.requestPermissions(SearchActivity.this, new String[] {Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
				        }

						else
						{
				        	Intent intent = null;
				        	// The map screen depends on AppConfig.mapProvider; any other provider
				        	// leaves intent null and the tap does nothing. The map result comes
				        	// back with request code 3.
				        	if (AppConfig.mapProvider == AppEnums.MapProvider.GoogleMaps)
				        	{
				        		intent = new Intent(SearchActivity.this, MapSearchActivity.class);
				        	}

				        	else if (AppConfig.mapProvider == AppEnums.MapProvider.CITY_DEPENDS)
				        	{
				        		intent = new Intent(SearchActivity.this, MapOsm2GisSearchActivity.class);
				        	}

				        	if (intent != null)
				        	{
					        	intent.putExtra("route_point_id", routePointId);
								intent.putExtra("mode_edit", editMode);
					        	SearchActivity.this.startActivityForResult(intent, 3);
				        	}
				        }
				    }

					else
					{
						// Below API 23 no runtime permission is requested, and the map screen
						// opens the same way.
						Intent intent = null;
			        	
			        	if (AppConfig.mapProvider == AppEnums.MapProvider.GoogleMaps)
			        	{
			        		intent = new Intent(SearchActivity.this, MapSearchActivity.class);
			        	}

			        	else if (AppConfig.mapProvider == AppEnums.MapProvider.CITY_DEPENDS)
			        	{
			        		intent = new Intent(SearchActivity.this, MapOsm2GisSearchActivity.class);
			        	}

			        	if (intent != null)
			        	{
				        	intent.putExtra("route_point_id", routePointId);
							intent.putExtra("mode_edit", editMode);
				        	SearchActivity.this.startActivityForResult(intent, 3);
			        	}
					}
				}

				else if (action == 1)
				{
					// Favorites opens in "select" mode; its result comes back with request code 0.
					Intent intent = new Intent(SearchActivity.this, FavoritesActivity.class);
					intent.putExtra("mode", "select");
					intent.putExtra("route_point_id", routePointId);
					intent.putExtra("mode_edit", editMode);
					startActivityForResult(intent, 0);
				}

				else if (action == 2)
				{
					// The airports and stations result comes back with request code 2.
					Intent intent = new Intent(SearchActivity.this, AirportsAndStationsActivity.class);
					intent.putExtra("route_point_id", routePointId);
					intent.putExtra("mode_edit", editMode);
					startActivityForResult(intent, 2);
				}
 
				else if (action == 3)
				{
					// The first point logs _Point_1; every other routePointId, -100 included, logs
					// _Point_N.
					if (routePointId == 0)
					{
						FlurryAgent.logEvent("SelectAddress_LastHistory_Point_1");
					}
					
					else
					{
						FlurryAgent.logEvent("SelectAddress_LastHistory_Point_N");
					}
					// getItem takes the raw list position, so history entries share their indices
					// with the fixed rows above them.
					Address item = (Address)historyAdapter.getItem(position);

					// Only a new first point goes to FillAddressActivity for extra details. Every
					// other case returns the history entry at once. Both paths send getName as
					// object_id, getStreet as object_name and getDetails as object_entrance.
					if ((routePointId == 0) && (!editMode))
					{
						Intent intent = new Intent(SearchActivity.this, FillAddressActivity.class);
						intent.putExtra("type_edit", false);
						intent.putExtra("route_point_id", routePointId);
						intent.putExtra("type_object", item.getType());
						intent.putExtra("object_id", item.getName());
						intent.putExtra("object_name", item.getStreet());
						intent.putExtra("object_house", item.getHouse());
						intent.putExtra("object_entrance", item.getDetails());
						startActivityForResult(intent, 1);
					}

					else
					{
						Intent intent = new Intent();
						intent.putExtra("route_point_id", routePointId);
						intent.putExtra("type_object", item.getType());
						intent.putExtra("object_id", item.getName());
						intent.putExtra("object_name", item.getStreet());
						intent.putExtra("object_house", item.getHouse());
						intent.putExtra("object_entrance", item.getDetails());
						setResult(Activity.RESULT_OK, intent);
						finish();
					}
				}
			}
        });

        addressEdit = (EditText)findViewById(R.id.edit_abc);

        addressEdit.addTextChangedListener(new TextWatcher()
    	{
    		public void afterTextChanged(Editable s)
    		{
    		}

    		public void beforeTextChanged(CharSequence s, int start, int count, int after)
    		{
    		}

    		public void onTextChanged(CharSequence s, int start, int before, int count)
    		{
    			// The background of panel_around_edit and the edit's icons mark whether the field
    			// is empty.
    			View panel = findViewById(R.id.panel_around_edit);

    			// Panels by text length: 0 shows history, 1 or 2 shows the hint, and 3 or more
    			// shows results. Example: typing "ab" clears the results, and "abc" restarts the
    			// debounce.
    			if (s.length() > 0)
    			{
    				panel.setBackgroundColor(Color.parseColor("#f2f2f2"));
    				addressEdit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search_gray, 0, R.drawable.btn_delete, 0);

    				if (s.length() > 2)
    				{
    					findViewById(R.id.panel_search_result).setVisibility(View.VISIBLE);
    					findViewById(R.id.panel_hint).setVisibility(View.GONE);
    					findViewById(R.id.panel_history).setVisibility(View.GONE);
    					// No search starts here. Each keystroke restarts the 400 ms countdown, so
    					// the search runs 400 ms after the last change.
    					searchTask.reset();
    				}
    				
    				else
    				{
    					findViewById(R.id.panel_search_result).setVisibility(View.GONE);
    					findViewById(R.id.panel_hint).setVisibility(View.VISIBLE);
    					findViewById(R.id.panel_history).setVisibility(View.GONE);
    					// Clearing the stored objects before updateResultList empties the list, so
    					// results for a longer query are not shown once the text drops below 3
    					// characters.
    					RutaxiOnlineApplication.getInstance().setAddressObjects(null, null);
    					updateResultList();
    				}
    			}
    			
    			else
    			{
    				findViewById(R.id.panel_search_result).setVisibility(View.GONE);
        			findViewById(R.id.panel_hint).setVisibility(View.GONE);
        			findViewById(R.id.panel_history).setVisibility(View.VISIBLE);
    				panel.setBackgroundColor(Color.parseColor("#FFC000"));
    				// The right icon is removed here, which turns off the tap-to-clear zone
    				// checked in onTouch.
    				addressEdit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search, 0, 0 , 0);
    			}
    		}
    	});

        // Tapping the right-hand delete icon clears the text
        addressEdit.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
		    public boolean onTouch(View view, MotionEvent event)
			{
		        // Only finger-up is checked; returning false in every other case lets the EditText
		        // handle the touch as usual.
		        if ((event != null) && (event.getAction() == MotionEvent.ACTION_UP))
		        {
		        	float dx = event.getRawX();
		            int lastDrawableOffset = addressEdit.getRight();
		            // Index 2 is the right-hand icon. It is null while the text is empty, so a tap
		            // there clears nothing.
		            Drawable drawable = addressEdit.getCompoundDrawables()[2];

		            if (drawable != null)
		            {
		            	Rect square = drawable.getBounds();
		            	int padding = view.getPaddingRight();
		            	// The hit zone is the icon width plus the right padding, measured back
		            	// from getRight. Example: right edge 1000, icon 48 wide, padding 16, so
		            	// taps at x 936 or more clear the text.
		            	if (dx >= (lastDrawableOffset - square.width() -  padding))
		            	{
		            		// setText(null) fires onTextChanged with length 0, which brings back
		            		// the history panel and the plain icon.
		            		addressEdit.setText(null);
		            		return true;
		            	}
		            }
		        }
		        return false;
		    }
		});

        ListView searchResultListView = (ListView)findViewById(R.id.list_search_result);
        searchResultAdapter = new AddressObjectAdapter(this);
        searchResultListView.setAdapter(searchResultAdapter);
        searchResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				// A null object is ignored, so the tap does nothing.
				AddressType addressObject = searchResultAdapter.getAddressObject(position);

				if (addressObject != null)
				{
					if (routePointId == 0)
					{
						FlurryAgent.logEvent("SelectAddress_Search_Point_1");
					}
					
					else
					{
						FlurryAgent.logEvent("SelectAddress_Search_Point_N");
					}

					// Edit mode returns the object at once. Neither path sends a house extra, and
					// object_name carries getLabel.
					if (editMode)
					{
						Intent intent = new Intent();
						intent.putExtra("route_point_id", routePointId);
						intent.putExtra("type_object", addressObject.getType());
						intent.putExtra("object_id", addressObject.getName());
						intent.putExtra("object_name", addressObject.getLabel());
						setResult(Activity.RESULT_OK, intent);
						finish();
					}
					
					else
					{
						Intent intent = new Intent(SearchActivity.this, FillAddressActivity.class);
						intent.putExtra("type_edit", false);
						intent.putExtra("route_point_id", routePointId);
						intent.putExtra("type_object", addressObject.getType());
						intent.putExtra("object_id", addressObject.getName());
						intent.putExtra("object_name", addressObject.getLabel());
						startActivityForResult(intent, 1);
					}
				}
			}
        });

        // Only a fresh start clears the stored results. On recreation the singleton still holds
        // them, and updateResultList shows them again.
        if (savedInstanceState == null)
        {
        	RutaxiOnlineApplication.getInstance().setAddressObjects(null, null);
        }
        
        updateResultList();

        if (savedInstanceState != null)
        {
        	// Restores the id of a search that was in flight before recreation.
        	requestId = savedInstanceState.getInt("GET_ADDRESS_OBJECTS_REQUEST_ID", 0);
        }

        // If the saved request already finished while the activity was gone, its completion
        // callback was missed, so the stored results are applied here. A still-pending request is
        // handled later by onRequestResult.
        if (requestId != 0)
        {
            if (!getServiceHelper().isPending(requestId))
            {
        		requestId = 0;
    			showSearchResult();
            }
        }

        // Runs searchTask right away and then every 10 ms on the Timer thread. Each run does
        // nothing until reset sets pending.
        timer.schedule(searchTask, 0, 10);

        if (savedInstanceState == null)
        {
        	// Logged only on a real open, not when the activity is recreated.
        	FlurryAgent.logEvent("Open_SearchActivity");
        }
	}

	/**
	 * True when the caller is editing an existing point; selections then return directly instead
	 * of going through FillAddressActivity. onActivityResult overwrites it from the favorites,
	 * stations and map results, and sets it to false when the extra is missing.
	 */
	private boolean editMode = false;

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Stops the Timer thread, so no debounced search fires after the activity is gone. A
		// cancelled Timer cannot be scheduled again.
		timer.cancel();
	}

	@Override
	protected final void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// The key must match the one read back in onCreate.
		outState.putInt("GET_ADDRESS_OBJECTS_REQUEST_ID", requestId);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		if (id == android.R.id.home)
		{
			// Finishes without setResult, so the caller gets the default RESULT_CANCELED.
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Code 1 is the FillAddressActivity result. Every field is forwarded unchanged,
		// favorite_comment included, and this screen closes. It is the last step of every path
		// that goes through FillAddressActivity.
		if (requestCode == 1)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				int routePointId = data.getIntExtra("route_point_id", 0);
				int objectType = data.getIntExtra("type_object", 0);
				String objectId = data.getStringExtra("object_id");
				String objectName = data.getStringExtra("object_name");
				String objectHouse = data.getStringExtra("object_house");
				String objectEntrance = data.getStringExtra("object_entrance");
				String objectComment = data.getStringExtra("favorite_comment");

				Intent intent = new Intent();
				intent.putExtra("route_point_id", routePointId);
				intent.putExtra("type_object", objectType);
				intent.putExtra("object_id", objectId);
				intent.putExtra("object_name", objectName);
				intent.putExtra("object_house", objectHouse);
				intent.putExtra("object_entrance", objectEntrance);
				intent.putExtra("favorite_comment", objectComment);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		}
		
		else if (requestCode == 0)
		{
			// Code 0 is the favorites result. The object type is fixed at 1001 instead of being
			// read from data.
			if (resultCode == Activity.RESULT_OK)
			{
				int routePointId = data.getIntExtra("route_point_id", 0);
				String objectId = data.getStringExtra("object_id");
				String objectName = data.getStringExtra("object_name");
				String objectComment = data.getStringExtra("favorite_comment");
				editMode = data.getBooleanExtra("mode_edit", false);

				// Only a new first point goes on to FillAddressActivity; later points return
				// directly even when not editing.
				if ((!editMode) && (routePointId == 0))
				{
					Intent intent = new Intent(SearchActivity.this, FillAddressActivity.class);
					intent.putExtra("type_edit", false);
					intent.putExtra("route_point_id", routePointId);
					intent.putExtra("type_object", 1001);
					intent.putExtra("object_id", objectId);
					intent.putExtra("object_name", objectName);
					intent.putExtra("favorite_comment", objectComment);
					startActivityForResult(intent, 1);
				}

				else
				{
					Intent intent = new Intent();
					intent.putExtra("route_point_id", routePointId);
					intent.putExtra("type_object", 1001);
					intent.putExtra("object_id", objectId);
					intent.putExtra("object_name", objectName);
					intent.putExtra("favorite_comment", objectComment);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			}
		}
		
		else if (requestCode == 2)
		{
			// Code 2 is the airports and stations result, with the object type fixed at 3. Routing
			// is the same as for favorites.
			if (resultCode == Activity.RESULT_OK)
			{
				int routePointId = data.getIntExtra("route_point_id", 0);
				String objectId = data.getStringExtra("object_id");
				String objectName = data.getStringExtra("object_name");
				editMode = data.getBooleanExtra("mode_edit", false);

				if ((!editMode) && (routePointId == 0))
				{
					Intent intent = new Intent(SearchActivity.this, FillAddressActivity.class);
					intent.putExtra("type_edit", false);
					intent.putExtra("route_point_id", routePointId);
					intent.putExtra("type_object", 3);
					intent.putExtra("object_id", objectId);
					intent.putExtra("object_name", objectName);
					startActivityForResult(intent, 1);
				}

				else
				{
					Intent intent = new Intent();
					intent.putExtra("route_point_id", routePointId);
					intent.putExtra("type_object", 3);
					intent.putExtra("object_id", objectId);
					intent.putExtra("object_name", objectName);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			}
		}

		else if (requestCode == 3)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				int routePointId = data.getIntExtra("route_point_id", 0);
				String objectId = data.getStringExtra("object_id");
				String objectName = data.getStringExtra("object_name");
				String objectHouse = data.getStringExtra("object_house");
				// The map screen sends its type under object_type, and it is passed on as
				// type_object.
				int objectType = data.getIntExtra("object_type", 0);
				editMode = data.getBooleanExtra("mode_edit", false);

				// Unlike favorites and stations, any map result outside edit mode goes to
				// FillAddressActivity, whatever the route point.
				if (!editMode)
				{
					Intent intent = new Intent(SearchActivity.this, FillAddressActivity.class);
					intent.putExtra("type_edit", false);
					intent.putExtra("route_point_id", routePointId);
					intent.putExtra("type_object", objectType);
					intent.putExtra("object_id", objectId);
					intent.putExtra("object_name", objectName);
					intent.putExtra("object_house", objectHouse);
					startActivityForResult(intent, 1);
				}

				else
				{
					Intent intent = new Intent();
					intent.putExtra("route_point_id", routePointId);
					intent.putExtra("type_object", objectType);
					intent.putExtra("object_id", objectId);
					intent.putExtra("object_name", objectName);
					intent.putExtra("object_house", objectHouse);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		// The length check covers an empty grantResults array. A refusal that can still be asked
		// again shows nothing.
		if (requestCode == 1 && grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED
				&& !shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION))
		{
			MessageDialog errorDialog = MessageDialog.newInstance(getString(R.string.message_dialog_title_01),
																  getString(R.string.dialog_message_permission_error_text_03));
			errorDialog.show(getSupportFragmentManager(), "error_dialog_fragment");
		}
	}

	@Override
	public void onRequestResult(int id, Intent data, int status, Bundle resultData)
	{
		// Matching ids drops results of superseded searches. Example: "abc" is queued, then "abcd"
		// replaces requestId, so the first completion is ignored.
		if (id == requestId)
		{
			requestId = 0;
			showSearchResult();
		}
	}

	// Debounces typing: starts the search once no input arrived for the initial delay
	private class SearchDelayTask extends TimerTask
    {
        /**
         * 400 ms of quiet counted down in 10 ms steps. The step must equal the Timer period set in
         * onCreate, giving 40 ticks.
         */
        private final int initialDelay = 400;
        private final int step = 10;

        private int remainingDelay = initialDelay;
        private boolean pending = false;

        /**
         * Synchronized because reset runs on the UI thread and run runs on the Timer thread, and
         * both touch the same fields.
         */
        public synchronized void reset()
        {
            pending = true;
            remainingDelay = initialDelay;
        }

        @Override
        public synchronized void run()
        {
            if (pending)
            {
                // The countdown runs only while pending. pending is cleared before the search is
                // posted, so each reset leads to at most one search.
                if ((remainingDelay -= step) <= 0)
                {
                    pending = false;

                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // The text is read on the UI thread when the search runs, so the
                            // latest input is used. The only call site passes false for the
                            // stations flag and 1 for the house flag.
                            runSearch(addressEdit.getText().toString(), false, 1);
                        }
                    });
                }
            }
        }
    }
	
	private final Timer timer = new Timer();
    private final SearchDelayTask searchTask = new SearchDelayTask();

	/**
	 * Returns without a request when the route, phone number, login, password or route code are
	 * missing, or when the query is shorter than 3 characters. An empty query falls back to the
	 * EditText text. houseSearchFlag is not used.
	 */
	private void runSearch(String query, boolean stationsSearchFlag, int houseSearchFlag)
	{
		if (TextUtils.isEmpty(query))
		{
			query = addressEdit.getText().toString();
		}

		PhoneNumber phoneNumber = RutaxiOnlineApplication.getInstance().getSession();
		Route route = RutaxiOnlineApplication.getInstance().getRoute();
		if (route == null)
		{
			return;
		}

		if (phoneNumber == null)
		{
			return;
		}
		
		String countryCode = phoneNumber.getCountryCode();
		String login = phoneNumber.getLogin();
		String password = phoneNumber.getPassword();
		String routeCode = route.getCode();

		if ((TextUtils.isEmpty(login)) || (TextUtils.isEmpty(password)))
		{
			return;
		}

		if (TextUtils.isEmpty(routeCode))
		{
			return;
		}

		// The text can drop below 3 characters during the 400 ms wait, so the length is checked
		// again here.
		if ((!TextUtils.isEmpty(query)) && (query.length() >= 3))
		{
			String encodedQuery = null;
			
			try
			{
				// The query is URL-encoded as UTF-8. If encoding fails, encodedQuery stays null and no
				// request is sent.
				encodedQuery = URLEncoder.encode(query, "utf-8");
			}
				
			catch(Exception e)
			{
			}

			if (!TextUtils.isEmpty(encodedQuery))
			{
				// The server gets "1" or an empty string. The only caller passes false, so the
				// empty string is sent.
				String stationsSearchFlagStr = stationsSearchFlag ? "1" : "";
				// Replacing requestId means onRequestResult acts only on this newest request.
				this.requestId = getServiceHelper().queueAddressObjects(routeCode, countryCode, login, password, encodedQuery, stationsSearchFlagStr);
			}
		}
	}

	/**
	 * Shows the results panel when the stored result is marked is_ok, otherwise the server's error
	 * text. It refreshes the list whenever a result bundle exists.
	 */
	private void showSearchResult()
	{
		// The result bundle is kept in the application singleton and is stored there outside this
		// activity.
		Bundle addressObjectsResult = RutaxiOnlineApplication.getInstance().getAddressObjectsResult();

		if (addressObjectsResult != null)
		{
			boolean addressObjectsIsOk = addressObjectsResult.getBoolean("is_ok", false);
			if (addressObjectsIsOk)
			{
				findViewById(R.id.panel_search_result).setVisibility(View.VISIBLE);
				findViewById(R.id.panel_hint).setVisibility(View.GONE);
				findViewById(R.id.panel_history).setVisibility(View.GONE);
			}

			else
			{
				MessageDialog errorDialog = MessageDialog.newInstance(getString(R.string.message_dialog_title_01),
																	  addressObjectsResult.getString("error"));
				// The error dialog appears each time a failed result is shown, including when
				// onCreate finds a finished request after recreation.
				errorDialog.show(getSupportFragmentManager(), "error_dialog_fragment");
			}

			// Runs in both cases; with is_ok false, updateResultList passes null to the adapter.
			updateResultList();
		}
	}

	private void updateResultList()
	{
		// Stays null unless a result bundle exists and is marked is_ok; the adapter then gets
		// null.
		ArrayList<AddressType> addressObjects = null;
		Bundle addressObjectsResult = RutaxiOnlineApplication.getInstance().getAddressObjectsResult();
		boolean addressObjectsIsOk = false;
		if (addressObjectsResult != null)
		{
			addressObjectsIsOk = addressObjectsResult.getBoolean("is_ok", false);
		}

		if (addressObjectsIsOk)
		{
			addressObjects = RutaxiOnlineApplication.getInstance().getAddressObjects();
		}

		searchResultAdapter.setItems(addressObjects);
		searchResultAdapter.notifyDataSetChanged();
	}
}
