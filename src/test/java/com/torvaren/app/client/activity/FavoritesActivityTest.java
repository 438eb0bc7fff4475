/*
 * Exercises favourite places in Moscow. A favourite is added from a recent address, edited and
 * deleted from the drawer's favourites list, edited across a screen turn, and picked from a stop's
 * address search into the route. setUp starts the server, signs in and picks Moscow; tearDown
 * clears the dispatch step property one test sets and stops the server. addHome saves a favourite
 * straight through the application's service requester, so tests can start with one saved entry.
 * shown renders a list row through the adapter to read its texts.
 */
package com.torvaren.app.client.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torvaren.app.client.Host;
import com.torvaren.app.client.application.RutaxiOnlineApplication;
import com.torvaren.app.client.model.Address;
import com.torvaren.app.client.model.Order;
import com.torvaren.app.client.model.PhoneNumber;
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
import org.robolectric.shadows.ShadowAlertDialog;

import dispatch.DispatchServer;

/**
 * Favourite places in Moscow, from the main screen: managed from the drawer, picked from the address
 * search of a stop.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesActivityTest {

	private DispatchServer server;

	@Before
	public void setUp() throws Exception {
		server = Host.serve();
		Host.signIn(server, "9161234567");
		Host.inCity("msk");
	}

	@After
	public void tearDown() {
		// Cleared here so the short step set inside a test does not carry into the next one.
		System.clearProperty("dispatch.stepSeconds");
		server.stop();
	}

	private static String shown(ListView list, int position, int id) {
		// getView with a null recycled view builds the row for that position, so the text follows
		// the adapter's current data.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	private static void text(Activity screen, int id, String value) {
		((EditText) screen.findViewById(id)).setText(value);
	}

	/** Saves the favourite being edited; returns to the list. */
	private static void save(Activity edit) {
		edit.findViewById(R.id.button_save).performClick();
		// Waiting for the edit screen to finish means its result is set before going back to the
		// list.
		Host.await(edit::isFinishing);
		Host.back(edit);
	}

	@Test
	public void addsEditsAndDeletesAFavourite() {
		// A ride from Tverskaya street 5, entrance 2, puts it among the recent addresses.
		System.setProperty("dispatch.stepSeconds", "0.001");
		// The ride is sent before the main screen opens, so its pickup is among the recent
		// addresses the search lists.
		OrderMainActivityTest.send(new Address(1, "s1", "Tverskaya street", "5", "2"), new Address(2, "o2", "Red Square"));
		OrderMainActivity main = OrderMainActivityTest.open(new Intent());
		ListView drawer = main.findViewById(R.id.list_navigation_drawer);
		// Item 1 is clicked only after the drawer has its eight items.
		Host.await(() -> drawer.getAdapter().getCount() == 8);
		Shadows.shadowOf(drawer).performItemClick(1);
		FavoritesActivity favorites = (FavoritesActivity) Host.next(main);
		ListView list = favorites.findViewById(R.id.listView_favorites);

		favorites.findViewById(R.id.button_add).performClick();
		Activity edit = Host.next(favorites);
		edit.findViewById(R.id.text_name).performClick();
		Activity search = Host.next(edit);
		ListView recent = search.findViewById(R.id.list_history);
		// The scan starts at row 3 and moves forward until the Tverskaya street address; it has no
		// end check, so that address must be in the list.
		int at = 3;
		while (!"Tverskaya street".equals(((Address) recent.getAdapter().getItem(at)).getStreet())) at++;
		recent.performItemClick(recent.getAdapter().getView(at, null, recent), at, at);
		Host.back(search);
		assertEquals("Tverskaya street", ((TextView) edit.findViewById(R.id.text_name)).getText().toString());
		// The entrance, 2, is copied from the picked recent address.
		assertEquals("2", ((EditText) edit.findViewById(R.id.edit_entrance)).getText().toString());
		text(edit, R.id.edit_title, "Home");
		text(edit, R.id.edit_comment, "Gate code 12");
		save(edit);
		Host.await(() -> list.getAdapter().getCount() == 1);
		assertEquals("Home", shown(list, 0, R.id.textView_title));
		// The house 5 and the entrance 2 are both part of the address line.
		assertEquals("Street Tverskaya street, house 5 entrance 2", shown(list, 0, R.id.textView_address));
		assertEquals("Gate code 12", shown(list, 0, R.id.textView_comment));

		Shadows.shadowOf(list).performItemClick(0);
		edit = Host.next(favorites);
		assertEquals("Home", ((EditText) edit.findViewById(R.id.edit_title)).getText().toString());
		text(edit, R.id.edit_title, "Work");
		text(edit, R.id.edit_house, "7");
		save(edit);
		Host.await(() -> "Work".equals(shown(list, 0, R.id.textView_title)));
		// Changing the house to 7 leaves the entrance 2 as it was.
		assertEquals("Street Tverskaya street, house 7 entrance 2", shown(list, 0, R.id.textView_address));

		// The remove icon asks for confirmation first; the positive button then deletes the
		// favourite.
		list.getAdapter().getView(0, null, list).findViewById(R.id.imageView_remove).performClick();
		Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.await(() -> list.getAdapter().isEmpty());
	}

	/** Adds the account's favourite "Home" (Tverskaya street 5, entrance 2) at the stand-in. */
	private static void addHome() {
		RutaxiOnlineApplication app = RutaxiOnlineApplication.getInstance();
		PhoneNumber user = app.getSession();
		ServiceRequester requester = app.getServiceRequester();
		// Uses the selected city's code and the session's country code, login and password, so
		// setUp's sign-in and city choice must come first.
		int id = requester.queueAddFavorite(app.getSelectedCity().getCode(), user.getCountryCode(), user.getLogin(), user.getPassword(),
				new Order(1, null, "s1", "Tverskaya street", "5", "2", "Home", "Gate code 12"));
		// Waits until the request is no longer pending, so the favourite exists before any screen
		// loads the list.
		Host.await(() -> !requester.isPending(id));
	}

	@Test
	public void anEditedFavouriteIsSavedAfterTheScreenTurns() {
		addHome();
		RutaxiOnlineApplication app = RutaxiOnlineApplication.getInstance();
		FavoritesActivity favorites = Host.launch(FavoritesActivity.class, new Intent(app, FavoritesActivity.class));
		ListView list = favorites.findViewById(R.id.listView_favorites);
		Host.await(() -> list.getAdapter().getCount() == 1);

		Shadows.shadowOf(list).performItemClick(0);
		// The edit intent is taken from the favourites screen and started by hand, so the test
		// controls the edit screen's life cycle.
		Intent started = Shadows.shadowOf(favorites).getNextStartedActivityForResult().intent;
		ActivityController<EditFavoriteActivity> controller = Robolectric.buildActivity(EditFavoriteActivity.class, started).setup();
		// The screen turns before any edit; the name field must still show the favourite's street
		// afterwards.
		controller.recreate();
		Activity edit = controller.get();
		assertEquals("Tverskaya street", ((TextView) edit.findViewById(R.id.text_name)).getText().toString());
		text(edit, R.id.edit_title, "Work");
		edit.findViewById(R.id.button_save).performClick();
		Host.await(edit::isFinishing);
		// The result is delivered by hand, because this edit screen was not started through the
		// favourites screen.
		Shadows.shadowOf(favorites).receiveResult(started, Shadows.shadowOf(edit).getResultCode(), Shadows.shadowOf(edit).getResultIntent());
		Host.await(() -> "Work".equals(shown(list, 0, R.id.textView_title)));
		assertEquals("Street Tverskaya street, house 5 entrance 2", shown(list, 0, R.id.textView_address));
	}

	@Test
	public void aFavouritePickedInTheSearchGoesToTheOrder() {
		addHome();
		RutaxiOnlineApplication app = RutaxiOnlineApplication.getInstance();

		OrderMainActivity main = OrderMainActivityTest.open(new Intent());
		// Row 1 is the route's second stop.
		OrderMainActivityTest.rows(main).getChildAt(1).findViewById(R.id.layout_element_clickable).performClick();
		SearchActivity search = (SearchActivity) Host.next(main);
		ListView recent = search.findViewById(R.id.list_history);
		// Row 1 of this search history list opens the favourites list.
		recent.performItemClick(recent.getAdapter().getView(1, null, recent), 1, 1);
		FavoritesActivity favorites = (FavoritesActivity) Host.next(search);
		ListView list = favorites.findViewById(R.id.listView_favorites);
		Host.await(() -> list.getAdapter().getCount() == 1);
		Shadows.shadowOf(list).performItemClick(0);
		// The first back leaves favourites with the picked entry, the second leaves the search
		// screen.
		Host.back(Host.back(favorites));

		assertEquals("Street Tverskaya street, house 5 entrance 2", OrderMainActivityTest.row(main, 1));
		Address stop = app.getRouteState().getStop(1);
		assertEquals(1001, stop.getType());
		// The stop keeps type 1001 and, as its name, the favourite's id rather than its street.
		assertEquals(app.getFavorites().get(0).getId(), stop.getName());
	}
}
