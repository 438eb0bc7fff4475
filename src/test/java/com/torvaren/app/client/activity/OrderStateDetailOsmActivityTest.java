/*
 * Robolectric tests of the order screen on the OSM map, with no map provider override in setUp,
 * using OrdersStateActivity_v2Test to start the server, send an order, open the screen, move the
 * ride and poll. Each test sends an order, opens the screen, moves the ride with rideAt, polls
 * until the screen shows that state and then cancels, calls, pays, tips or sends a location,
 * confirming dialogs with yes. at reads a marker's coordinates so the map can be checked, and
 * bindCard registers a card with the server and reloads the account's cards so card orders can be
 * paid. setUp also sets dispatch.stepSeconds to 3600.
 */
package com.torvaren.app.client.activity;

import static com.torvaren.app.client.activity.OrdersStateActivity_v2Test.openDetail;
import static com.torvaren.app.client.activity.OrdersStateActivity_v2Test.pollUntil;
import static com.torvaren.app.client.activity.OrdersStateActivity_v2Test.rideAt;
import static com.torvaren.app.client.activity.OrdersStateActivity_v2Test.sendOrder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.torvaren.app.client.Host;
import com.torvaren.app.client.application.RutaxiOnlineApplication;
import com.torvaren.app.client.dialog.InputDialog;
import com.torvaren.app.client.model.OrderState;
import com.torvaren.app.client.model.PhoneNumber;
import com.torvaren.app.client.model.TripRequest;
import com.torvaren.app.client.requester.ServiceRequester;
import com.torvaren.jto.R;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import dispatch.DispatchServer;

/**
 * The order screen on the OSM map (the default provider), opened by the orders list for an order
 * sent from the Bolshoi Theatre (55.7601, 37.6186) to Red Square (55.7539, 37.6208) in Moscow.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderStateDetailOsmActivityTest {

	private DispatchServer server;
	/**
	 * The application instance, whose pending offer and session the tests read.
	 */
	private RutaxiOnlineApplication app;

	@Before
	public void setUp() throws Exception {
		server = OrdersStateActivity_v2Test.start();
		app = RutaxiOnlineApplication.getInstance();
		System.setProperty("dispatch.stepSeconds", "3600");
	}

	@After
	public void tearDown() {
		OrdersStateActivity_v2Test.stop(server);
	}

	private static String text(Activity screen, int id) {
		return OrdersStateActivity_v2Test.text(screen.findViewById(android.R.id.content), id);
	}

	private static boolean shown(Activity screen, int id) {
		return screen.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Presses the positive button of the dialog on top. */
	static void yes() {
		// Runs pending main-thread work first so the dialog exists, then again so the click's
		// effects happen before the caller goes on.
		ShadowLooper.idleMainLooper();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static String dialogMessage() {
		// Fails with NullPointerException if no dialog was shown; callers check for one first.
		return Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Where a marker on the map is (the stand-in marker keeps it in a private field). */
	static String at(Overlay marker) {
		try {
			// The position is read from a private field, so renaming it breaks this helper with
			// IllegalStateException.
			Field position = marker.getClass().getDeclaredField("position");
			position.setAccessible(true);
			GeoPoint point = (GeoPoint) position.get(marker);
			// Doubles print without trailing zeros, so a point set from "55.75000" reads back as
			// "55.75".
			return point.getLatitude() + "," + point.getLongitude();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			// Reads the whole reply as UTF-8 and trims the line break the caller would otherwise
			// keep.
			return new String(in.readAllBytes(), "UTF-8").trim();
		}
	}

	/** Binds a card to the account at the stand-in's bank and loads the account's cards as the app does. */
	private void bindCard() throws Exception {
		PhoneNumber user = app.getSession();
		// The first reply carries, after its first two characters, the address the second request
		// submits the card to.
		String page = read("http://moscow.example/a.php?t=card&action=add&l=" + user.getLogin() + "&p=" + user.getPassword());
		read(page.substring(2) + "&number=4111111111111111");
		ServiceRequester requester = app.getServiceRequester();
		// Reloading the cards the way the app does lets a card order be placed on the new card.
		int id = requester.queueCards(app.getSelectedCity().getCode(), user.getCountryCode(), user.getLogin(), user.getPassword());
		Host.await(() -> !requester.isPending(id));
	}

	@Test
	public void followsTheOrderWithTheDriverAndTheMarkers() {
		sendOrder(0, OrderState.PaymentType.Cash);
		Activity detail = openDetail();
		assertEquals("Bolshoi Theatre", text(detail, R.id.text_from));
		assertEquals("Red Square", text(detail, R.id.text_to));
		assertTrue(text(detail, R.id.text_price).matches("\\d+ RUB"));
		assertEquals("Searching for a car", text(detail, R.id.text_state));

		rideAt(3);
		pollUntil(() -> text(detail, R.id.text_state).startsWith("The car is on its way: driver "));
		assertTrue(shown(detail, R.id.button_cancel_order));

		rideAt(8);
		pollUntil(() -> text(detail, R.id.text_state).equals("Done"));
		assertFalse(shown(detail, R.id.button_cancel_order));
		// The map's overlays hold the markers, destination first.
		List<Overlay> markers = ((MapView) detail.findViewById(R.id.map)).getOverlays();
		// Red Square is the destination at 55.7539, 37.6208 and the Bolshoi Theatre the start at
		// 55.7601, 37.6186.
		assertEquals("55.7539,37.6208", at(markers.get(0)));
		assertEquals("55.7601,37.6186", at(markers.get(1)));
	}

	@Test
	public void cancelRemovesTheOrder() {
		sendOrder(0, OrderState.PaymentType.Cash);
		Activity detail = openDetail();
		detail.findViewById(R.id.button_cancel_order).performClick();
		yes();
		// The toast arrives when the cancel reply does, but the list refresh comes later, hence
		// the extra poll.
		Host.await(() -> "Order cancelled".equals(ShadowToast.getTextOfLatestToast()));
		pollUntil(() -> app.getPendingOffer().getRoutes().isEmpty());
	}

	@Test
	public void tooLateACancelShowsTheRefusal() {
		sendOrder(0, OrderState.PaymentType.Cash);
		Activity detail = openDetail();
		// At step 8 the ride is over, so the server refuses the cancel with its own text.
		rideAt(8);
		detail.findViewById(R.id.button_cancel_order).performClick();
		yes();
		Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && dialogMessage().equals("The ride is over, it can't be cancelled"));
	}

	@Test
	public void callsTheDriver() {
		sendOrder(0, OrderState.PaymentType.Cash);
		Activity detail = openDetail();
		rideAt(3);
		pollUntil(() -> shown(detail, R.id.button_call_driver));
		// The order is taken before the clicks, while the pending offer still lists it.
		TripRequest order = app.getPendingOffer().getRoutes().get(0);
		detail.findViewById(R.id.button_call_driver).performClick();
		yes();
		assertEquals(Manifest.permission.CALL_PHONE, Shadows.shadowOf(detail).getLastRequestedPermission().requestedPermissions[0]);

		Shadows.shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
		detail.findViewById(R.id.button_call_driver).performClick();
		yes();
		Intent call = Shadows.shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + order.getPhone(), call.getDataString());
	}

	@Test
	public void anOrderGoneFromTheListIsCancelledByItsIdAndNotCalled() {
		String id = sendOrder(0, OrderState.PaymentType.Cash);
		Activity detail = openDetail();
		rideAt(3);
		pollUntil(() -> shown(detail, R.id.button_call_driver));
		// This opens the confirm dialog but leaves it unanswered while the order is cancelled
		// directly below.
		detail.findViewById(R.id.button_cancel_order).performClick();

		PhoneNumber user = app.getSession();
		ServiceRequester requester = app.getServiceRequester();
		int cancel = requester.queueCancelOrder(app.getSelectedCity().getCode(), user.getCountryCode(), user.getLogin(), user.getPassword(), id);
		Host.await(() -> !requester.isPending(cancel));
		boolean[] gone = new boolean[1];
		// Recomputed on each later reply, so the poll ends once a refresh no longer lists the
		// order.
		requester.addListener((requestId, request, code, data) -> gone[0] = app.getPendingOffer().getRoutes().isEmpty());
		pollUntil(() -> gone[0]);
		// Confirming the stale dialog now finds the order gone and shows that it is already
		// cancelled.
		yes();
		Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && dialogMessage().equals("The order is already cancelled"));

		// Calling the driver of a vanished order shows the same message instead of a call.
		detail.findViewById(R.id.button_call_driver).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("The order is already cancelled", dialogMessage());
	}

	@Test
	public void paysADoneRideWithTheCard() throws Exception {
		// The card must be bound before a card order is sent.
		bindCard();
		sendOrder(1, OrderState.PaymentType.CreditCard);
		Activity detail = openDetail();
		rideAt(8);
		pollUntil(() -> shown(detail, R.id.button_card_pay));
		detail.findViewById(R.id.button_card_pay).performClick();
		yes();
		Host.await(() -> shown(detail, R.id.text_pay_ok));
		// After payment succeeds, the pay button is hidden.
		assertFalse(shown(detail, R.id.button_card_pay));
	}

	@Test
	public void tipsTypedInTheTipsDialogReachTheDriver() throws Exception {
		bindCard();
		sendOrder(1, OrderState.PaymentType.CreditCard);
		Activity detail = openDetail();
		rideAt(8);
		pollUntil(() -> shown(detail, R.id.button_send_tips));
		detail.findViewById(R.id.button_send_tips).performClick();
		ShadowLooper.idleMainLooper();
		// The tips dialog lives in the framework fragment manager, not the support one.
		InputDialog tips = (InputDialog) detail.getFragmentManager().findFragmentByTag("dialog_input_tips");
		EditText sum = tips.getDialog().findViewById(R.id.editText_sum);
		View ok = tips.getDialog().findViewById(R.id.button_ok);
		sum.setText("4");
		// A sum of 4 leaves OK disabled; 150 is accepted.
		assertFalse(ok.isEnabled());
		sum.setText("150");
		ok.performClick();
		Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && dialogMessage().equals(detail.getString(R.string.activity_order_state_detail_text_01)));
	}

	@Test
	public void sendsTheLocationChosenOnTheMap() {
		sendOrder(0, OrderState.PaymentType.Cash);
		Activity detail = openDetail();
		rideAt(3);
		pollUntil(() -> shown(detail, R.id.button_send_my_location));
		detail.findViewById(R.id.button_send_my_location).performClick();
		// The location is chosen on the search map, started for a result in send_my_location mode.
		Intent pick = Shadows.shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(MapOsm2GisSearchActivity.class.getName(), pick.getComponent().getClassName());
		assertEquals("send_my_location", pick.getStringExtra("mode"));

		Shadows.shadowOf(detail).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putExtra("location_lat", "55.75000").putExtra("location_lon", "37.61000"));
		Host.await(() -> "Your location was sent to the driver".equals(ShadowToast.getTextOfLatestToast()));
		List<Overlay> markers = ((MapView) detail.findViewById(R.id.map)).getOverlays();
		// The second marker moves to the sent point; its text is compared after polling because
		// the marker updates after the server's reply.
		pollUntil(() -> markers.size() == 2 && "55.75,37.61".equals(at(markers.get(1))));
	}

}
