/*
 * Checks the options and payment screen that the main screen opens from its preferences panel. The
 * setup has a DispatchServer, a signed-in user in Moscow, and a prepared order from a street to an
 * airport. Each test sets the order's tariff or payment before opening the main screen, changes
 * the options screen and backs out. The price on the main screen and the order's own fields then
 * show what was kept. price waits for the progress bar to hide, so it reads a settled price.
 */
package com.torvaren.app.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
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
 * The options and payment screen opened from the main screen, for a ride from Tverskaya street 12
 * to Sheremetyevo airport in Moscow.
 */
@RunWith(RobolectricTestRunner.class)
public class SetPreferencesActivityTest {

	private final RutaxiOnlineApplication app = RutaxiOnlineApplication.getInstance();
	private DispatchServer server;
	/**
	 * The order that the main and options screens both edit; tests read its payment type and label
	 * after backing out.
	 */
	private OrderState order;
	private OrderMainActivity main;

	@Before
	public void setUp() throws Exception {
		server = Host.serve();
		Host.signIn(server, "9991234567");
		Host.inCity("msk");
		order = Host.order(new Address(1, "s1", "Tverskaya street", "12", ""), new Address(3, "a1", "Sheremetyevo airport"));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void openMain() {
		// Opened only after a test has set the order, so the screen starts from those values.
		main = Host.launch(OrderMainActivity.class, new Intent(app, OrderMainActivity.class));
	}

	private int price() {
		// Reading only once the progress bar is gone takes the number from a finished price
		// request, not one still loading.
		Host.await(() -> main.findViewById(R.id.panel_progress_bar).getVisibility() != View.VISIBLE);
		return Integer.parseInt(((TextView) main.findViewById(R.id.textView_price)).getText().toString());
	}

	private Activity open() {
		main.findViewById(R.id.layout_preferences).performClick();
		return Host.next(main);
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void childSeatIsPricedAndReachesTheSentOrder() {
		// The first value is a tariff id and the second its row, as sendOrder builds them from the
		// city's steps: here id 2 at row 1.
		order.setIndices(2, 1);
		openMain();
		int comfort = price();
		Activity screen = open();
		screen.findViewById(R.id.checkBox_child).performClick();
		type(screen, R.id.edit_child_seat_comment, "Boy of 3");
		// Back is pressed on the screen itself so it hands its choices over; Host.back then
		// returns to the main screen.
		screen.onBackPressed();
		Host.back(screen);
		// The child seat adds exactly 150: a base price of 900 would have to show as 1050.
		assertEquals(comfort + 150, price());

		main.findViewById(R.id.button_order).performClick();
		Activity confirm = Host.next(main);
		LinearLayout options = (LinearLayout) confirm.findViewById(R.id.panel_preferences_detail);
		// The option's name reaches the confirm screen as the first row of its preferences panel.
		assertEquals("Child seat", ((TextView) options.getChildAt(0).findViewById(R.id.text)).getText().toString());
		confirm.findViewById(R.id.button_go).performClick();
		Host.await(confirm::isFinishing);
		Host.back(confirm);
		// The offer for the sent order arrives later, and its first route's price must still carry
		// the seat surcharge.
		Host.await(() -> !app.getPendingOffer().getRoutes().isEmpty());
		assertEquals(String.valueOf(comfort + 150), app.getPendingOffer().getRoutes().get(0).getPrice());
	}

	@Test
	public void corporateAccountIsKeptInItsOwnFields() {
		order.setIndices(3, 2);
		openMain();
		Activity screen = open();
		// The corporate switch sets the payment type; the account fields and the second optimal
		// option are then kept with the order.
		screen.findViewById(R.id.switch_corp_card).performClick();
		type(screen, R.id.editText_corp_number, "acme");
		type(screen, R.id.editText_corp_password, "acme2024");
		type(screen, R.id.editText_corp_name, "Ivan Petrov");
		screen.findViewById(R.id.checkBox_corp_optimal_2).performClick();
		screen.onBackPressed();
		Host.back(screen);
		assertEquals(OrderState.PaymentType.CorpCard, order.getPaymentType());
		assertTrue(price() > 0);

		// Opening the screen again proves the values were kept, not only left in the first
		// instance's fields.
		screen = open();
		assertEquals("acme", text(screen, R.id.editText_corp_number));
		assertEquals("acme2024", text(screen, R.id.editText_corp_password));
		assertEquals("Ivan Petrov", text(screen, R.id.editText_corp_name));
		assertTrue(((CheckBox) screen.findViewById(R.id.checkBox_corp_optimal_2)).isChecked());
	}

	@Test
	public void cardPaymentWithNoSavedCardFallsBackToCash() {
		order.setIndices(2, 1);
		order.setPaymentType(OrderState.PaymentType.CreditCard);
		openMain();
		Activity screen = open();
		// With no saved card the card switch is hidden and cash is chosen, and backing out writes
		// Cash over the card payment set before.
		assertEquals(View.GONE, screen.findViewById(R.id.switch_card).getVisibility());
		assertTrue(((Switch) screen.findViewById(R.id.switch_cash)).isChecked());
		screen.onBackPressed();
		assertEquals(OrderState.PaymentType.Cash, order.getPaymentType());
	}

	@Test
	public void unknownPromoCodeIsRefused() {
		openMain();
		// The promo panel depends on the city's tags, which load only after the main screen opens.
		Host.await(() -> !app.getSelectedCity().getTags().isEmpty());
		Activity screen = open();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.panel_promo_code).getVisibility());
		type(screen, R.id.edit_promo, "PROMO99");
		// Back checks the code before leaving: an unknown one keeps the screen open and sets no
		// label.
		screen.onBackPressed();

		Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Unknown promo code.", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(screen.isFinishing());
		assertNull(order.getLabel());

		type(screen, R.id.edit_promo, "PROMO10");
		// A known code lets back finish the screen at once and stores the code as the order's
		// label.
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
		assertEquals("PROMO10", order.getLabel());
	}
}
