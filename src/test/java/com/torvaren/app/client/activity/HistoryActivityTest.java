/*
 * Checks the order history reached from the main screen's drawer after two finished rides. Its
 * rows list the stops newest ride first. The repeat icon copies a ride's stops into the main
 * screen's route. A confirmed delete reloads the list with one order. setUp sends both rides with
 * the dispatch step at a millisecond, opens the main screen, waits for the drawer and opens item
 * 6; tearDown clears that property and stops the server.
 */
package com.torvaren.app.client.activity;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torvaren.app.client.Host;
import com.torvaren.app.client.model.Address;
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
 * The order history opened from the main screen's drawer after two rides in Moscow: Bolshoi Theatre
 * to Red Square, then Tverskaya street 5 (entrance 2) to Sheremetyevo airport.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

	private DispatchServer server;
	private OrderMainActivity main;
	private HistoryActivity history;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		server = Host.serve();
		Host.signIn(server, "9161234567");
		Host.inCity("msk");
		// Each ride is over a few milliseconds after it is sent.
		System.setProperty("dispatch.stepSeconds", "0.001");
		OrderMainActivityTest.send(new Address(2, "o1", "Bolshoi Theatre"), new Address(2, "o2", "Red Square"));
		// Sent second, this ride is expected as row 0, above the Bolshoi Theatre ride.
		OrderMainActivityTest.send(new Address(1, "s1", "Tverskaya street", "5", "2"), new Address(3, "a1", "Sheremetyevo airport"));
		main = OrderMainActivityTest.open(new Intent());
		ListView drawer = main.findViewById(R.id.list_navigation_drawer);
		// Item 6 is clicked only once all nine drawer items are there.
		Host.await(() -> drawer.getAdapter().getCount() == 9);
		Shadows.shadowOf(drawer).performItemClick(6);
		history = (HistoryActivity) Host.next(main);
		list = history.findViewById(R.id.listView_history);
	}

	@After
	public void tearDown() {
		System.clearProperty("dispatch.stepSeconds");
		server.stop();
	}

	private View row(int position) {
		// Builds the row fresh at each call, so rows read after a reload show the new data.
		return list.getAdapter().getView(position, null, list);
	}

	private static String stop(View row, int index) {
		// The stops are the children of panel_elements in route order; index 0 is the first stop.
		View element = ((LinearLayout) row.findViewById(R.id.panel_elements)).getChildAt(index);
		return ((TextView) element.findViewById(R.id.text_point)).getText().toString();
	}

	@Test
	public void listsTheFinishedOrdersAndRepeatsOne() {
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Street Tverskaya street, house 5 entrance 2", stop(row(0), 0));
		assertEquals("Sheremetyevo airport", stop(row(0), 1));
		assertEquals("Bolshoi Theatre", stop(row(1), 0));
		assertEquals("Red Square", stop(row(1), 1));

		row(0).findViewById(R.id.image_repeat).performClick();
		// Going back shows the main screen, whose rows 0 and 1 must now hold the repeated ride's
		// stops.
		Host.back(history);
		assertEquals("Street Tverskaya street, house 5 entrance 2", OrderMainActivityTest.row(main, 0));
		assertEquals("Sheremetyevo airport", OrderMainActivityTest.row(main, 1));
	}

	@Test
	public void deletesAnOrderAndReloadsTheList() {
		row(0).findViewById(R.id.image_remove).performClick();
		Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// After the delete only the older Bolshoi Theatre ride is left.
		Host.await(() -> list.getAdapter().getCount() == 1);
		assertEquals("Bolshoi Theatre", stop(row(0), 0));
	}
}
