package com.torvaren.app.client.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.torvaren.app.client.Host;
import com.torvaren.jto.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dispatch.DispatchServer;

/**
 * Airports and stations, from the search of the main screen's destination stop, in Moscow.
 */
@RunWith(RobolectricTestRunner.class)
public class AirportsAndStationsActivityTest {

	private DispatchServer server;

	@Before
	public void setUp() throws Exception {
		server = Host.serve();
		Host.signIn(server, "9031234567");
		Host.inCity("msk");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void theCitysAirportsAndStationsAreListedAndAPickFillsTheStop() {
		OrderMainActivity main = OrderMainActivityTest.open(new Intent());
		SearchActivity search = SearchActivityTest.search(main, 1);
		SearchActivityTest.tap(search, R.id.list_history, 2);
		Activity stations = Host.next(search);
		ListView list = (ListView) stations.findViewById(R.id.listView_stations);
		// The list is filled later than the screen opens, so the test waits for all seven rows
		// before reading them.
		Host.await(() -> list.getCount() == 7);

		String[] rows = {"Airports", "Sheremetyevo airport", "Vnukovo airport", "Domodedovo airport", "Stations",
				"Leningradsky railway station", "Kievsky railway station"};
		for (int i = 0; i < rows.length; i++) {
			// Positions 0 and 4 are the section titles, which carry text_title; every other row
			// carries textView_object.
			TextView row = (TextView) list.getAdapter().getView(i, null, list).findViewById(i == 0 || i == 4 ? R.id.text_title : R.id.textView_object);
			assertEquals(rows[i], row.getText().toString());
		}
		SearchActivityTest.tap(stations, R.id.listView_stations, 5);

		// The inner back returns the pick to the search screen and yields it; the outer back then
		// hands the search's result on to the main screen.
		Host.back(Host.back(stations));
		assertEquals("Leningradsky railway station", OrderMainActivityTest.row(main, 1));
	}
}
