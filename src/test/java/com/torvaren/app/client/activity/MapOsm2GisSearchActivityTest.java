/*
 * Checks the OSM map screen used for picking an address in Moscow under the CITY_DEPENDS map
 * provider. A tap goes through the map's events overlay, the point is geocoded through the server,
 * and a bubble with a title and an address appears on the map. Clicking the bubble returns the
 * address, or, in send_my_location mode, the point's coordinates as the screen's result. The tests
 * cover the path from search to map to the house-fill screen, a tap where nothing is found, a tap
 * just before the screen turns, and the coordinate result.
 */
package com.torvaren.app.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torvaren.app.client.Host;
import com.torvaren.app.client.application.AppConfig;
import com.torvaren.app.client.application.AppEnums;
import com.torvaren.app.client.application.RutaxiOnlineApplication;
import com.torvaren.jto.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.bonuspack.overlays.MapEventsOverlay;
import org.osmdroid.bonuspack.overlays.Marker;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import dispatch.DispatchServer;

/**
 * The OSM map screen of the configured provider (CITY_DEPENDS), in Moscow (map type osm).
 */
@RunWith(RobolectricTestRunner.class)
public class MapOsm2GisSearchActivityTest {

	private DispatchServer server;

	@Before
	public void setUp() throws Exception {
		server = Host.serve();
		Host.signIn(server, "9031234567");
		Host.inCity("msk");
		// Coarse location is granted before any map screen opens.
		Shadows.shadowOf(RutaxiOnlineApplication.getInstance()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The map's overlay of the class. */
	static Overlay overlay(Activity screen, Class<? extends Overlay> type) {
		// Keeps the last overlay of the type in the map's list, or null if there is none.
		Overlay found = null;
		for (Overlay overlay : ((MapView) screen.findViewById(R.id.map)).getOverlays()) {
			// isInstance also matches subclasses of the type.
			if (type.isInstance(overlay)) found = overlay;
		}
		return found;
	}

	/** Taps the map at the point and waits for the bubble; returns it. */
	static View tapAt(Activity screen, double lat, double lon) {
		MapView map = (MapView) screen.findViewById(R.id.map);
		((MapEventsOverlay) overlay(screen, MapEventsOverlay.class)).tap(new GeoPoint(lat, lon));
		// The bubble is looked up inside the MapView, so the wait ends once the bubble view is
		// attached to the map.
		Host.await(() -> map.findViewById(R.id.bubble_layout) != null);
		return map.findViewById(R.id.bubble_layout);
	}

	static String text(View bubble, int id) {
		return ((TextView) bubble.findViewById(id)).getText().toString();
	}

	@Test
	public void aTappedPointIsGeocodedAndItsBubbleFillsTheStop() {
		// Moscow's map screen is checked only under this provider setting.
		assertEquals(AppEnums.MapProvider.CITY_DEPENDS, AppConfig.mapProvider);
		OrderMainActivity main = OrderMainActivityTest.open(new Intent());
		SearchActivity search = SearchActivityTest.search(main, 0);
		// Row 0 of the search history opens the map screen.
		SearchActivityTest.tap(search, R.id.list_history, 0);
		Activity screen = Host.next(search);
		assertEquals(MapOsm2GisSearchActivity.class, screen.getClass());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.panel_copyright).getVisibility());

		View bubble = tapAt(screen, 55.7640, 37.6048);
		assertEquals("Pick up here", text(bubble, R.id.bubble_title));
		assertEquals("Tverskaya street, 30", text(bubble, R.id.bubble_description));
		// Clicking the bubble sends its address back; the search screen then opens the fill screen
		// with house 30.
		bubble.performClick();

		Host.back(screen);
		Activity fill = Host.next(search);
		assertEquals("30", ((EditText) fill.findViewById(R.id.edit_house)).getText().toString());
		Host.back(SearchActivityTest.fill(fill, "30", ""));
		// Filled with house 30 and an empty entrance, the row ends in a trailing space.
		assertEquals("Street Tverskaya street, house 30 ", OrderMainActivityTest.row(main, 0));
	}

	@Test
	public void aBubbleWhereNothingIsFoundReturnsNothing() {
		MapOsm2GisSearchActivity screen = Host.launch(MapOsm2GisSearchActivity.class, new Intent(RutaxiOnlineApplication.getInstance(), MapOsm2GisSearchActivity.class));
		// The first tap finds an address, so the later empty description shows that the second
		// answer cleared it.
		assertEquals("Tverskaya street, 30", text(tapAt(screen, 55.7640, 37.6048), R.id.bubble_description));

		MapView map = (MapView) screen.findViewById(R.id.map);
		tapAt(screen, 55.6000, 37.9000);
		// The bubble from the first tap is still there, so the wait is on its description becoming
		// empty.
		Host.await(() -> text(map.findViewById(R.id.bubble_layout), R.id.bubble_description).isEmpty());
		map.findViewById(R.id.bubble_layout).performClick();
		// Clicking a bubble with no address does not close the screen.
		assertFalse(screen.isFinishing());
	}

	@Test
	public void aPointTappedAsTheScreenTurnsGetsItsBubble() {
		Intent intent = new Intent(RutaxiOnlineApplication.getInstance(), MapOsm2GisSearchActivity.class);
		ActivityController<MapOsm2GisSearchActivity> controller = Robolectric.buildActivity(MapOsm2GisSearchActivity.class, intent).setup();
		((MapEventsOverlay) overlay(controller.get(), MapEventsOverlay.class)).tap(new GeoPoint(55.7640, 37.6048));
		controller.recreate();

		MapView map = (MapView) controller.get().findViewById(R.id.map);
		Host.await(() -> map.findViewById(R.id.bubble_layout) != null);
		assertEquals("Tverskaya street, 30", text(map.findViewById(R.id.bubble_layout), R.id.bubble_description));
		// The marker sits on the tapped point; 55.7640 prints as 55.764, without the trailing
		// zero.
		assertEquals("55.764,37.6048", OrderStateDetailOsmActivityTest.at(overlay(controller.get(), Marker.class)));
	}

	@Test
	public void sendMyLocationReturnsThePointsCoordinates() {
		Intent intent = new Intent(RutaxiOnlineApplication.getInstance(), MapOsm2GisSearchActivity.class).putExtra("mode", "send_my_location");
		MapOsm2GisSearchActivity screen = Host.launch(MapOsm2GisSearchActivity.class, intent);

		View bubble = tapAt(screen, 55.751234, 37.618765);
		assertEquals("Selected point", text(bubble, R.id.bubble_title));
		bubble.performClick();

		Intent result = Shadows.shadowOf(screen).getResultIntent();
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());
		// The coordinates come back cut to five decimals: 55.751234 becomes 55.75123 and 37.618765
		// becomes 37.61877.
		assertEquals("55.75123", result.getStringExtra("location_lat"));
		assertEquals("37.61877", result.getStringExtra("location_lon"));
	}
}
