/*
 * Checks the tariff screen that the main screen opens from its tariff panel, for a
 * street-to-airport order in Moscow served by a DispatchServer. Choosing a row changes the order's
 * tariff and the price the main screen fetches. The info icons and the info menu show tariff
 * descriptions that stay available after the server stops. The main screen opens in setUp, so an
 * order change a test makes before open() is what the tariff screen starts from.
 */
package com.torvaren.app.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torvaren.app.client.Host;
import com.torvaren.app.client.application.RutaxiOnlineApplication;
import com.torvaren.app.client.model.Address;
import com.torvaren.app.client.model.OrderState;
import com.torvaren.jto.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import dispatch.DispatchServer;

/**
 * The tariff screen opened from the main screen, for a ride from Tverskaya street 12 to
 * Sheremetyevo airport in Moscow.
 */
@RunWith(RobolectricTestRunner.class)
public class SetTariffActivityTest {

	private DispatchServer server;
	private OrderState order;
	private OrderMainActivity main;

	@Before
	public void setUp() throws Exception {
		server = Host.serve();
		Host.signIn(server, "9991234567");
		Host.inCity("msk");
		order = Host.order(new Address(1, "s1", "Tverskaya street", "12", ""), new Address(3, "a1", "Sheremetyevo airport"));
		main = Host.launch(OrderMainActivity.class, new Intent(RutaxiOnlineApplication.getInstance(), OrderMainActivity.class));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private String price() {
		// Reading only after the progress bar hides gives the price for the current tariff rather
		// than the previous one.
		Host.await(() -> main.findViewById(R.id.panel_progress_bar).getVisibility() != View.VISIBLE);
		return ((TextView) main.findViewById(R.id.textView_price)).getText().toString();
	}

	private Activity open() {
		main.findViewById(R.id.layout_tariff).performClick();
		return Host.next(main);
	}

	private static View row(Activity screen, int position, int id) {
		ListView list = (ListView) screen.findViewById(R.id.listView_tariffs);
		// populateItems lays out the rows so that getChildAt can return them.
		Shadows.shadowOf(list).populateItems();
		return list.getChildAt(position).findViewById(id);
	}

	/** The text of the dialog shown once the screen has nothing more to wait for. */
	private static String shownMessage() {
		// A progress dialog may show while descriptions load, so the wait skips it and takes the
		// first other dialog.
		Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void aDearerTariffGivesTheStandInsHigherPrice() {
		int economy = Integer.parseInt(price());
		Activity screen = open();
		// Row 2 is the third tariff, the one the info screen lists as Business; ticking its
		// checkbox chooses it.
		row(screen, 2, R.id.checkBox_current).performClick();
		screen.onBackPressed();
		Host.back(screen);

		// The start index is the tariff id, 3 for row 2, not the row's position.
		assertEquals(3, order.getStartIndex());
		int business = Integer.parseInt(price());
		// Business must be more than 300 above economy; the message shows both numbers when it is
		// not.
		assertTrue(economy + " -> " + business, business > economy + 300);
	}

	@Test
	public void tariffDescriptionsAreFetchedOnceAndKept() {
		Activity screen = open();
		// Row 1's icon shows that tariff's description in a dialog.
		row(screen, 1, R.id.imageView_info).performClick();
		assertEquals("More room and newer cars; pay by card after the ride.", shownMessage());

		Shadows.shadowOf(screen).clickMenuItem(R.id.action_info);
		Host.await(() -> Shadows.shadowOf(screen).peekNextStartedActivity() != null);
		LinearLayout panel = (LinearLayout) Host.next(screen).findViewById(R.id.panel_main);
		// Three tariffs, each a title view followed by a description view, give six children, and
		// Business is the third pair.
		assertEquals(6, panel.getChildCount());
		assertEquals("Business", ((TextView) panel.getChildAt(4)).getText().toString());
		assertTrue(((TextView) panel.getChildAt(5)).getText().toString().startsWith("Business: premium cars"));

		// With the server stopped, the next description and the info menu still work, so the
		// descriptions fetched above must be held by the app.
		server.stop();
		row(screen, 0, R.id.imageView_info).performClick();
		assertEquals("Cheap and quick: the nearest free car comes for you.", shownMessage());
		Shadows.shadowOf(screen).clickMenuItem(R.id.action_info);
		// The info screen is still started with the server down, because its descriptions were
		// fetched earlier.
		assertEquals(TariffsInfoActivity.class.getName(), Shadows.shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backWithNoRowChosenKeepsTheOrdersTariff() {
		// With no row tapped, back finishes the screen and keeps the id the order already had, 4
		// here.
		order.setIndices(4, 0);
		Activity screen = open();
		screen.onBackPressed();

		assertTrue(screen.isFinishing());
		assertEquals(4, order.getStartIndex());
	}
}
