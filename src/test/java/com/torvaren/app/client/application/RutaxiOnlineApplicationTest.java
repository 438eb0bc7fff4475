/*
 * Checks that the session, the chosen city with its tariff flags, and the per-city history and
 * favourites are all read back by a fresh Application. restart builds a second instance on the
 * first one's base context and runs its onCreate, so it loads whatever the first instance stored.
 * chooseCity fills the list with one city and selects it.
 */
package com.torvaren.app.client.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.torvaren.app.client.model.Address;
import com.torvaren.app.client.model.Order;
import com.torvaren.app.client.model.Place;
import com.torvaren.app.client.model.Route;
import com.torvaren.app.client.model.RouteOptions;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What the app keeps is read back by a new Application instance, as after a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class RutaxiOnlineApplicationTest {

	private final RutaxiOnlineApplication app = RutaxiOnlineApplication.getInstance();

	/**
	 * The anonymous subclass calls the protected attachBaseContext from an instance initializer,
	 * before onCreate. That way both instances share the same preferences and files.
	 */
	private RutaxiOnlineApplication restart() {
		final RutaxiOnlineApplication first = app;
		RutaxiOnlineApplication next = new RutaxiOnlineApplication() {
			{
				attachBaseContext(first.getBaseContext());
			}
		};
		next.onCreate();
		return next;
	}

	/**
	 * One city titled msk, with one tariff whose three flags are all true. selectCity is given
	 * "MSK" in capitals, and the assertions expect that selection to succeed.
	 */
	private void chooseCity() {
		Route city = new Route();
		city.setTitle("msk");
		city.setName("Moscow");
		city.setCode("moscow.example");
		RouteOptions tariff = new RouteOptions();
		tariff.setId(1);
		tariff.setName("Economy");
		tariff.setArrival("74950000000");
		tariff.setCycling(true);
		tariff.setValid(true);
		tariff.setPrivateRoad(true);
		city.addStep(tariff);
		ArrayList<Route> cities = new ArrayList<>();
		cities.add(city);
		app.setCities(cities);
		app.selectCity("MSK");
	}

	@Test
	public void sessionIsRestoredAndCleared() {
		// A fresh app starts with an incomplete session.
		assertTrue(app.getSession().isIncomplete());
		app.saveSession("7", "9991234567", "secret");

		RutaxiOnlineApplication next = restart();
		assertEquals("9991234567", next.getSession().getLogin());
		assertEquals("secret", next.getSession().getPassword());

		next.clearSession();
		// Clearing must reach storage too, because another restart finds the session incomplete
		// again.
		assertTrue(restart().getSession().isIncomplete());
	}

	@Test
	public void chosenCityAndItsTariffOptionsAreRestored() {
		// The city list is null until something sets it.
		assertNull(app.getCities());
		chooseCity();

		RutaxiOnlineApplication next = restart();
		Route city = next.getSelectedCity();
		assertEquals("Moscow", city.getName());
		assertEquals("msk", next.getClientParameter());
		RouteOptions tariff = city.getStep(0);
		assertTrue(tariff.isCycling() && tariff.isValid() && tariff.isPrivateRoad());
		// The city name and its tariff's arrival number are kept as a pair, read here through the
		// first instance's context.
		assertEquals("Moscow", LocalStore.loadLastCityPhone(app).first);
		assertEquals("74950000000", LocalStore.loadLastCityPhone(app).second);
	}

	@Test
	public void historyAndFavouritesAreKeptPerCity() {
		chooseCity();
		Place first = new Place();
		first.setId("1");
		first.addEntry(new Address(1001, "a1", "Sheremetyevo", null, null));
		Place second = new Place();
		second.setId("2");
		second.addEntry(new Address(1, "s77", "Tverskaya street", "12", "3"));
		ArrayList<Place> history = new ArrayList<>();
		history.add(first);
		history.add(second);
		// The Bundle with is_ok set to true is the result flag handed to setHistory and
		// setFavorites along with the lists.
		Bundle ok = new Bundle();
		ok.putBoolean("is_ok", true);
		app.setHistory(history, ok);
		ArrayList<Order> favorites = new ArrayList<>();
		favorites.add(new Order(1, "10", "s77", "Tverskaya street", "12", "3", "Home", "ring twice"));
		app.setFavorites(favorites, ok);

		RutaxiOnlineApplication next = restart();
		assertEquals(2, next.getHistory().size());
		// The entry's type of 1001 survives the round trip.
		assertEquals(1001, next.getHistory().get(0).getEntries().get(0).getType());
		assertEquals(2, next.getSearchHistory().size());
		assertEquals("Home", next.getFavorites().get(0).getTitle());

		// Selecting a city other than the stored one gives an empty history, which shows the lists
		// are kept per city.
		app.selectCity("spb");
		assertTrue(app.getHistory().isEmpty());
	}

	@Test
	public void orderWithoutTariffIsNotReady() {
		chooseCity();
		// The chosen city alone, with no tariff picked in the route state, is not ready to submit.
		assertFalse(app.getRouteState().isReadyToSubmit());
	}
}
