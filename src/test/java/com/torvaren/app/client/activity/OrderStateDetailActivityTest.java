/*
 * Robolectric tests of OrderStateDetailActivity, reached through the orders list after an order is
 * sent, with the server, order sending, ride steps and polling all taken from
 * OrdersStateActivity_v2Test. setUp saves AppConfig.mapProvider and sets it to GoogleMaps, and
 * tearDown puts the saved value back, since that static is shared by every test in the run. Each
 * test moves the ride with rideAt and polls until the screen shows the new state before acting on
 * it.
 */
package com.torvaren.app.client.activity;

import static com.torvaren.app.client.activity.OrdersStateActivity_v2Test.openDetail;
import static com.torvaren.app.client.activity.OrdersStateActivity_v2Test.pollUntil;
import static com.torvaren.app.client.activity.OrdersStateActivity_v2Test.rideAt;
import static com.torvaren.app.client.activity.OrdersStateActivity_v2Test.sendOrder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.torvaren.app.client.Host;
import com.torvaren.app.client.application.AppConfig;
import com.torvaren.app.client.application.AppEnums;
import com.torvaren.app.client.application.RutaxiOnlineApplication;
import com.torvaren.app.client.model.OrderState;
import com.torvaren.jto.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import dispatch.DispatchServer;

/**
 * The order screen on the Google map, opened by the orders list for an order sent from the Bolshoi
 * Theatre to Red Square in Moscow.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderStateDetailActivityTest {

	private DispatchServer server;
	/**
	 * The map provider in effect before this test, restored in tearDown.
	 */
	private AppEnums.MapProvider provider;

	@Before
	public void setUp() throws Exception {
		server = OrdersStateActivity_v2Test.start();
		provider = AppConfig.mapProvider;
		// With this provider, openDetail lands on OrderStateDetailActivity, as the first test
		// checks.
		AppConfig.mapProvider = AppEnums.MapProvider.GoogleMaps;
	}

	@After
	public void tearDown() {
		AppConfig.mapProvider = provider;
		OrdersStateActivity_v2Test.stop(server);
	}

	private static String text(Activity screen, int id) {
		return OrdersStateActivity_v2Test.text(screen.findViewById(android.R.id.content), id);
	}

	@Test
	public void followsTheOrderAndOffersNoCancelOnceDone() {
		sendOrder(0, OrderState.PaymentType.Cash);
		Activity detail = openDetail();
		// The instanceof check confirms the provider switch took effect.
		assertTrue(detail instanceof OrderStateDetailActivity);
		assertEquals("Bolshoi Theatre", text(detail, R.id.text_from));
		assertEquals("Searching for a car", text(detail, R.id.text_state));
		View cancel = detail.findViewById(R.id.button_cancel_order);
		assertEquals(View.VISIBLE, cancel.getVisibility());

		// The ride is moved on by the test, not by time; the state text then follows after
		// polling.
		rideAt(3);
		pollUntil(() -> text(detail, R.id.text_state).startsWith("The car is on its way: driver "));
		rideAt(8);
		pollUntil(() -> text(detail, R.id.text_state).equals("Done"));
		// Once the ride is done the cancel button is hidden.
		assertTrue(cancel.getVisibility() != View.VISIBLE);
	}

	@Test
	public void asksForTheCallPermissionThenCallsTheDriverFoundLater() {
		RutaxiOnlineApplication app = RutaxiOnlineApplication.getInstance();
		sendOrder(0, OrderState.PaymentType.Cash);
		Activity detail = openDetail();
		View call = detail.findViewById(R.id.button_call_driver);
		rideAt(3);
		pollUntil(() -> call.getVisibility() == View.VISIBLE);
		call.performClick();
		// The first confirmed call only asks for CALL_PHONE, because the permission is not granted
		// yet.
		OrderStateDetailOsmActivityTest.yes();
		assertEquals(Manifest.permission.CALL_PHONE, Shadows.shadowOf(detail).getLastRequestedPermission().requestedPermissions[0]);

		Shadows.shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
		call.performClick();
		OrderStateDetailOsmActivityTest.yes();
		Intent dial = Shadows.shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		// The dialed number is the phone on the first order of the pending offer.
		assertEquals("tel:" + app.getPendingOffer().getRoutes().get(0).getPhone(), dial.getDataString());
	}
}
