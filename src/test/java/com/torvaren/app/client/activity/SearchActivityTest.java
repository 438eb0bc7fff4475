/*
 * Drives the address search that a stop row of the main screen opens, against a DispatchServer
 * with a signed-in user in Moscow. The helpers tap a stop row, pick or read list rows once they
 * have loaded, and fill house and entrance on the address screen that follows. Each test then
 * reads the text the main screen's stop row shows. Typed text finds streets and objects, the
 * history list offers the map, favourites and recent addresses, and server errors appear in a
 * dialog.
 */
package com.torvaren.app.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torvaren.app.client.Host;
import com.torvaren.app.client.application.RutaxiOnlineApplication;
import com.torvaren.app.client.model.Address;
import com.torvaren.app.client.model.Order;
import com.torvaren.app.client.model.OrderState;
import com.torvaren.app.client.model.PhoneNumber;
import com.torvaren.app.client.requester.ServiceRequester;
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
 * The address search as a tap on an empty stop of the main screen opens it, in Moscow.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	private DispatchServer server;

	@Before
	public void setUp() throws Exception {
		server = Host.serve();
		Host.signIn(server, "9031234567");
		Host.inCity("msk");
	}

	@After
	public void tearDown() {
		// One test sets this property; clearing it keeps later tests from inheriting that value.
		System.clearProperty("dispatch.stepSeconds");
		server.stop();
	}

	/** Taps the stop's row of the main screen and brings up the search it opens. */
	static SearchActivity search(OrderMainActivity main, int row) {
		// row is the stop's index on the main screen, 0 for the first stop and 1 for the second,
		// as the later row checks show.
		OrderMainActivityTest.rows(main).getChildAt(row).findViewById(R.id.layout_element_clickable).performClick();
		return (SearchActivity) Host.next(main);
	}

	static void tap(Activity screen, int listId, int position) {
		ListView list = (ListView) screen.findViewById(listId);
		// Rows may arrive only after a server answer, so the tap waits until the list reaches the
		// position; the view, position and id passed are what the item click listener receives.
		Host.await(() -> list.getCount() > position);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	static String shown(Activity screen, int listId, int position) {
		ListView list = (ListView) screen.findViewById(listId);
		Host.await(() -> list.getCount() > position);
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.text1)).getText().toString();
	}

	/** Gives the house (and entrance) the address screen asks for; returns to the screen before it. */
	static Activity fill(Activity fill, String house, String entrance) {
		((EditText) fill.findViewById(R.id.edit_house)).setText(house);
		((EditText) fill.findViewById(R.id.edit_entrance)).setText(entrance);
		fill.findViewById(R.id.button_ok).performClick();
		return Host.back(fill);
	}

	private static String message() {
		// The dialog appears only after the request answers, so its text is read once one exists.
		Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void aStreetFoundByTypingGetsItsHouseAndFillsTheStop() {
		OrderMainActivity main = OrderMainActivityTest.open(new Intent());
		SearchActivity search = search(main, 0);
		((EditText) search.findViewById(R.id.edit_abc)).setText("Tver");
		ListView found = (ListView) search.findViewById(R.id.list_search_result);
		// The results list fills after the typing; waiting for any row and then asserting the
		// exact count catches both a missing result and an extra one.
		Host.await(() -> found.getCount() > 0);
		assertEquals(1, found.getCount());
		assertEquals(View.VISIBLE, search.findViewById(R.id.panel_search_result).getVisibility());
		tap(search, R.id.list_search_result, 0);

		Activity fill = Host.next(search);
		// OK with no house must leave the address screen open and say why.
		fill.findViewById(R.id.button_ok).performClick();
		assertEquals("Enter the house number.", message());
		assertFalse(fill.isFinishing());
		// fill returns the search screen, and one more back reaches the main screen, whose first
		// stop then reads street, house and entrance.
		Host.back(fill(fill, "12", "3"));
		assertEquals("Street Tverskaya street, house 12 entrance 3", OrderMainActivityTest.row(main, 0));
	}

	@Test
	public void anotherObjectFillsTheStopAtOnce() {
		OrderMainActivity main = OrderMainActivityTest.open(new Intent());
		SearchActivity search = search(main, 1);
		((EditText) search.findViewById(R.id.edit_abc)).setText("square");
		tap(search, R.id.list_search_result, 0);

		// Host.next brings up the screen the pick started; two backs then return through search to
		// the main screen.
		Host.back(Host.back(Host.next(search)));
		assertEquals("Red Square", OrderMainActivityTest.row(main, 1));
	}

	@Test
	public void fewerThanThreeLettersSearchNothing() throws Exception {
		SearchActivity search = search(OrderMainActivityTest.open(new Intent()), 0);
		((EditText) search.findViewById(R.id.edit_abc)).setText("Tv");
		// The sleep lets real time pass, so a timed search would have fired; the always-true await
		// then gives queued work a turn before the checks.
		Thread.sleep(800);
		Host.await(() -> true);

		assertEquals(View.VISIBLE, search.findViewById(R.id.panel_hint).getVisibility());
		// A null result shows that no address request was answered at all, not only that the list
		// is empty.
		assertNull(RutaxiOnlineApplication.getInstance().getAddressObjectsResult());
		assertEquals(0, ((ListView) search.findViewById(R.id.list_search_result)).getCount());
	}

	@Test
	public void aServerErrorShowsItsText() {
		SearchActivity search = search(OrderMainActivityTest.open(new Intent()), 0);
		// The saved password changes after the screen has opened, so the request the typing sends
		// fails, and the server's message is shown in the dialog.
		RutaxiOnlineApplication.getInstance().saveSession("7", "9031234567", "1");
		((EditText) search.findViewById(R.id.edit_abc)).setText("Tver");
		assertEquals("Wrong password", message());
		assertEquals(0, ((ListView) search.findViewById(R.id.list_search_result)).getCount());
	}

	@Test
	public void aRecentAddressIsListedAndPickedAgain() {
		RutaxiOnlineApplication app = RutaxiOnlineApplication.getInstance();
		// The order is sent first so that both of its addresses enter the search history.
		OrderState order = Host.order(new Address(1, "s2", "Arbat street", "7", ""), new Address(2, "o2", "Red Square"));
		PhoneNumber user = app.getSession();
		ServiceRequester requester = app.getServiceRequester();
		int id = requester.queuePutOrder(app.getSelectedCity().getCode(), user.getCountryCode(), user.getLogin(), user.getPassword(), order, null, false);
		Host.await(() -> !requester.isPending(id));
		order.reset();
		// A very short step lets the sent order's states pass on the server almost at once.
		System.setProperty("dispatch.stepSeconds", "0.001");

		OrderMainActivity main = OrderMainActivityTest.open(new Intent());
		// The history loads after the main screen opens; its two entries are the two addresses of
		// the sent order.
		Host.await(() -> app.getSearchHistory() != null && app.getSearchHistory().size() == 2);
		SearchActivity search = search(main, 0);
		// The history list starts with fixed entries, such as the map at 0 and the favourites at
		// 1; the recent addresses start at 4, and a street shows its house with an empty entrance.
		assertEquals("Street Arbat street, house 7 ", shown(search, R.id.list_history, 4));
		assertEquals("Red Square", shown(search, R.id.list_history, 5));
		tap(search, R.id.list_history, 4);

		// Picking a street from the history asks for house and entrance again.
		Host.back(fill(Host.next(search), "7", "2"));
		assertEquals("Street Arbat street, house 7 entrance 2", OrderMainActivityTest.row(main, 0));
	}

	@Test
	public void theMapEntryAsksForTheLocationPermission() {
		SearchActivity search = search(OrderMainActivityTest.open(new Intent()), 0);
		// Row 0 opens the map, which first asks for the coarse location permission.
		tap(search, R.id.list_history, 0);
		assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, Shadows.shadowOf(search).getLastRequestedPermission().requestedPermissions[0]);
	}

	@Test
	public void aFavouriteFillsTheStopWithItsComment() {
		RutaxiOnlineApplication app = RutaxiOnlineApplication.getInstance();
		PhoneNumber user = app.getSession();
		ServiceRequester requester = app.getServiceRequester();
		// The favourite is stored on the server before the main screen opens, so the favourites
		// list can load it.
		int id = requester.queueAddFavorite(app.getSelectedCity().getCode(), user.getCountryCode(), user.getLogin(), user.getPassword(),
				new Order(1, null, "s2", "Arbat street", "7", "", "Home", "Gate code 15"));
		Host.await(() -> !requester.isPending(id));

		OrderMainActivity main = OrderMainActivityTest.open(new Intent());
		SearchActivity search = search(main, 0);
		tap(search, R.id.list_history, 1);
		Activity favorites = Host.next(search);
		tap(favorites, R.id.listView_favorites, 0);
		Host.back(favorites);

		Host.back(Host.back(Host.next(search)));
		assertEquals("Street Arbat street, house 7 ", OrderMainActivityTest.row(main, 0));
		// The stop gets type 1001 and the favourite's comment becomes the route name, so a
		// favourite carries more than the address text.
		assertEquals(1001, app.getRouteState().getStop(0).getType());
		assertEquals("Gate code 15", app.getRouteState().getRouteName());
	}
}
