/*
 * Checks the city detection screen. It loads the towns from the server, takes a location from GPS
 * or from cached last-known locations, and starts the main order screen with that point and any
 * deep-link extras. gpsOn grants fine location and enables GPS on the shadow location manager, and
 * the tests feed locations through it. Several tests recreate the activity mid-flow to check that
 * a pending location wait or a retry still leads to the main screen.
 * SplashActivityTest.awaitStarted yields the intent a screen started.
 */
package com.torvaren.app.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;

import com.torvaren.app.client.Host;
import com.torvaren.app.client.application.RutaxiOnlineApplication;
import com.torvaren.app.client.model.DeepLinkParams;
import com.torvaren.app.client.requester.ServiceRequester;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class DetectCityActivityTest {

	/**
	 * The application singleton; the tests read its towns, selected city and service requester,
	 * and one test clears its towns.
	 */
	private final RutaxiOnlineApplication app = RutaxiOnlineApplication.getInstance();

	/** Grants the fine location and turns GPS on; returns the location manager. */
	private ShadowLocationManager gpsOn() {
		// The permission is granted before GPS is enabled, so the screen's location request is
		// allowed from the start.
		Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		ShadowLocationManager locations = Shadows.shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		return locations;
	}

	@Test
	public void loadsTheTownsAndOpensTheMainScreenWithTheFix() {
		Host.serve();
		ShadowLocationManager locations = gpsOn();
		Activity detect = Host.launch(DetectCityActivity.class, new Intent());
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(59.93);
		fix.setLongitude(30.33);
		fix.setAccuracy(50);
		fix.setTime(System.currentTimeMillis());
		// The location arrives only after launch, while the screen is waiting for it; 59.93 and
		// 30.33 are then expected back unchanged in the main screen's extras.
		locations.simulateLocation(fix);

		Intent main = SplashActivityTest.awaitStarted(detect);
		assertEquals(OrderMainActivity.class.getName(), main.getComponent().getClassName());
		// Two towns in the application's list show that the towns request finished before the main
		// screen started.
		assertEquals(2, app.getCities().size());
		assertTrue(main.getBooleanExtra("is_detected_location", false));
		assertEquals(59.93, main.getDoubleExtra("detected_lat", 0), 1e-9);
		assertEquals(30.33, main.getDoubleExtra("detected_lon", 0), 1e-9);
		// An empty listener list shows the screen stopped location updates once it had its point.
		assertTrue(locations.getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void turnedWhileWaitingForTheFixItStillOpensTheMainScreen() {
		Host.serve();
		ShadowLocationManager locations = gpsOn();
		List<Integer> loaded = new ArrayList<>();
		// Records the id of each answered request, so the test can tell when the towns have
		// loaded.
		app.getServiceRequester().addListener((id, request, code, data) -> loaded.add(id));
		ActivityController<DetectCityActivity> controller = Robolectric.buildActivity(DetectCityActivity.class, new Intent()).setup();
		// The screen is turned only after an answer, so the turn falls in the wait for a location
		// rather than in the towns load.
		Host.await(() -> !loaded.isEmpty());
		controller.recreate();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setAccuracy(50);
		fix.setTime(System.currentTimeMillis());
		// This location has no coordinates set, so only the detected flag is checked afterwards.
		locations.simulateLocation(fix);

		Intent main = SplashActivityTest.awaitStarted(controller.get());
		assertTrue(main.getBooleanExtra("is_detected_location", false));
	}

	@Test
	public void aRecentCachedFixInAnotherTownOpensThatTown() {
		Host.serve();
		Host.inCity("msk");
		ShadowLocationManager locations = gpsOn();
		Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location gps = new Location(LocationManager.GPS_PROVIDER);
		gps.setLatitude(59.9345);
		gps.setLongitude(30.3400);
		gps.setAccuracy(30);
		// The GPS location is two minutes old with accuracy 30.
		gps.setTime(System.currentTimeMillis() - 2 * 60 * 1000);
		locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
		// The network copy moves latitude to 55.75 and is one minute older than the GPS one, so
		// the newer GPS point, 59.9345, is expected in the extras and spb becomes the selected
		// town.
		Location network = new Location(gps);
		network.setProvider(LocationManager.NETWORK_PROVIDER);
		network.setLatitude(55.75);
		network.setTime(gps.getTime() - 60 * 1000);
		locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, network);
		Activity detect = Host.launch(DetectCityActivity.class, new Intent());

		Intent main = SplashActivityTest.awaitStarted(detect);
		assertTrue(main.getBooleanExtra("is_detected_location", false));
		assertEquals(59.9345, main.getDoubleExtra("detected_lat", 0), 1e-9);
		Host.next(detect);
		assertEquals("spb", app.getSelectedCity().getTitle());
	}

	@Test
	public void aDeepLinkIsKeptWhenTheScreenTurnsBeforeARetry() {
		// The server is started and stopped at once, so requests made now get no answer.
		Host.serve().stop();
		// Work an earlier test left queued may load the towns; it is done before this request is.
		ServiceRequester requester = app.getServiceRequester();
		// The towns request is awaited so that a late answer cannot refill the list after it is
		// cleared below.
		int id = requester.queueCities(true);
		Host.await(() -> !requester.isPending(id));
		// With no towns, the screen must request them itself and, with no server, shows its retry
		// dialog.
		app.setCities(null);
		Intent intent = new Intent().putExtra("is_deep_links", true).putExtra("external_city", "spb");
		ActivityController<DetectCityActivity> controller = Robolectric.buildActivity(DetectCityActivity.class, intent).setup();
		Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The screen turns while the dialog is up; the deep-link extras must survive the
		// recreation.
		controller.recreate();
		// The server is back before the retry click, so the retried request can be answered.
		Host.serve();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		Intent main = SplashActivityTest.awaitStarted(controller.get());
		assertTrue(main.getBooleanExtra("is_deep_links", false));
		assertEquals("spb", main.getStringExtra("external_city"));
	}

	@Test
	public void aDeepLinkReachesTheMainScreenWithItsCityAndRoute() throws Exception {
		Host.signIn(Host.serve(), "9001234567");
		// The second stop has no h2, so getHouse2 is null and String.join writes it as "null"; %20
		// becomes a space in the titles and the comment.
		Activity splash = SplashActivityTest.laterStart(new Intent(Intent.ACTION_VIEW, Uri.parse(
				"rto://order?ob1=s1&title1=Tverskaya%20street&h1=5&e1=2&ob2=a1&title2=Airport&com=Gate%203&src=site&city=spb")));
		SplashActivityTest.awaitStarted(splash);
		// The main screen's intent is read from the activity the splash screen started.
		Intent main = SplashActivityTest.awaitStarted(Host.next(splash));
		assertEquals("spb", main.getStringExtra("external_city"));
		assertTrue(main.getBooleanExtra("is_deep_links", false));
		DeepLinkParams route = main.getParcelableExtra("deep_links_parameters");
		assertEquals("s1 Tverskaya street 5 2 a1 Airport null Gate 3 site", String.join(" ", route.getObject1(), route.getTitle1(),
				route.getHouse1(), route.getEntrance1(), route.getObject2(), route.getTitle2(), route.getHouse2(), route.getComment(), route.getSource()));
	}
}
