/*
 * Lets the user pick an airport or station for a route point and returns the choice to the caller
 * as an activity result. The list first shows whatever the application already holds. A server
 * request is then queued through the shared service helper. When that request finishes, whether
 * reported through onRequestResult or found already finished on recreation, the list is reread
 * from the application and any progress dialog is dismissed. requestId links the queued request to
 * its result and survives recreation through the saved state.
 */
package com.torvaren.app.client.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.torvaren.app.client.adapter.AirportsStationsAdapter;
import com.torvaren.app.client.application.RutaxiOnlineApplication;
import com.torvaren.app.client.model.AddressType;
import com.torvaren.app.client.model.PhoneNumber;
import com.torvaren.app.client.model.Route;
import com.torvaren.app.client.dialog.ProgressDialogFragment;
import com.torvaren.app.client.base.BaseActivity;
import com.torvaren.jto.R;

import java.util.ArrayList;

public class AirportsAndStationsActivity extends BaseActivity
{
    /**
     * Zero means no request is outstanding; any other value is the id from
     * queueAirportsAndStations and is matched against incoming results.
     */
    private int requestId = 0; // id of requested operation
    private ProgressDialogFragment progressDialog;
    /**
     * Read from the launching intent and echoed back in the result; -1 is the default when the
     * extra is absent.
     */
    private int routePointId = -1; // int-code (ID) of route-point (from | to | favorite)
    /**
     * Passed unchanged from the incoming intent to the result extras.
     */
    private boolean editMode = false;
    private AirportsStationsAdapter adapter; // Custom adapter for the airports & stations
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        RutaxiOnlineApplication.getInstance().applyLocale(this);
        
        setContentView(R.layout.activity_airports_and_stations);

        final ActionBar actionBar = getActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        Intent intent = getIntent();
        if (intent != null)
        {
            routePointId = intent.getIntExtra("route_point_id", -1);
            editMode = intent.getBooleanExtra("mode_edit", false);
        }
        
        // Set Title = "from", "to" depending on the route point
   		// Установить заголовок = "откуда", "куда" в зависимости от точки маршрута
        int stringId;
        // Example: route_point_id 0 gives the 'from' title, 2 gives 'to' and -100 gives
        // 'favorite'; the default -1, like any other negative, falls to the unknown text.
        if(routePointId == 0)
        {
    	   stringId = R.string.activity_actionbar_title_from;
        }
        else if(routePointId > 0)
        {
    	   stringId = R.string.activity_actionbar_title_to;
        }
        else if(routePointId == -100)
        {
           stringId = R.string.activity_actionbar_title_favorite;
        }
        else
        {
           stringId = R.string.text_unknown_01;
        }
        if (actionBar != null)
        {
           actionBar.setTitle(stringId);
        }
        
        // Picks up a progress dialog fragment restored after recreation, so refreshStations can
        // still dismiss it.
        progressDialog = (ProgressDialogFragment) getSupportFragmentManager().findFragmentByTag("progress_dialog");
        
        adapter = new AirportsStationsAdapter(this);
        ListView listView = (ListView) findViewById(R.id.listView_stations);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
            {
                // A null item is ignored: the activity stays open and no result is set.
                AddressType selectedObject = (AddressType) adapter.getItem(position);
                if(selectedObject != null)
                {
                    Intent intent = new Intent();
                    if(selectedObject != null)
                    {
                    	// Если это точка начала заказа (откуда?)
                    	if(routePointId == 0)
                    	{
	                        // Analytics split only route point 0 from every other id, so favorites
	                        // (-100) also log the Point_N event.
	                        FlurryAgent.logEvent("SelectAddress_AirportsAndStations_Point_1");
                    	}
                    	else
                    	{
	                        FlurryAgent.logEvent("SelectAddress_AirportsAndStations_Point_N");
                    	}
                        // type_object is always 3 from this screen; the caller gets the item's
                        // name as object_id and its label as object_name, along with the route
                        // point and edit mode it passed in.
                        intent.putExtra("type_object", 3);
                        intent.putExtra("route_point_id", routePointId);
                        intent.putExtra("mode_edit", editMode);
                        intent.putExtra("object_id", selectedObject.getName());
                        intent.putExtra("object_name", selectedObject.getLabel());
                        setResult(Activity.RESULT_OK, intent);
                    }
                    else
                    {
                        setResult(Activity.RESULT_CANCELED, intent);
                    }
                    finish();
                }
            }
        });
		
		ArrayList<AddressType> itemsList = null;
		// The application's current list is shown at once; it may be null or empty before any
		// request has completed.
		itemsList = RutaxiOnlineApplication.getInstance().getAirportsStations();
		adapter.setItems(itemsList);

        // A request is queued only on first creation. A non-empty cached list is refreshed
        // quietly, while an empty or null one also shows a progress dialog.
        if(savedInstanceState == null)
        {
            if(itemsList == null || itemsList.isEmpty())
            {
		   		// Запросить аэропорты и станции
                requestStations(true);
            }
            else
            {
		   		// Запросить аэропорты и станции
                requestStations(false);
            }
        }

        if(savedInstanceState != null)
        {
            // Restores the id of a request queued before recreation.
            requestId = savedInstanceState.getInt("GET_AIRPORTS_AND_STATIONS_REQUEST_ID", 0);
        }

        // If that request is no longer pending, its result came in while no activity was
        // listening, so the list is refreshed here instead of waiting for onRequestResult.
        if(requestId != 0 && !getServiceHelper().isPending(requestId))
        {
            requestId = 0;
            refreshStations();
        }
        
        if(savedInstanceState == null)
        {
            // Logged once per opening, not again on recreation.
            FlurryAgent.logEvent("Open_AirportsAndStationsActivity");
        }
   }

    @Override
    protected final void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saved so the request can be matched or recovered after the activity is recreated.
        outState.putInt("GET_AIRPORTS_AND_STATIONS_REQUEST_ID", requestId);
   }
    
    // срабатывает при нажатии ActionBar кнопок
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Respond to the action bar's Up/Home button
        switch (item.getItemId())
        {
	        // The Up button enabled in onCreate just closes the screen without setting a result.
	        case android.R.id.home:
	        {
	            finish();
	            return true;
	        }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestResult(int id, Intent requestData, int resultCode, Bundle responseData)
    {
        // Results for other ids are ignored; clearing requestId marks that nothing is outstanding
        // any more.
        if(id == requestId)
        {
            requestId = 0;
            refreshStations(); // Обновить станции
        }
    }
    
    // Обновить станции
    private void refreshStations()
    {
        // The new list is read back from the application rather than from responseData.
        ArrayList<AddressType> stations = RutaxiOnlineApplication.getInstance().getAirportsStations();
    	
        adapter.setItems(stations);
        adapter.notifyDataSetChanged();

        // Also dismisses a dialog shown by requestStations or restored in onCreate.
        ProgressDialogFragment.dismissProgress(progressDialog);
    }
    
    // Запросить аэропорты и станции
    private void requestStations(boolean needProgress)
    {
        PhoneNumber session = RutaxiOnlineApplication.getInstance().getSession();
        Route selectedCity = RutaxiOnlineApplication.getInstance().getSelectedCity();
        
        // Each guard returns without queuing and leaves requestId and the displayed list as they
        // were, and no progress dialog appears.
        if(selectedCity == null)
        {
            return;
        }

        if(session == null)
        {
            return;
        }

        // countryCode is passed on without an emptiness check, unlike login, password and city
        // code.
        String countryCode = session.getCountryCode(); // Страна (Код)
        String accountLogin = session.getLogin(); // Логин
        String accountPassword = session.getPassword(); // Пароль
        String cityId = selectedCity.getCode(); // ID города

        if(TextUtils.isEmpty(accountLogin) || TextUtils.isEmpty(accountPassword))
        {
            return;
        }
        
        if(TextUtils.isEmpty(cityId))
        {
            return;
        }

        // Запросить аэропорты и станции
        requestId = getServiceHelper().queueAirportsAndStations(cityId, countryCode, accountLogin, accountPassword);

    	// The dialog is shown after queuing, under the same tag that onCreate looks up on
    	// recreation.
    	if(needProgress)
    	{
            // Пока идет запрос, показать окно
            progressDialog = ProgressDialogFragment.newInstance(getString(R.string.progress_dialog_text_01));
            ProgressDialogFragment.showProgress(this, progressDialog, "progress_dialog");
    	}
    }
}
