/*
 * Shows the splash screen while the city list loads and a position is sought, then opens the main
 * order screen with any deep-link extras and, when accurate enough, the detected coordinates.
 * onCreate sends the city request or restores its state, registers one listener with each GPS or
 * network provider that is permitted and enabled, and seeds the best fix from a recent cached one.
 * onPostCreate starts a 100 ms timer whose thread checks the flags set by the request callback and
 * the listener. Once a condition holds, the timer cancels itself and posts the screen switch to
 * the main thread. The retry dialog either sends the request again or closes the screen, and the
 * splash closes itself when the main screen returns.
 */
package com.torvaren.app.client.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.torvaren.app.client.application.AppBrandHolder;
import com.torvaren.app.client.application.AppConfig;
import com.torvaren.app.client.application.RutaxiOnlineApplication;
import com.torvaren.app.client.model.DeepLinkParams;
import com.torvaren.app.client.dialog.ConfirmDialog;
import com.torvaren.app.client.listener.OnDialogAnswer;
import com.torvaren.app.client.base.BaseActivity;
import com.torvaren.jto.R;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class DetectCityActivity extends BaseActivity implements OnDialogAnswer {
	/**
	 * Id of the pending city request, 0 when none; onRequestResult matches against it, and it
	 * survives recreation through the saved state.
	 */
	private int citiesRequestId;
	/**
	 * Set only by showRetryDialog when the application holds a city list; the timer never opens
	 * the main screen before it is true.
	 */
	private boolean citiesLoaded;
	/**
	 * True when at least one provider was registered; forced false when city autodetection is off,
	 * which lets the timer skip the wait for a fix.
	 */
	private boolean locationAvailable;
	/**
	 * Becomes true once the best fix is under 1000 m and is never reset; it ends the wait early
	 * and decides whether coordinates are passed on.
	 */
	private boolean locationAccurate;
	/**
	 * Best fix so far, seeded from a cached fix and replaced by the listener whenever
	 * isBetterLocation prefers a new one.
	 */
	private Location detectedLocation;
	private LocationListener locationListener = new LocationTracker();
	private Timer pollTimer;
	private Handler mainHandler;
	private boolean isDeepLink;
	private String externalCity;
	private DeepLinkParams deepLinkParams;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        RutaxiOnlineApplication.getInstance().applyLocale(this);
        setContentView(R.layout.activity_splash);

		isDeepLink = getIntent().getBooleanExtra("is_deep_links", false);
		externalCity = getIntent().getStringExtra("external_city");
		deepLinkParams = getIntent().getParcelableExtra("deep_links_parameters");

		// After recreation the request is not sent again: if the saved one has finished meanwhile,
		// its outcome is read at once through showRetryDialog, and if it is still pending
		// onRequestResult handles it.
		if (savedInstanceState != null) {
			citiesLoaded = savedInstanceState.getBoolean("CITIES_LOADED", false);
			citiesRequestId = savedInstanceState.getInt("GET_CITIES_REQUEST_ID", 0);
			if (citiesRequestId != 0 && !getServiceHelper().isPending(citiesRequestId)) {
				citiesRequestId = 0;
				showRetryDialog();
			}
		}
		else {
			requestCities();
		}

		LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);

		boolean coarseLocationAllowed = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
		boolean fineLocationAllowed = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

		Location lastGpsLocation = null;
		Location lastNetworkLocation = null;

		if (locationManager != null) {
			// GPS needs the fine permission and an enabled provider; updates are asked for every
			// 100 ms with no minimum distance.
			if (fineLocationAllowed && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				locationAvailable = true;
				lastGpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 100, 0, locationListener);
			}
			// The network provider needs only the coarse permission; both providers feed the same
			// listener, which keeps whichever fix isBetterLocation prefers.
			if (coarseLocationAllowed && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				locationAvailable = true;
				lastNetworkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 100, 0, locationListener);
			}
		}

		Location lastKnownLocation = null;

		if (lastGpsLocation != null) {
			lastKnownLocation = lastGpsLocation;
			// When both cached fixes exist, the one with the later timestamp is kept.
			if (lastNetworkLocation != null && lastGpsLocation.getTime() < lastNetworkLocation.getTime()) {
				lastKnownLocation = lastNetworkLocation;
			}
		}
		else if (lastNetworkLocation != null) {
			lastKnownLocation = lastNetworkLocation;
		}

		if (lastKnownLocation != null) {
			long locationTime = lastKnownLocation.getTime();
			long now = new Date().getTime();

			// Cached fixes 10 minutes (600000 ms) old or older are ignored. Example: a
			// 3-minute-old fix of 50 m becomes the detected location and marks it accurate; the
			// same fix at 1500 m is kept, but the timer still waits.
			if (now - locationTime < 10 * 60 * 1000) {
				float accuracy = lastKnownLocation.getAccuracy();
				// It counts as a fix the listener received: under 1000 m it ends the wait.
				detectedLocation = lastKnownLocation;
				if (accuracy < 1000) {
					locationAccurate = true;
				}
			}
		}

		boolean offer = AppConfig.brand == AppBrandHolder.Brand.Jetax;

		// The updates registered above stay on; with this flag false the timer opens the main
		// screen as soon as cities are loaded, without waiting for a fix.
		if (!RutaxiOnlineApplication.getInstance().isCityAutodetection()) {
			locationAvailable = false;
		}

		// The timer is created here but scheduled only in onPostCreate; the handler lets the timer
		// thread hand UI work to the main thread.
		pollTimer = new Timer();
		mainHandler = new Handler(Looper.getMainLooper());
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Runs on the timer's own thread every 100 ms from time zero; elapsedMillis counts runs,
		// so the 5000 ms limit is passed on the 51st run, about five seconds after start.
		pollTimer.schedule(new TimerTask() {
			private int elapsedMillis = 0;

			@Override
			public void run() {
				elapsedMillis += 100;

				// Если города и местоположение определены, сразу открываем главное окно. Либо ждем местоположения до 5 секунд.
				if (citiesLoaded && locationAvailable && (locationAccurate || elapsedMillis > 5000)
				// Если местоположение не определили, но города получили, открываем окно без детекции города
				|| citiesLoaded && !locationAvailable
				// Если приложение запущено из диплинков, открываем окно сразу после загрузки городов
				|| citiesLoaded && isDeepLink) {
					// Cancelling before posting stops later runs, so the switch is posted only
					// once.
					pollTimer.cancel();

					// Views and starting an activity belong to the main thread, so the work is
					// handed to the main looper.
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
							// The wait is over, so the location updates end here rather than at
							// onDestroy. A screen recreated after it opened the main screen is
							// finishing by now and opens it no second time.
							LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
							if (locationManager != null) {
								locationManager.removeUpdates(locationListener);
							}
							if (!isFinishing()) {
								openOrderMain();
							}
						}
					});
				}
			}
		}, 0, 100);
	}

	@Override
	protected final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt("GET_CITIES_REQUEST_ID", citiesRequestId);
		outState.putBoolean("CITIES_LOADED", citiesLoaded);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Stops the polling if the screen goes away before the wait ended; the updates are
			// removed below for the same case.
			pollTimer.cancel();
		}
		catch(Exception e) {
			e.printStackTrace();
		}

		LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		if (locationManager != null) {
			locationManager.removeUpdates(locationListener);
		}
	}

	/**
	 * Deep-link extras are passed on unchanged; coordinates go only with a normal launch and an
	 * accurate fix. Request code 1 ties the main screen's return to onActivityResult.
	 */
	private void openOrderMain() {
		Intent intent = new Intent(this, OrderMainActivity.class);
		intent.putExtra("external_city", externalCity);
		intent.putExtra("is_deep_links", isDeepLink);
		intent.putExtra("deep_links_parameters", deepLinkParams);
		if (!isDeepLink && locationAccurate && detectedLocation != null) {
			intent.putExtra("is_detected_location", true);
			intent.putExtra("detected_lat", detectedLocation.getLatitude());
			intent.putExtra("detected_lon", detectedLocation.getLongitude());
		}
		startActivityForResult(intent, 1);
	}

	private void requestCities() {
		// queueCities returns the id later matched in onRequestResult; the progress bar stays
		// visible until the timer hides it.
		citiesRequestId = getServiceHelper().queueCities(true);
		findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
	}

	/**
	 * A request's success is judged only by the application's city list: with cities the wait can
	 * end, otherwise the user is asked to retry under dialog id 1.
	 */
	private void showRetryDialog() {
		if (RutaxiOnlineApplication.getInstance().getCities() != null) {
			citiesLoaded = true;
		}
		else {
			ConfirmDialog yesNoDialog = ConfirmDialog.newInstance(1, getString(R.string.message_dialog_title_01), getString(R.string.yes_no_dialog_text_09), null);
            yesNoDialog.show(getSupportFragmentManager(), "yes_no_retry");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any return from the main screen, whatever its result code, closes the splash too.
		if (requestCode == 1) {
			finish();
		}
	}

	@Override
	public void onRequestResult(int requestId, Intent intent, int resultCode, Bundle resultData) {
		// Results of other requests are ignored; resultCode and resultData are not read, since the
		// city list in the application decides.
		if (requestId == citiesRequestId) {
			citiesRequestId = 0;
			showRetryDialog();
		}
	}

	/**
	 * A gap over two minutes (120000 ms) decides by time alone; otherwise a more accurate fix
	 * wins, and a newer, less accurate one wins only from the same provider and at most 200 m
	 * worse.
	 */
	private boolean isBetterLocation(Location location, Location currentBestLocation) {
		if (currentBestLocation == null) {
			// Новое местоположение всегда лучше, если текущего еще нет
			return true;
		}

		// Проверка новизны местоположения
		long timeDelta = location.getTime() - currentBestLocation.getTime();
		boolean isSignificantlyNewer = timeDelta > 1000 * 60 * 2;
		boolean isSignificantlyOlder = timeDelta < -1000 * 60 * 2;
		boolean isNewer = timeDelta > 0;

		// Если новизна существенно различается в одном направлении, возвращаем
		// более свежее местоположение.
		if (isSignificantlyNewer) {
			return true;
			// Если новое местоположение сильно старое, то возвращаем false
		} else if (isSignificantlyOlder) {
			return false;
		}

		// Проверка разности точности определения координат
		int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
		boolean isLessAccurate = accuracyDelta > 0;
		boolean isMoreAccurate = accuracyDelta < 0;
		boolean isSignificantlyLessAccurate = accuracyDelta > 200;

		// Проверяем не двигаемся ли мы, получая координаты от одного провайдера
		boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

		// Определяем лучшее местоположение.
        return	isMoreAccurate ||
                isNewer && !isLessAccurate ||
                isNewer && !isSignificantlyLessAccurate && isFromSameProvider;
    }

	/**
	 * Null-safe equality: two null providers count as the same.
	 */
	private boolean isSameProvider(String provider1, String provider2) {
		if (provider1 == null) {
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}

	@Override
	public void onPositiveAnswer(int requestId, Bundle bundle) {
		// Request id 1 is the retry dialog: a positive answer means retry, a negative one gives up and closes.
		if (requestId == 1) {
			requestCities();
		}
	}

	@Override
	public void onNegativeAnswer(int requestId, Bundle bundle) {
		if (requestId == 1) {
			finish();
		}
	}

	/**
	 * Registered from onCreate on the main thread, so its callbacks are delivered on the main
	 * looper.
	 */
	private class LocationTracker implements LocationListener {
		@Override
		public void onLocationChanged(Location location) {
			if (location != null) {
				if (isBetterLocation(location, detectedLocation)) {
					detectedLocation = location;
				}

				// The check reads the best fix, not the new one, so a rejected worse fix cannot
				// set the flag, and an earlier accurate fix keeps it set.
				if (detectedLocation != null && detectedLocation.getAccuracy() < 1000) {
					locationAccurate = true;
				}
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}
}
