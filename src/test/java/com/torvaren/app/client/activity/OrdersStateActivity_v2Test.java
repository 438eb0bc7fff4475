package com.torvaren.app.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.torvaren.app.client.Host;
import com.torvaren.app.client.application.RutaxiOnlineApplication;
import com.torvaren.app.client.model.Address;
import com.torvaren.app.client.model.OrderState;
import com.torvaren.app.client.model.PhoneNumber;
import com.torvaren.app.client.requester.ServiceRequester;
import com.torvaren.jto.R;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import dispatch.DispatchServer;

/**
 * The orders list as the main screen opens it after an order was sent from the Bolshoi Theatre to
 * Red Square in Moscow.
 */
@RunWith(RobolectricTestRunner.class)
public class OrdersStateActivity_v2Test {

	private static long sentAt;
	private DispatchServer server;

	/** Starts the stand-in, signs in and picks Moscow; orders search for a car until a test moves them on with rideAt. */
	public static DispatchServer start() throws Exception {
		DispatchServer server = Host.serve();
		Host.signIn(server, "9161234567");
		Host.inCity("msk");
		System.setProperty("dispatch.stepSeconds", "3600");
		return server;
	}

	public static void stop(DispatchServer server) {
		System.clearProperty("dispatch.stepSeconds");
		server.stop();
	}

	@Before
	public void setUp() throws Exception {
		server = start();
	}

	@After
	public void tearDown() {
		stop(server);
	}

	/** Sends the order with the tariff at the index and the payment as the confirm screen does; returns its id. */
	public static String sendOrder(int tariff, OrderState.PaymentType payment) {
		RutaxiOnlineApplication app = RutaxiOnlineApplication.getInstance();
		OrderState order = Host.order(new Address(2, "o1", "Bolshoi Theatre"), new Address(2, "o2", "Red Square"));
		order.setIndices(app.getSelectedCity().getStep(tariff).getId(), tariff);
		order.setPaymentType(payment);
		PhoneNumber user = app.getSession();
		ServiceRequester requester = app.getServiceRequester();
		sentAt = System.currentTimeMillis();
		int id = requester.queuePutOrder(app.getSelectedCity().getCode(), user.getCountryCode(), user.getLogin(), user.getPassword(), order, null, false);
		Host.await(() -> !requester.isPending(id));
		assertTrue(app.getPutOrderResult().isEnabled());
		return app.getPutOrderResult().getSubtitle();
	}

	/** Moves the stand-in's clock so the ride is at this point of its states (3: the car has just been found, 8: done a while ago). */
	static void rideAt(double state) {
		// A state then lasts about as long as the ride has run: let it run 4 s, so that a poll is in time for state 3.
		for (long end = sentAt + 4000; System.currentTimeMillis() < end; )
			LockSupport.parkNanos(10_000_000);
		System.setProperty("dispatch.stepSeconds", String.valueOf((System.currentTimeMillis() - sentAt) / 1000.0 / (state - 2)));
	}

	/** Lets the screens poll, 5 s of their clock at a time and each poll answered, until done holds. */
	static void pollUntil(BooleanSupplier done) {
		for (int i = 0; i < 30 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
			for (long end = System.currentTimeMillis() + 300; System.currentTimeMillis() < end && !done.getAsBoolean(); ) {
				ShadowLooper.idleMainLooper();
				LockSupport.parkNanos(5_000_000);
			}
		}
		assertTrue("the screen did not get there in time", done.getAsBoolean());
	}

	/** Opens the list as the main screen does after sending. */
	static OrdersStateActivity_v2 openList() {
		RutaxiOnlineApplication app = RutaxiOnlineApplication.getInstance();
		return Host.launch(OrdersStateActivity_v2.class, new Intent(app, OrdersStateActivity_v2.class).putExtra("from_confirm", true));
	}

	/** Opens the list and the detail it opens by itself for the only order. */
	static Activity openDetail() {
		OrdersStateActivity_v2 list = openList();
		pollUntil(() -> Shadows.shadowOf(list).peekNextStartedActivityForResult() != null);
		return Host.next(list);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void listShowsTheOrdersAndFollowsThem() {
		String first = sendOrder(0, OrderState.PaymentType.Cash);
		sendOrder(0, OrderState.PaymentType.Cash);
		OrdersStateActivity_v2 list = openList();
		ListView rows = list.findViewById(R.id.list_orders);
		pollUntil(() -> rows.getAdapter().getCount() == 2);
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("Bolshoi Theatre", text(row, R.id.text_from));
		assertEquals("Red Square", text(row, R.id.text_to));
		assertTrue(text(row, R.id.text_price).matches("\\d+ RUB"));
		assertEquals("Searching for a car", text(row, R.id.text_state));

		rideAt(3);
		pollUntil(() -> text(rows.getAdapter().getView(0, null, rows), R.id.text_state).startsWith("The car is on its way: driver "));

		Shadows.shadowOf(rows).performItemClick(0);
		Intent detail = Shadows.shadowOf(list).getNextStartedActivity();
		assertEquals(OrderStateDetailOsmActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(first, detail.getStringExtra("order_id"));
	}

	@Test
	public void mainScreenOrdersDrawerFollowsTheOrders() {
		sendOrder(0, OrderState.PaymentType.Cash);
		OrderMainActivity main = OrderMainActivityTest.open(new Intent());
		((SlidingDrawer) main.findViewById(R.id.slidingDrawer_orders)).open();
		ListView rows = main.findViewById(R.id.list_orders);
		pollUntil(() -> rows.getAdapter().getCount() == 1);
		assertEquals("Searching for a car", text(rows.getAdapter().getView(0, null, rows), R.id.text_state));

		rideAt(3);
		pollUntil(() -> text(rows.getAdapter().getView(0, null, rows), R.id.text_state).startsWith("The car is on its way: driver "));
	}

	@Test
	public void theOnlyOrderOpensItsDetailByItself() {
		String id = sendOrder(0, OrderState.PaymentType.Cash);
		Activity detail = openDetail();
		assertTrue(detail instanceof OrderStateDetailOsmActivity);
		assertEquals(id, detail.getIntent().getStringExtra("order_id"));
		assertEquals("Searching for a car", text(detail.getWindow().getDecorView(), R.id.text_state));
	}
}
