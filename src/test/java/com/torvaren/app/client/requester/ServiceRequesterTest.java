/*
 * Runs ServiceRequester's queue methods against a JDK HttpServer on a free local port. The server
 * records every raw query and answers with the current reply text. setUp adds a listener that
 * collects finished request ids and their result bundles. await turns the main looper until an id
 * arrives, then checks that the request is no longer pending. Each test sets reply, queues
 * requests, and checks what the app stored or what the listener received.
 */
package com.torvaren.app.client.requester;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.torvaren.app.client.Host;
import com.torvaren.app.client.application.RutaxiOnlineApplication;
import com.torvaren.app.client.listener.OnRequestResult;
import com.torvaren.app.client.model.Address;
import com.torvaren.app.client.model.AddressType;
import com.torvaren.app.client.model.Place;
import com.torvaren.jto.R;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import dispatch.DispatchServer;

/**
 * Requests go the whole way: helper, work service, exchange task, a local HTTP endpoint, the
 * result stored on the app, and the listener told on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceRequesterTest {

	private HttpServer server;
	/**
	 * Raw query strings in arrival order; the server thread writes them and the tests read them
	 * after await.
	 */
	private final List<String> queries = new ArrayList<>();
	private final List<Integer> finished = new ArrayList<>();
	private final Map<Integer, Bundle> results = new HashMap<>();
	/**
	 * Read on every exchange, so a test can change it between requests.
	 */
	private String reply;
	private RutaxiOnlineApplication app;
	private ServiceRequester requester;
	/**
	 * Host and port only, with no scheme, as the queue methods take it.
	 */
	private String domain;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, and a backlog of 0 uses the default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// getRawQuery keeps percent-escapes, which the encoding test relies on.
			queries.add(exchange.getRequestURI().getRawQuery());
			byte[] body = reply.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		domain = "127.0.0.1:" + server.getAddress().getPort();
		app = RutaxiOnlineApplication.getInstance();
		requester = app.getServiceRequester();
		requester.addListener(new OnRequestResult() {
			@Override
			public void onResultReceived(int requestId, Intent request, int resultCode, Bundle resultData) {
				finished.add(requestId);
				results.put(requestId, resultData);
			}
		});
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private void await(int requestId) throws InterruptedException {
		// Up to 1000 rounds of 10 ms each, about ten seconds, idling the main looper every round
		// because results are delivered there.
		for (int i = 0; i < 1000 && !finished.contains(requestId); i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("request " + requestId + " reached the listener", finished.contains(requestId));
		assertFalse(requester.isPending(requestId));
	}

	@Test
	public void statusWordReplyKeepsTheServersWholeText() throws Exception {
		// A reply of "0" followed by text: the first word is the status and the rest is kept whole
		// as the error.
		reply = "0 Too late to cancel";
		int id = requester.queueCancelOrder(domain, "7", "9991234567", "secret", "900");
		await(id);

		assertTrue(queries.get(0).contains("t=5&l=9991234567&p=secret&z=900"));
		Bundle result = app.getCancelResult();
		assertFalse(result.getBoolean("is_ok"));
		assertEquals("Too late to cancel", result.getString("error"));

		reply = "0 Card not found";
		id = requester.queuePay(domain, "7", "9991234567", "secret", "900", "4111");
		await(id);
		assertEquals("Card not found", app.getPayResult().getMessage());
	}

	@Test
	public void keyValueReplyStoresTheHistory() throws Exception {
		// result=1 comes first, then an order record and two route records joined to it by id=500.
		reply = "result=1\n"
				+ "order|id=500|from=Tverskaya 12|to=[Sheremetyevo]|order_date=2024-03-05 09:07|done_date=2024-03-05 10:00|status=done|comment=hi|brand=1\n"
				+ "route|id=500|n=Tverskaya street|type=3|o=s77|h=12|e=3\n"
				+ "route|id=500|n=Sheremetyevo|type=1|o=a1|h=|e=\n";
		int id = requester.queueHistory(domain, "7", "9991234567", "secret", false);
		await(id);

		ArrayList<Place> history = app.getHistory();
		assertEquals(1, history.size());
		assertEquals("500", history.get(0).getId());
		assertEquals(2, history.get(0).getEntries().size());
		// The first search-history entry comes from the first route line.
		assertEquals("Tverskaya street", app.getSearchHistory().get(0).getStreet());
	}

	@Test
	public void braceListReplyStoresTheAddressObjects() throws Exception {
		// A "{1}" header line followed by one bracketed item per address object.
		reply = "{1}\n[a1|1001|Sheremetyevo airport]\n[s77|1|Tverskaya street]\n";
		int id = requester.queueAddressObjects(domain, "7", "9991234567", "secret", "Tver", "");
		await(id);

		assertTrue(queries.get(0).contains("t=6&") && queries.get(0).contains("w=Tver"));
		ArrayList<AddressType> found = app.getAddressObjects();
		assertEquals(2, found.size());
		assertEquals("Tverskaya street", found.get(1).getLabel());
		assertTrue(app.getAddressObjectsResult().getBoolean("is_ok"));
	}

	@Test
	public void bracketPairReplyStoresTheTariffDescriptions() throws Exception {
		// Each bracketed key=value is one field, and the assertion expects the info field to come
		// out as the first description's content.
		reply = "[id=1][name=Economy][info=Q2hlYXAgY2Fycw==]\n";
		int id = requester.queueTariffsInfo(domain);
		await(id);

		assertEquals("Cheap cars", app.getTariffsInfo().get(0).getContent());
	}

	@Test
	public void replyWithoutReceiverIsCompletedByTheApp() throws Exception {
		// The reply holds one item but the stored list has two, with the asserted types, so the
		// app adds to what was parsed.
		reply = "{1}\n[a1|0|Sheremetyevo]\n";
		int id = requester.queueAirportsAndStations(domain, "7", "9991234567", "secret");
		await(id);

		ArrayList<AddressType> points = app.getAirportsStations();
		assertEquals(2, points.size());
		assertEquals(11031, points.get(0).getType());
		assertEquals(11032, points.get(1).getType());
	}

	@Test
	public void unreachableHostGivesTheNetworkError() throws Exception {
		// The server is stopped before queueing, so the connection fails.
		server.stop(0);
		int id = requester.queueCancelOrder(domain, "7", "9991234567", "secret", "900");
		await(id);

		// The cancel error is read from the app; the history error is read from the listener's
		// bundle instead.
		assertEquals(app.getString(R.string.executors_network_error), app.getCancelResult().getString("error"));

		id = requester.queueHistory(domain, "7", "9991234567", "secret", false);
		await(id);
		assertEquals(app.getString(R.string.executors_network_error), results.get(id).getString("error"));
	}

	@Test
	public void loginAndPasswordGoUrlEncoded() throws Exception {
		// The password requests further down need the dispatch server.
		DispatchServer dispatch = Host.serve();
		Host.inCity("msk");
		reply = "1";
		// The town host's requests, with a login holding a space, a password holding "+" and "&"
		// and a stop name holding both.
		String login = "999 1234567";
		await(requester.queuePutOrder(domain, "7", login, "a+b&c", Host.order(new Address(2, "o 1&x", "Bolshoi Theatre")), null, false));
		await(requester.queueSendGps(domain, "7", login, "a+b&c", "900", "55.75", "37.61"));
		await(requester.queuePay(domain, "7", login, "a+b&c", "900", "4111"));
		await(requester.queueSendTips(domain, "7", login, "a+b&c", "900", "50"));
		await(requester.queueRemoveCard(domain, "7", login, "a+b&c", "4111"));
		await(requester.queueSetRating(domain, "7", login, "a+b&c", "Thanks", "", 5));
		// All six requests reached the local server.
		assertEquals(6, queries.size());
		assertTrue(queries.get(0), queries.get(0).contains("ob1=o%201%26x"));
		for (String query : queries) {
			// A space is sent as %20, "+" as %2B and "&" as %26.
			assertTrue(query, query.contains("999%201234567&p=a%2Bb%26c"));
		}

		// Sign-in and the password requests go to the dispatch server, with the phone typed in
		// groups.
		int id = requester.queueRemindPassword(domain, "7999 123 45 67");
		await(id);
		assertTrue(results.get(id).getBoolean("is_ok"));
		id = requester.queueListenPassword(domain, "7999 123 45 67");
		await(id);
		assertTrue(results.get(id).getBoolean("is_ok"));
		// The code is taken from the last SMS the dispatch server holds for the plain number, with
		// non-digits removed.
		id = requester.queueTestPassword(domain, "7999 123 45 67", dispatch.lastSms("9991234567").replaceAll("\\D", ""));
		await(id);
		assertTrue(results.get(id).getBoolean("is_ok"));
		dispatch.stop();
	}
}
