/*
 * Checks the Google map screen for picking an address, with the map provider switched to
 * GoogleMaps for each test and restored afterwards. The map helper asks the screen's fragment for
 * its map asynchronously and waits for the callback. One test goes from the order's second stop
 * through search to the map, locates, taps and clicks the info window to fill the stop. The other
 * taps across a screen turn and across a full destroy with saved state, and checks that the camera
 * lands on each tapped spot.
 */
package com.torvaren.app.client.activity;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.widget.EditText;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.torvaren.app.client.Host;
import com.torvaren.app.client.application.AppConfig;
import com.torvaren.app.client.application.AppEnums;
import com.torvaren.app.client.application.RutaxiOnlineApplication;
import com.torvaren.app.client.requester.ServiceRequester;
import com.torvaren.jto.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import dispatch.DispatchServer;

/**
 * The Google map screen, with the map provider set to GoogleMaps, in Moscow.
 */
@RunWith(RobolectricTestRunner.class)
public class MapSearchActivityTest {

	private DispatchServer server;
	/**
	 * The provider from before the test; AppConfig.mapProvider is a static field, so tearDown puts
	 * it back for the tests that follow.
	 */
	private AppEnums.MapProvider provider;

	@Before
	public void setUp() throws Exception {
		server = Host.serve();
		Host.signIn(server, "9031234567");
		Host.inCity("msk");
		Shadows.shadowOf(RutaxiOnlineApplication.getInstance()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		provider = AppConfig.mapProvider;
		AppConfig.mapProvider = AppEnums.MapProvider.GoogleMaps;
	}

	@After
	public void tearDown() {
		AppConfig.mapProvider = provider;
		server.stop();
	}

	/** Waits for the screen's map and returns it. */
	private static GoogleMap map(MapSearchActivity screen) {
		// A one-element array lets the callback lambda store the map, since a lambda can only
		// capture effectively final locals.
		GoogleMap[] map = new GoogleMap[1];
		((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(ready -> map[0] = ready);
		Host.await(() -> map[0] != null);
		return map[0];
	}

	@Test
	public void aTappedPointIsGeocodedAndItsMarkerFillsTheStop() {
		OrderMainActivity main = OrderMainActivityTest.open(new Intent());
		SearchActivity search = SearchActivityTest.search(main, 1);
		SearchActivityTest.tap(search, R.id.list_history, 0);
		MapSearchActivity screen = (MapSearchActivity) Host.next(search);
		GoogleMap map = map(screen);

		Location fix = new Location("network");
		fix.setLatitude(55.7520);
		fix.setLongitude(37.6010);
		map.locate(fix);
		// The tap waits until the located camera has reached zoom 15.
		Host.await(() -> map.getCameraPosition().zoom == 15F);
		map.click(new LatLng(55.7640, 37.6048));
		// The camera must centre exactly on the tapped latitude before the info window is clicked.
		Host.await(() -> map.getCameraPosition().target.latitude == 55.7640);
		// The info window click takes the geocoded address back to the search screen.
		map.clickInfoWindow();

		Host.back(screen);
		Activity fill = Host.next(search);
		assertEquals("30", ((EditText) fill.findViewById(R.id.edit_house)).getText().toString());
		Host.back(SearchActivityTest.fill(fill, "30", ""));
		// Unlike the OSM screen's result, this row has no trailing space.
		assertEquals("Street Tverskaya street, house 30", OrderMainActivityTest.row(main, 1));
	}

	@Test
	public void aSpotTappedAsTheScreenTurnsGetsItsMarker() {
		Intent intent = new Intent(RutaxiOnlineApplication.getInstance(), MapSearchActivity.class);
		ActivityController<MapSearchActivity> controller = Robolectric.buildActivity(MapSearchActivity.class, intent).setup();
		// The tap comes just before the turn, so the recreated screen must still centre on it.
		map(controller.get()).click(new LatLng(55.7640, 37.6048));
		controller.recreate();
		GoogleMap turned = map(controller.get());
		Host.await(() -> turned.getCameraPosition().target.latitude == 55.7640);

		// The answer comes while the screen is gone.
		turned.click(new LatLng(55.7520, 37.6010));
		ServiceRequester requester = RutaxiOnlineApplication.getInstance().getServiceRequester();
		boolean[] answered = new boolean[1];
		// The listener flags any answered request, so the wait below ends once the answer has come
		// in with no screen alive.
		requester.addListener((requestId, request, code, data) -> answered[0] = true);
		Bundle state = new Bundle();
		// State is saved into the bundle before the screen is destroyed, and the new screen is set
		// up from that bundle.
		controller.pause().stop().saveInstanceState(state).destroy();
		Host.await(() -> answered[0]);
		GoogleMap again = map(Robolectric.buildActivity(MapSearchActivity.class, intent).setup(state).get());
		// The new screen centres on the second tapped point, so the answer that came while no
		// screen existed was kept.
		Host.await(() -> again.getCameraPosition().target.latitude == 55.7520);
	}
}
