/*
 * Startup screen that decides where the app goes first. On first creation it may read a route deep
 * link. On Android M and later it shows the permissions explanation once and requests permissions,
 * then checks the stored session. A complete session queues a start-data request with a spinner,
 * and handleStartData moves on to city detection or sign-in, or offers a retry dialog on failure.
 * Activity request codes tie the flow together: 0 for sign-in, 2 for city detection, 4 for the
 * explanation screen. A returning code 1, 2 or 3 closes this screen.
 */
package com.torvaren.app.client.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import com.torvaren.app.client.application.AppBrandHolder;
import com.torvaren.app.client.application.AppConfig;
import com.torvaren.app.client.application.LocalStore;
import com.torvaren.app.client.application.RutaxiOnlineApplication;
import com.torvaren.app.client.model.DeepLinkParams;
import com.torvaren.app.client.model.PhoneNumber;
import com.torvaren.app.client.model.Route;
import com.torvaren.app.client.dialog.RetryDialog;
import com.torvaren.app.client.dialog.ConfirmDialog;
import com.torvaren.app.client.listener.OnDialogAnswer;
import com.torvaren.app.client.base.BaseActivity;
import com.torvaren.jto.R;

import java.util.Set;

public class SplashActivity extends BaseActivity implements OnDialogAnswer {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RutaxiOnlineApplication.getInstance().applyLocale(this);

        setContentView(R.layout.activity_splash);

        // After recreation, restores the spinner flag, the deep link and the pending start-data
        // request. A result that arrived while no instance was listening is handled here.
        if(savedInstanceState != null){
        	showProgressBar = savedInstanceState.getBoolean("show_progress_bar");
        	isDeepLinks = savedInstanceState.getBoolean("is_deep_links");
        	deepLinksParams = savedInstanceState.getParcelable("deep_links_parameters");
        	externalCity = savedInstanceState.getString("external_city");

        	startDataRequestId = savedInstanceState.getInt(START_GET_DATA_REQUEST_ID, 0);
        	if(startDataRequestId != 0){
        		if(!getServiceHelper().isPending(startDataRequestId)){
        			startDataRequestId = 0;
        			handleStartData();
        		}
        	}
        }

        // Views are rebuilt on recreation, so the spinner is shown again if a request was in
        // flight.
        if(showProgressBar){
        	findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        }

        if (savedInstanceState == null) {
        	// Deep links are read only for the Rutaxi brand and only on first creation; a
        	// recreated instance restores them from saved state instead.
        	if (AppConfig.brand == AppBrandHolder.Brand.Rutaxi) {
        		Uri deepLinks = getIntent().getData();
        		// The link must be hierarchical and use the rto scheme; any other link leaves
        		// isDeepLinks false.
        		if ((deepLinks != null) && deepLinks.isHierarchical() && deepLinks.getScheme().equals("rto")) {
        			Set<String> keys = deepLinks.getQueryParameterNames();
					// Any earlier order state is cleared as soon as a matching link arrives, even
					// if it carries no known parameters.
					RutaxiOnlineApplication.getInstance().getRouteState().reset();
        			// This local shadows the field and is copied into it once parsing ends.
        			String externalCity = null;
					String source = null;
					String h1 = null;
					String e1 = null;
        			String h2 = null;
					String comment = null;
					String title1 = null;
					String title2 = null;
					String from = null;
        			String to = null;
        			// Route parameters passed in the deep link query
        			for (String key : keys) {
        				// Each name appears once in the key set, getQueryParameter returns the
        				// first value for it, and unknown names are ignored. Example:
        				// ?city=X&ob1=Y sets externalCity to X and from to Y and leaves the rest
        				// null.
        				switch (key) {
							case "src":
								source = deepLinks.getQueryParameter(key);
								break;
							case "h1":
								h1 = deepLinks.getQueryParameter(key);
								break;
							case "e1":
								e1 = deepLinks.getQueryParameter(key);
								break;
							case "h2":
								h2 = deepLinks.getQueryParameter(key);
								break;
							case "com":
								comment = deepLinks.getQueryParameter(key);
								break;
							case "city":
								externalCity = deepLinks.getQueryParameter(key);
								break;
        					case "ob1":
        						from = deepLinks.getQueryParameter(key);
        						break;
        					case "title1":
        						title1 = deepLinks.getQueryParameter(key);
        						break;
        					case "ob2":
        						to = deepLinks.getQueryParameter(key);
        						break;
							case "title2":
								title2 = deepLinks.getQueryParameter(key);
								break;
						}
					}

					// Argument order must match the DeepLinkParams constructor.
					deepLinksParams = new DeepLinkParams(from, title1, h1, e1, to, title2, h2, comment, source);
					isDeepLinks = true;
					this.externalCity = externalCity;
				}
			}
		}
	}

	@Override
	protected final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreate.
        outState.putInt(START_GET_DATA_REQUEST_ID, startDataRequestId);
        outState.putBoolean("show_progress_bar", showProgressBar);
        outState.putBoolean("is_deep_links", isDeepLinks);
        outState.putParcelable("deep_links_parameters", deepLinksParams);
        outState.putString("external_city", externalCity);
    }

	@Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs only on first creation; a recreated instance relies on restored state and activity
        // results instead.
        if(savedInstanceState == null){
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	        	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
	        	// The flag is cleared before the explanation opens, so it is shown only once;
	        	// commit writes it synchronously.
	        	boolean needShow = preferences.getBoolean("is_need_show_permissions_explanation_v0", true);
	        	if (needShow) {
	        		SharedPreferences.Editor editor = preferences.edit();
	        		editor.putBoolean("is_need_show_permissions_explanation_v0", false);
	        		editor.commit();
	        		// Request code 4 makes onActivityResult request the permissions, after which
	        		// onRequestPermissionsResult checks the session.
	        		startActivityForResult(new Intent (this, ExplainPermissionsActivity.class), 4);
	        	} else {
	        		checkSession();
	        	}
	        } else {
	        	checkSession();
	        }
		}
    }

	/**
	 * With no session or an incomplete one, sign-in opens with request code 0. Otherwise the
	 * start-data request is queued with the stored credentials and the selected city's code, which
	 * is null when no city is selected.
	 */
	private void checkSession(){
		PhoneNumber session = RutaxiOnlineApplication.getInstance().getSession();
		if(session != null && !session.isIncomplete()){
			String countryCode = session.getCountryCode();
			String login = session.getLogin();
			String password = session.getPassword();

        	Route city = RutaxiOnlineApplication.getInstance().getSelectedCity();
        	String cityCode = (city != null)?city.getCode():null;

			// The id is kept so onRequestResult can match the result and saved state can restore
			// it.
			startDataRequestId = getServiceHelper().queueStartData(cityCode, countryCode, login, password, true);

			findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
			showProgressBar = true;
		} else {
			startActivityForResult(new Intent(this, AuthActivity.class), 0);
		}
	}

	/**
	 * Hides the spinner and reads the result bundle held by the application. Only a present bundle
	 * without an exchange error counts as success; then check_status decides between city
	 * detection and sign-in. Example: a bundle with is_exchange_error false and check_status false
	 * opens AuthActivity; a null bundle shows the failure dialog.
	 */
	private void handleStartData(){

		findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
		showProgressBar = false;

		boolean failed = true;
		Bundle inBundle = RutaxiOnlineApplication.getInstance().getRequestBundle();

		if(inBundle != null && !inBundle.getBoolean("is_exchange_error")){
			boolean validSession = false;
			boolean checkStatus = inBundle.getBoolean("check_status");
			failed = false;
			if(checkStatus){
				validSession = true;
			}
			if(validSession){
				Intent intent = new Intent(this, DetectCityActivity.class);
				// The same three extras are sent from onActivityResult after a successful sign-in.
				intent.putExtra("external_city", externalCity);
				intent.putExtra("is_deep_links", isDeepLinks);
				intent.putExtra("deep_links_parameters", deepLinksParams);
				startActivityForResult(intent, 2);
				// Zero animation ids turn off the transition animation.
				overridePendingTransition(0, 0);
			} else {
				startActivityForResult(new Intent(this, AuthActivity.class), 0);
			}
		}

		if(failed){
			// Offer to call the last known city phone if there is one, otherwise offer a retry
			String title = getString(R.string.message_dialog_title_01);
			String msg = null;

			// The call option needs both a city name and a phone; if either is empty the plain
			// retry dialog is used.
			Pair<String,String> lastCityPhone = LocalStore.loadLastCityPhone(this);
			String lastCity = lastCityPhone.first;
			String lastPhone = lastCityPhone.second;
			boolean showOldPhone = (!TextUtils.isEmpty(lastCity) && !TextUtils.isEmpty(lastPhone));

			if(showOldPhone){
				// The last city name is substituted into the message string.
				msg = String.format(getResources().getString(R.string.dialog_yes_no_call_title), lastCity);
				// Both dialogs use request code 1. onPositiveAnswer retries the session check, and
				// onNegativeAnswer closes the app.
				RetryDialog.newInstance(1, title, msg, lastPhone, null).show(getSupportFragmentManager(), "yes_no_retry");
			} else {
				msg = getString(R.string.yes_no_dialog_text_09);
				ConfirmDialog.newInstance(1, title, msg, null).show(getSupportFragmentManager(), "yes_no_retry");
			}
		}
	}

	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful sign-in continues to city detection with the deep link extras; any other
		// sign-in result closes the splash screen.
		if (requestCode == 0) {
			if (resultCode == Activity.RESULT_OK) {
				Intent intent = new Intent(this, DetectCityActivity.class);
				intent.putExtra("external_city", externalCity);
				intent.putExtra("is_deep_links", isDeepLinks);
				intent.putExtra("deep_links_parameters", deepLinksParams);
				startActivityForResult(intent, 2);
				overridePendingTransition(0, 0);
			} else {
				finish();
			}
		} else if (requestCode == 1) {
        	// Returning from codes 1, 2 or 3 closes the splash screen.
        	finish();
		} else if (requestCode == 2) {
        	finish();
		} else if (requestCode == 3) {
			finish();
		} else if (requestCode == 4) {
			// Requests the permission set with code 1; the answer arrives in
			// onRequestPermissionsResult.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				String[] perms = {Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_NETWORK_STATE,
				            Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.WAKE_LOCK};
				ActivityCompat.requestPermissions(this, perms, 1);
			}
		}
    }

    @Override
    public void onRequestResult(int requestId, Intent intent, int resultCode, Bundle bundle) {
    	// Results for other ids are ignored; the id is reset before handling.
    	if(requestId == startDataRequestId){
    		startDataRequestId = 0;
    		handleStartData();
    	}
    }

    @Override
    public void onPositiveAnswer(int requestCode, Bundle args) {
    	if(requestCode == 1){
    		checkSession();
    	}
    }

    @Override
    public void onNegativeAnswer(int requestCode, Bundle args) {

    	if(requestCode == 1){
			finish();
    	}
    }

	@Override
	public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == 1) {
			if (grantResults.length > 0) {
				boolean isPermissionsGranted = true;
				for (int permissionsResult : grantResults) {
					isPermissionsGranted = (isPermissionsGranted && (permissionsResult == PackageManager.PERMISSION_GRANTED));
				}
			}
		}
        // The session is checked whatever the grants are, and for any request code.
        checkSession();
	}

    /**
     * Bundle key for the pending start-data request id; 0 means none.
     */
    private static final String START_GET_DATA_REQUEST_ID = "START_GET_DATA_REQUEST_ID";

    /**
     * Whether the spinner is showing; saved so it reappears after recreation.
     */
    private boolean showProgressBar = false;

    private int startDataRequestId;

    /**
     * Deep link state, set only from an rto link, saved across recreation and passed on to city
     * detection.
     */
    private boolean isDeepLinks;
	private DeepLinkParams deepLinksParams;
    private String externalCity;
}
