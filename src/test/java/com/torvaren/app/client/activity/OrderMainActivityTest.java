/*
 * Robolectric tests that drive OrderMainActivity through its views against a DispatchServer that
 * setUp starts for each test, signed in and set to Moscow. Most tests seed the route with
 * Host.order or send, launch the screen with open, then click rows, drawer entries and dialogs and
 * compare the row texts and the shown price. The route state, selected city and session live on
 * the RutaxiOnlineApplication instance that both the helpers and the activity read, so each test
 * sets them before calling open. The static helpers here are reused by other tests in the package.
 */
package com.torvaren.app.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.torvaren.app.client.Host;
import com.torvaren.app.client.application.RutaxiOnlineApplication;
import com.torvaren.app.client.model.TimeSetting;
import com.torvaren.app.client.dialog.WhenDialog;
import com.torvaren.app.client.model.Address;
import com.torvaren.app.client.model.DeepLinkParams;
import com.torvaren.app.client.model.OrderState;
import com.torvaren.app.client.model.PhoneNumber;
import com.torvaren.app.client.model.Route;
import com.torvaren.app.client.model.RouteOptions;
import com.torvaren.app.client.requester.ServiceRequester;
import com.torvaren.jto.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Calendar;

import dispatch.DispatchServer;

/**
 * The main screen as city detection opens it, signed in, in Moscow unless a test says otherwise.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderMainActivityTest {

	/**
	 * Row 0 renders this address as "Street Tverskaya street, house 12 " with a trailing space,
	 * the exact text several assertions compare against.
	 */
	static final Address TVERSKAYA = new Address(1, "s1", "Tverskaya street", "12", "");
	/**
	 * Built with the three-argument constructor; its row shows only the text "Sheremetyevo
	 * airport".
	 */
	static final Address SHEREMETYEVO = new Address(3, "a1", "Sheremetyevo airport");

	/**
	 * Started in setUp and stopped in tearDown, so each test gets its own server.
	 */
	private DispatchServer server;

	@Before
	public void setUp() throws Exception {
		// signIn is handed this server, so the server has to exist first.
		server = Host.serve();
		Host.signIn(server, "9991234567");
		// Moscow is the default; tests needing another city switch it later through the selectCity
		// call, a deep link or the city picker.
		Host.inCity("msk");
	}

	@After
	public void tearDown() {
		// System properties are shared by the whole JVM, so the value the history test sets must
		// not carry over into later tests.
		System.clearProperty("dispatch.stepSeconds");
		server.stop();
	}

	/**
	 * setClass changes the given intent in place and keeps its extras, which is how the deep link
	 * and location tests pass their data.
	 */
	static OrderMainActivity open(Intent intent) {
		return Host.launch(OrderMainActivity.class, intent.setClass(RutaxiOnlineApplication.getInstance(), OrderMainActivity.class));
	}

	/**
	 * Throws ClassCastException if the id is not a TextView and NullPointerException if the parent
	 * has no such view.
	 */
	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Each child is one route point row, in route order, so a child index is the stop position.
	 */
	static LinearLayout rows(Activity main) {
		return main.findViewById(R.id.panel_elements);
	}

	/**
	 * getChildAt returns null past the last row, so asking for a missing row fails with
	 * NullPointerException.
	 */
	static String row(Activity main, int i) {
		return text(rows(main).getChildAt(i), R.id.text_point);
	}

	/** Waits for the price request to end and returns the price as shown. */
	static String price(Activity main) {
		// Reading while the progress bar is still visible would return the old price or an empty
		// one.
		Host.await(() -> main.findViewById(R.id.panel_progress_bar).getVisibility() != View.VISIBLE);
		View form = main.findViewById(R.id.container);
		// With no price both views are empty and " " trims to "", which is what tests expect while
		// a stop is missing; otherwise for example "350" and "RUB" give "350 RUB".
		return (text(form, R.id.textView_price) + " " + text(form, R.id.textView_money)).trim();
	}

	/** Taps the row; the address screen it opens hands the place back. */
	static void pick(OrderMainActivity main, int row, Address place) {
		// Tapping a row that has no address opens the search screen, which Host.next returns.
		rows(main).getChildAt(row).findViewById(R.id.layout_element_clickable).performClick();
		Activity search = Host.next(main);
		// route_point_id tells the form which row to fill; the other extras come from the Address
		// getters, so picking SHEREMETYEVO into row 1 sends 1, type 3 and its name fields.
		search.setResult(Activity.RESULT_OK, new Intent().putExtra("route_point_id", row).putExtra("type_object", place.getType())
				.putExtra("object_id", place.getName()).putExtra("object_name", place.getStreet()).putExtra("object_house", place.getHouse()));
		// The result is set before finish, and Host.back then returns control to the form, which
		// fills the row.
		search.finish();
		Host.back(search);
	}

	/** Sends an order as the confirm screen does; returns its id. */
	static String send(Address... stops) {
		// Places the order without any screen, using the signed-in session and the selected city's
		// code.
		RutaxiOnlineApplication app = RutaxiOnlineApplication.getInstance();
		PhoneNumber user = app.getSession();
		ServiceRequester requester = app.getServiceRequester();
		int id = requester.queuePutOrder(app.getSelectedCity().getCode(), user.getCountryCode(), user.getLogin(), user.getPassword(),
				Host.order(stops), null, false);
		// The put-order result is read below, so the request must have finished first.
		Host.await(() -> !requester.isPending(id));
		// Host.order fills the shared route state; resetting it leaves the form empty for the next
		// open.
		app.getRouteState().reset();
		// The history test compares this value with the order_id that the feedback screen
		// receives.
		return app.getPutOrderResult().getSubtitle();
	}

	/** Picks the item of the history row's menu in the drawer. */
	static void historyMenu(ListView drawer, int position, int item) {
		// The row is built through the adapter rather than taken from the list on screen, so it
		// works without any layout pass.
		drawer.getAdapter().getView(position, null, drawer).findViewById(R.id.button_menu).performClick();
		// Each menu click replaces the latest popup, so the item runs on the menu that was just
		// opened.
		ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
	}

	static String shownMessage() {
		// Message dialogs can appear after a network reply, so this polls until one exists.
		Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void rowsOpenTheSearchOrTheAddressEditor() {
		// Only the first stop is filled, so row 1 starts empty.
		Host.order(TVERSKAYA);
		OrderMainActivity main = open(new Intent());
		assertEquals("Street Tverskaya street, house 12 ", row(main, 0));
		assertEquals("", row(main, 1));

		// A filled row opens FillAddressActivity in edit mode with the house number, not the
		// search screen.
		rows(main).getChildAt(0).findViewById(R.id.layout_element_clickable).performClick();
		Intent edit = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(FillAddressActivity.class.getName(), edit.getComponent().getClassName());
		assertTrue(edit.getBooleanExtra("type_edit", false));
		assertEquals("12", edit.getStringExtra("object_house"));

		pick(main, 1, SHEREMETYEVO);
		assertEquals("Sheremetyevo airport", row(main, 1));
		// A price appears once both stops have places.
		assertTrue(price(main).matches("\\d+ RUB"));
	}

	@Test
	public void stopsAreAddedMovedAndDeletedEachTimePricedAgain() {
		Host.order(TVERSKAYA, SHEREMETYEVO);
		OrderMainActivity main = open(new Intent());
		String direct = price(main);

		// The added third row is empty, so the price is cleared until it is filled.
		main.findViewById(R.id.panel_add).performClick();
		assertEquals(3, rows(main).getChildCount());
		assertEquals("", price(main));
		pick(main, 2, new Address(2, "o2", "Red Square"));
		String viaAirport = price(main);
		// The server prices each route differently, so adding a stop must change the shown price.
		assertNotEquals(direct, viaAirport);

		// Moving row 2 up swaps it with row 1, and the new order is priced again.
		rows(main).getChildAt(2).findViewById(R.id.panel_move_up).performClick();
		assertEquals("Red Square", row(main, 1));
		String viaSquare = price(main);
		assertNotEquals(viaAirport, viaSquare);

		// The row menu's delete item removes the stop and the rest move up.
		rows(main).getChildAt(1).findViewById(R.id.button_menu).performClick();
		ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.menu_delete, 0);
		assertEquals(2, rows(main).getChildCount());
		assertEquals("Sheremetyevo airport", row(main, 1));
		// With the original two stops restored, the price matches the first one exactly.
		assertEquals(direct, price(main));
	}

	@Test
	public void priceComesWithTheNoteAndTheShorterStopOrder() {
		Host.order(TVERSKAYA, SHEREMETYEVO, new Address(2, "o2", "Red Square"));
		OrderMainActivity main = open(new Intent());
		// Three stops were ordered with the airport before Red Square.
		assertTrue(price(main).matches("\\d+ RUB"));

		main.findViewById(R.id.textView_price).performClick();
		String message = shownMessage();
		// The note lists Red Square before the airport, the order the route is priced in; (?s)
		// lets .* cross line breaks.
		assertTrue(message, message.matches("(?s).*Red Square\n.*Sheremetyevo airport\n.*km, Economy"));
	}

	@Test
	public void refusedPriceShowsTheServersText() {
		// The server does not price this route in Moscow, so no number is shown.
		Host.order(TVERSKAYA, new Address(3, "a21", "Pulkovo airport"));
		OrderMainActivity main = open(new Intent());
		// The form shows a fixed placeholder string instead of the price.
		assertEquals(main.getString(R.string.fragment_placeholder_text_05), price(main));

		// The error button shows the text the server sent with its refusal.
		main.findViewById(R.id.button_price_info_error).performClick();
		assertEquals("Unknown address of stop 2", shownMessage());
	}

	@Test
	public void sentOrderResetsTheFormAndOpensTheOrdersInProgress() {
		Host.order(TVERSKAYA, SHEREMETYEVO);
		OrderMainActivity main = open(new Intent());
		price(main);
		// getNextStartedActivity takes the intent off the queue, so each check sees only the
		// screen its own click started.
		main.findViewById(R.id.layout_tariff).performClick();
		assertEquals(SetTariffActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.layout_preferences).performClick();
		assertEquals(SetPreferencesActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// The order button opens the confirm screen, and its go button sends the order.
		main.findViewById(R.id.button_order).performClick();
		Activity confirm = Host.next(main);
		confirm.findViewById(R.id.button_go).performClick();
		// The confirm screen finishes only after the send completes.
		Host.await(confirm::isFinishing);
		Host.back(confirm);

		// After sending, the form resets both the stops and the price.
		assertEquals("", row(main, 0));
		assertEquals("", price(main));
		Intent orders = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(OrdersStateActivity_v2.class.getName(), orders.getComponent().getClassName());
		// The orders screen is told it was opened from the confirm screen.
		assertTrue(orders.getBooleanExtra("from_confirm", false));
	}

	@Test
	public void deepLinkFillsTheRouteInItsCity() {
		// The deep link switches the city to spb and fills both stops from DeepLinkParams, before
		// any price request.
		OrderMainActivity main = open(new Intent().putExtra("external_city", "spb").putExtra("is_deep_links", true)
				.putExtra("deep_links_parameters", new DeepLinkParams("s21", "Nevsky avenue", "10", "2", "r21", "Moskovsky railway station",
						null, "Gate 3", "partner")));
		OrderState order = RutaxiOnlineApplication.getInstance().getRouteState();
		assertEquals("spb", RutaxiOnlineApplication.getInstance().getCityId());
		// The house and entrance from the link both show in the first row.
		assertEquals("Street Nevsky avenue, house 10 entrance 2", row(main, 0));
		assertEquals("Moskovsky railway station", row(main, 1));
		// The link also carries a route name and a tag into the order state.
		assertEquals("Gate 3", order.getRouteName());
		assertEquals("partner", order.getTag());
		assertTrue(price(main).matches("\\d+ RUB"));
	}

	@Test
	public void detectedLocationPicksTheNearestTownAndTheStreetThere() {
		// spb is selected first so the test can see detection move the city.
		RutaxiOnlineApplication.getInstance().selectCity("spb");
		OrderMainActivity main = open(new Intent().putExtra("is_detected_location", true)
				.putExtra("detected_lat", 55.7640).putExtra("detected_lon", 37.6050));
		// The detected point lies in Moscow, so the city switches back to msk.
		assertEquals("msk", RutaxiOnlineApplication.getInstance().getCityId());
		// The street lookup is asynchronous and the house number varies, so only the prefix is
		// awaited.
		Host.await(() -> row(main, 0).startsWith("Street Tverskaya street, house "));
	}

	@Test
	public void drawerRowsOpenTheirScreens() {
		OrderMainActivity main = open(new Intent());
		// Indexed by drawer position: 0 is the city picker, skipped by the loop, and 4 starts a
		// phone call, so it is checked by its data URI rather than a class.
		String[] screens = {null, FavoritesActivity.class.getName(), ProfileActivity.class.getName(), FeedbackActivity.class.getName(),
				null, CardsManagementActivity.class.getName(), HistoryActivity.class.getName()};
		ListView drawer = main.findViewById(R.id.list_navigation_drawer);
		for (int i = 1; i < screens.length; i++) {
			Shadows.shadowOf(drawer).performItemClick(i);
			Intent started = Shadows.shadowOf(main).getNextStartedActivity();
			assertEquals(i == 4 ? "tel:74950000000" : screens[i], i == 4 ? started.getData().toString() : started.getComponent().getClassName());
		}

		// Coming back from the profile screen with RESULT_OK closes the form and restarts from
		// SplashActivity.
		Shadows.shadowOf(drawer).performItemClick(2);
		Activity profile = Host.next(main);
		profile.setResult(Activity.RESULT_OK, new Intent());
		profile.finish();
		Host.back(profile);
		assertTrue(main.isFinishing());
		assertEquals(SplashActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void promoBannerOpensTheLandingPage() {
		OrderMainActivity main = open(new Intent());
		View banner = main.findViewById(R.id.panel_rebranding_all);
		// The banner is visible in Moscow without any setup.
		assertEquals(View.VISIBLE, banner.getVisibility());
		banner.performClick();
		Activity landing = Host.next(main);
		// The landing screen sets a WebView as its only content view.
		WebView page = (WebView) ((ViewGroup) landing.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("https://promo.example/russia", Shadows.shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void historyRowsOrderAgainOrBackGiveFeedbackAndAreDeleted() {
		// Set before the two orders are sent; tearDown clears it.
		System.setProperty("dispatch.stepSeconds", "0.001");
		String older = send(TVERSKAYA, SHEREMETYEVO);
		send(new Address(2, "o1", "Bolshoi Theatre"), new Address(2, "o2", "Red Square"));
		OrderMainActivity main = open(new Intent());
		ListView drawer = main.findViewById(R.id.list_navigation_drawer);
		// 9 drawer rows once both orders are listed: position 8 holds the older order and 7 the
		// newer one, as the checks below show.
		Host.await(() -> drawer.getAdapter().getCount() == 9);

		// Retry fills the form with the older order's route in its original direction.
		historyMenu(drawer, 8, R.id.menu_retry);
		assertTrue(row(main, 0).startsWith("Street Tverskaya street, house 12"));
		assertEquals("Sheremetyevo airport", row(main, 1));
		// Repeat-back reverses the route, so the airport becomes the first stop.
		historyMenu(drawer, 8, R.id.menu_repeate_back);
		assertEquals("Sheremetyevo airport", row(main, 0));
		assertTrue(price(main).matches("\\d+ RUB"));
		historyMenu(drawer, 8, R.id.menu_feedback);
		// Feedback opens with the id that send returned for that order.
		assertEquals(older, Shadows.shadowOf(main).getNextStartedActivity().getStringExtra("order_id"));

		// Position 6 opens the history screen, as in drawerRowsOpenTheirScreens.
		Shadows.shadowOf(drawer).performItemClick(6);
		Activity history = Host.next(main);
		ListView list = history.findViewById(R.id.listView_history);
		// The first row of the history screen is the newer order; its repeat button fills the form
		// when the screen closes.
		list.getAdapter().getView(0, null, list).findViewById(R.id.image_repeat).performClick();
		Host.back(history);
		assertEquals("Bolshoi Theatre", row(main, 0));

		// Deleting one order takes the drawer from 9 rows to 8.
		historyMenu(drawer, 7, R.id.menu_delete);
		Host.await(() -> drawer.getAdapter().getCount() == 8);
		// The clear control in row 6 takes the drawer from 8 rows to 6.
		drawer.getAdapter().getView(6, null, drawer).findViewById(R.id.panel_clear).performClick();
		Host.await(() -> drawer.getAdapter().getCount() == 6);
	}

	@Test
	public void timeDialogPreorderIsShownAndPricedAgain() {
		Host.order(TVERSKAYA, SHEREMETYEVO);
		OrderMainActivity main = open(new Intent());
		price(main);
		// The time dialog is added as a fragment after the click, so the test waits for its tag.
		main.findViewById(R.id.layout_when).performClick();
		Host.await(() -> main.getSupportFragmentManager().findFragmentByTag("set_time_dialog") != null);
		View dialog = main.getSupportFragmentManager().findFragmentByTag("set_time_dialog").getView();
		((CheckBox) dialog.findViewById(R.id.checkBox_now)).setChecked(false);
		// The assertion below expects these three picker values to show as the day from
		// placeholder_text_02 at 9:30.
		turn(dialog, R.id.numberPicker_when, 2);
		turn(dialog, R.id.numberPicker_hours, 9);
		turn(dialog, R.id.numberPicker_minutes, 6);
		dialog.findViewById(R.id.button_ok).performClick();

		// Pressing OK starts a new price request at once.
		assertEquals(View.VISIBLE, main.findViewById(R.id.panel_progress_bar).getVisibility());
		assertTrue(price(main).matches("\\d+ RUB"));
		assertWhen(main, R.string.fragment_placeholder_text_02, 9, 30);
	}

	@Test
	public void timeDialogKeepsTheDayOfAPreorderLaterInTheDay() {
		// 73 hours ahead is three days and an hour later; with the minutes zeroed, the preorder
		// falls on a day other than today.
		Calendar at = Calendar.getInstance();
		at.add(Calendar.HOUR_OF_DAY, 73);
		at.set(Calendar.MINUTE, 0);
		TimeSetting time = Host.order(TVERSKAYA, SHEREMETYEVO).getTimeSetting();
		// The time setting is disabled and given the later time before the screen opens, so the
		// dialog starts from that preorder.
		time.setEnabled(false);
		time.setTime(at.getTime());
		OrderMainActivity main = open(new Intent());
		main.findViewById(R.id.layout_when).performClick();
		Host.await(() -> main.getSupportFragmentManager().findFragmentByTag("set_time_dialog") != null);
		// OK without touching any picker must keep the stored day.
		main.getSupportFragmentManager().findFragmentByTag("set_time_dialog").getView().findViewById(R.id.button_ok).performClick();

		Calendar kept = Calendar.getInstance();
		kept.setTime(RutaxiOnlineApplication.getInstance().getRouteState().getTimeSetting().getTime());
		assertEquals(at.get(Calendar.DAY_OF_YEAR), kept.get(Calendar.DAY_OF_YEAR));
	}

	static void turn(View dialog, int picker, int value) {
		NumberPicker view = dialog.findViewById(picker);
		// NumberPicker.setValue does not notify the listener, so the test calls the listener
		// itself, passing 0 as the old value.
		view.setValue(value);
		Shadows.shadowOf(view).getOnValueChangeListener().onValueChange(view, 0, value);
	}

	/**
	 * Builds today's date at hour:minute and formats it with the device's time format, so only the
	 * time text is compared; the day is checked through the string resource.
	 */
	static void assertWhen(Activity main, int day, int hour, int minute) {
		Calendar at = Calendar.getInstance();
		at.set(Calendar.HOUR_OF_DAY, hour);
		at.set(Calendar.MINUTE, minute);
		View form = main.findViewById(R.id.container);
		assertEquals(main.getString(day), text(form, R.id.text_when));
		assertEquals(android.text.format.DateFormat.getTimeFormat(main).format(at.getTime()), text(form, R.id.text_time));
	}

	@Test
	public void dateCheckHandsItsTimeToTheForm() {
		OrderMainActivity main = open(new Intent());
		Calendar tomorrow = Calendar.getInstance();
		// Tomorrow at 8:15, handed to the dialog as a Date under "date" with is_now false.
		tomorrow.add(Calendar.DAY_OF_YEAR, 1);
		tomorrow.set(Calendar.HOUR_OF_DAY, 8);
		tomorrow.set(Calendar.MINUTE, 15);
		Bundle args = new Bundle();
		args.putBoolean("is_now", false);
		args.putSerializable("date", tomorrow.getTime());
		WhenDialog check = new WhenDialog();
		check.setArguments(args);
		// The dialog is shown directly under its own tag, without going through the form's when
		// row.
		check.show(main.getSupportFragmentManager(), "date_check");
		Host.await(() -> check.getView() != null);
		check.getView().findViewById(R.id.button_ok).performClick();

		// The form shows the same day string as for the value 2 of the day picker in the preorder
		// test.
		assertWhen(main, R.string.fragment_placeholder_text_02, 8, 15);
	}

	@Test
	public void cityPickerDialogMovesTheOrderToThePickedCity() {
		Host.order(TVERSKAYA, SHEREMETYEVO);
		Route spb = null;
		// Finds spb by title; if no city has that title, spb stays null and the loop below fails.
		for (Route city : RutaxiOnlineApplication.getInstance().getCities()) {
			if (city.getTitle().equals("spb")) spb = city;
		}
		// A town where no tariff takes cards: the drawer has no card row there.
		for (RouteOptions tariff : spb.getSteps()) tariff.setMoving(false);
		OrderMainActivity main = open(new Intent());
		ListView drawer = main.findViewById(R.id.list_navigation_drawer);
		// Drawer position 0 opens the city picker dialog.
		Shadows.shadowOf(drawer).performItemClick(0);
		Host.await(() -> main.getSupportFragmentManager().findFragmentByTag("city_picker_dialog") != null);
		View dialog = main.getSupportFragmentManager().findFragmentByTag("city_picker_dialog").getView();
		Spinner cities = dialog.findViewById(R.id.spinner_dialog_city);
		// The spinner's positions follow the cities list, so the list index selects spb.
		cities.setSelection(RutaxiOnlineApplication.getInstance().getCities().indexOf(spb));
		dialog.findViewById(R.id.button_ok).performClick();

		OrderState order = RutaxiOnlineApplication.getInstance().getRouteState();
		assertEquals("spb", RutaxiOnlineApplication.getInstance().getCityId());
		// Switching city clears the stops seeded in Moscow.
		assertNull(order.getStop(0));
		assertEquals(4, order.getStartIndex());
		assertEquals("", row(main, 0));
		// Drawer row 0 shows the name of the current city.
		assertEquals("Saint Petersburg", text(drawer.getAdapter().getView(0, null, drawer), R.id.text_action));
		// Without the card row the drawer has 5 rows, so history moves from position 6 to 5.
		assertEquals(5, drawer.getAdapter().getCount());
		Shadows.shadowOf(drawer).performItemClick(5);
		assertEquals(HistoryActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
