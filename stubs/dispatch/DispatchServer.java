/*
 * Stand-in for the taxi dispatch server (a.php on service.example and on each city's host), not
 * part of the app. It is written from the protocol the client's own code speaks (request builders
 * in client/request, parsers in client/exchange) and does the work from the requests: accounts and
 * passwords, towns and tariffs, address search, prices, orders that move through their states,
 * history, favourites, ratings, cards. State lives in memory; the data it starts from is in the text
 * files beside it (see Catalog).
 *
 * The app reaches it as an HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>, or
 * useAsProxy): it answers proxy-style requests for any *.example host. "Sending" an SMS or making a
 * call prints the password on standard output. Settings: -Ddispatch.stepSeconds (length of each
 * order state, default 5). Every request is answered under the server's own lock, so a test that
 * holds the lock holds every answer.
 */
package dispatch;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class DispatchServer {

	/** A refused request: answered as an error in the endpoint's own style. */
	private static final class Refusal extends RuntimeException {
		private static final long serialVersionUID = 1L;

		Refusal(String message) {
			super(message, null, false, false);
		}
	}

	private static final DateTimeFormatter PREORDER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

	private final HttpServer http;
	private final Catalog catalog = Catalog.load();
	private final Map<String, Account> accounts = new HashMap<>();
	private final List<Ride> rides = new ArrayList<>();
	/** Open card-binding pages: token to account. */
	private final Map<String, Account> bindings = new HashMap<>();
	private final SecureRandom random = new SecureRandom();
	private int nextRide = 900, nextId = 10;

	private DispatchServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		http.start();
	}

	/** Starts a server with fresh state on the port (0: any free port). */
	public static DispatchServer start(int port) {
		try {
			return new DispatchServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** Points this JVM's HTTP connections at the server as their proxy. */
	public static void useAsProxy(DispatchServer server) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		System.clearProperty("http.nonProxyHosts");
	}

	/** The last SMS (or call) text sent to a phone, as the SMS gateway's outbox; null if none. */
	public synchronized String lastSms(String phone) {
		Account a = accounts.get(phone(phone));
		return a == null ? null : a.lastSms;
	}

	public static void main(String[] args) throws InterruptedException {
		DispatchServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Dispatch stand-in on port " + server.getPort()
				+ "; start the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.getPort());
		Thread.currentThread().join();
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String host = uri.getHost();
			if (host == null) {
				String header = ex.getRequestHeaders().getFirst("Host");
				host = header == null ? "" : header.replaceFirst(":\\d+$", "");
			} else if (!host.toLowerCase(Locale.ROOT).endsWith(".example")) {
				reply(ex, 502, "text/plain", "The dispatch stand-in answers *.example hosts only\n");
				return;
			}
			Map<String, String> q = query(uri.getRawQuery());
			String path = uri.getPath() == null ? "" : uri.getPath();
			if (path.endsWith("/a.php")) {
				reply(ex, 200, "text/plain", answer(host.toLowerCase(Locale.ROOT), q));
			} else if (path.equals("/bind")) {
				reply(ex, 200, "text/html", bindCard(q));
			} else if (path.startsWith("/ip")) {
				reply(ex, 200, "text/plain", ex.getRemoteAddress().getAddress().getHostAddress() + "\n");
			} else {
				reply(ex, 404, "text/plain", "Not found\n");
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply(ex, 500, "text/plain", "Internal error\n");
		}
	}

	private static void reply(HttpExchange ex, int code, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		for (String part : raw == null ? new String[0] : raw.split("&")) {
			if (!part.isEmpty()) {
				int eq = part.indexOf('=');
				q.put(decode(eq < 0 ? part : part.substring(0, eq)), eq < 0 ? "" : decode(part.substring(eq + 1)));
			}
		}
		return q;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	/**
	 * Answers one a.php request. Errors take the endpoint's style: "0 text" (status word),
	 * "result=0|error=text" (key=value lists), "{0 text}" (brace lists), "0 base64" (price and
	 * order) or an empty body (bracket lists).
	 */
	private synchronized String answer(String host, Map<String, String> q) {
		String t = q.getOrDefault("t", "");
		try {
			return dispatch(t, host, q);
		} catch (Refusal r) {
			switch (t) {
				case "42": case "history": case "del": case "myobjs":
					return "result=0|error=" + clean(r.getMessage()) + "\n";
				case "6": case "61":
					return "{0 " + clean(r.getMessage()) + "}\n";
				case "order":
					return "0 " + b64(r.getMessage()) + "\n";
				case "brands":
					return "";
				default:
					return "0 " + r.getMessage() + "\n";
			}
		}
	}

	private String dispatch(String t, String host, Map<String, String> q) {
		switch (t) {
			case "13": return sendPassword(q.getOrDefault("l", ""), q.containsKey("callme"));
			case "15": return signIn(q);
			case "brands": return brands(host, q);
			case "geocode": return geocode(town(host, q), q);
			case "17": return promo(town(host, q));
			case "corp": return corporate(q.get("cl"), q.get("cp"));
			default: break;
		}
		Account a = account(q);
		Catalog.Town town = town(host, q);
		switch (t) {
			case "6": return search(town, q.getOrDefault("w", "").trim(), "1".equals(q.get("f")));
			case "61": return transport(town, q.getOrDefault("type", ""));
			case "order": return order(a, town, q);
			case "42": return currentOrders(a, town);
			case "5": return cancel(a, q.get("z"));
			case "history": return history(a, town, q);
			case "del": return deleteHistory(a, q.get("id"));
			case "myobjs": return favourites(a, town);
			case "7": case "8": return saveFavourite(a, town, q, t.equals("7"));
			case "9": return deleteFavourite(a, q.get("i"));
			case "16": return rate(a, q);
			case "card": return card(a, q);
			case "gps": return clientGps(a, q);
			default: throw new Refusal("Unknown request");
		}
	}

	// ---- accounts ----

	/** The phone without the country code of a town (either form is accepted). */
	private String phone(String login) {
		String digits = login == null ? "" : login.replaceAll("\\D", "");
		for (Catalog.Town t : catalog.towns) {
			if (digits.length() == t.telpref.length() + t.tellen && digits.startsWith(t.telpref)) {
				return digits.substring(t.telpref.length());
			}
		}
		return digits;
	}

	private Account account(Map<String, String> q) {
		Account a = accounts.get(phone(q.get("l")));
		if (a == null) {
			throw new Refusal("Unknown phone number");
		}
		if (!a.password.equals(q.get("p"))) {
			throw new Refusal("Wrong password");
		}
		return a;
	}

	/** t=13: creates the account or gives it a new password, sent by SMS or told in a call. */
	private String sendPassword(String login, boolean call) {
		String key = phone(login);
		if (key.length() < 7 || key.length() > 12) {
			throw new Refusal("Wrong phone number");
		}
		Account a = accounts.computeIfAbsent(key, Account::new);
		StringBuilder pwd = new StringBuilder().append(1 + random.nextInt(9));
		for (int n = 3 + random.nextInt(3); n > 0; n--) {
			pwd.append(random.nextInt(10));
		}
		a.password = pwd.toString();
		a.lastSms = "Your taxi password: " + a.password;
		System.out.println((call ? "Call to " : "SMS to ") + login + ": password " + a.password);
		return call ? "1 We will call you and tell you the password\n" : "1 The password is sent by SMS\n";
	}

	/** t=15: checks phone and password, records the push token. */
	private String signIn(Map<String, String> q) {
		Account a = account(q);
		if (q.get("guid") != null && !q.get("guid").isEmpty()) {
			a.guid = q.get("guid");
		}
		return "1 ok\n";
	}

	// ---- towns, tariffs, addresses ----

	private Catalog.Town town(String host, Map<String, String> q) {
		Catalog.Town t = catalog.townByHost(host);
		if (t == null && q.get("city") != null) {
			t = catalog.town(q.get("city"));
		}
		if (t == null) {
			throw new Refusal("Unknown city");
		}
		return t;
	}

	/** t=brands: the town list with tariffs (a=all), tariff descriptions (info, intro), or a town's tariffs. */
	private String brands(String host, Map<String, String> q) {
		StringBuilder sb = new StringBuilder();
		boolean all = "all".equals(q.get("a"));
		for (Catalog.Town town : all ? catalog.towns : List.of(town(host, q))) {
			String head = !all ? "" : pair("town_id", town.id) + pair("title", town.title) + pair("url", town.host)
					+ pair("telpref", town.telpref) + pair("tellen", town.tellen) + pair("money", town.money)
					+ pair("lat", town.lat) + pair("lon", town.lon) + pair("zoom", town.zoom) + pair("map_type", town.mapType);
			for (Catalog.Tariff tf : town.tariffs) {
				sb.append(head).append(pair("id", tf.id)).append(pair("name", tf.name));
				if ("yes".equals(q.get("info"))) {
					sb.append(pair("info", b64bare(tf.info)));
				} else if ("yes".equals(q.get("intro"))) {
					sb.append(pair("intro", b64bare(tf.intro)));
				} else {
					tf.flags.forEach((k, v) -> sb.append(pair(k, v)));
				}
				sb.append('\n');
			}
		}
		return sb.toString();
	}

	private static String pair(String key, Object value) {
		return "[" + key + "=" + clean(String.valueOf(value)) + "]";
	}

	/** t=6: objects whose name holds the text; f=1 airports and stations only. */
	private String search(Catalog.Town town, String text, boolean stations) {
		if (text.length() < 3) {
			throw new Refusal("Type at least 3 letters");
		}
		StringBuilder sb = new StringBuilder("{1}\n");
		for (Catalog.Place p : town.places) {
			if ((!stations || p.type() == 3) && p.name.toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT))) {
				sb.append('[').append(p.id).append('|').append(p.type()).append('|').append(clean(p.name)).append("]\n");
			}
		}
		return sb.toString();
	}

	/** t=61: the town's airports (type=airports) or railway stations (type=stations). */
	private String transport(Catalog.Town town, String type) {
		if (!type.equals("airports") && !type.equals("stations")) {
			throw new Refusal("Unknown type");
		}
		StringBuilder sb = new StringBuilder("{1}\n");
		for (Catalog.Place p : town.places) {
			if (type.startsWith(p.kind)) {
				sb.append('[').append(p.id).append('|').append(p.type()).append('|').append(clean(p.name)).append("]\n");
			}
		}
		return sb.toString();
	}

	/** t=geocode: the street and house nearest to the point, within 2 km. */
	private String geocode(Catalog.Town town, Map<String, String> q) {
		double[] at;
		try {
			at = new double[] {Double.parseDouble(q.get("lat")), Double.parseDouble(q.get("lon"))};
		} catch (RuntimeException e) {
			throw new Refusal("Wrong coordinates");
		}
		Catalog.Place best = null;
		double bestKm = 2;
		String house = "";
		for (Catalog.Place p : town.places) {
			if (p.street()) {
				String h = String.valueOf(1 + Math.round(Catalog.along(p, at) * (p.houses - 1)));
				double km = Catalog.km(at, p.point(h));
				if (km < bestKm) {
					best = p;
					bestKm = km;
					house = h;
				}
			}
		}
		if (best == null) {
			throw new Refusal("Nothing found here");
		}
		return "1 " + best.id + "&|&" + house + "&|&" + best.name + "\n";
	}

	private String promo(Catalog.Town town) {
		if (town.promos.isEmpty()) {
			throw new Refusal("No promo codes");
		}
		return "1 " + String.join("&", town.promos) + "\n";
	}

	/** t=corp: a corporate account's balance items, "name|value&name|value". */
	private String corporate(String login, String password) {
		Catalog.Corp corp = catalog.corps.get(login == null ? "" : login);
		if (corp == null || !corp.password.equals(password)) {
			throw new Refusal("Wrong corporate login or password");
		}
		StringBuilder sb = new StringBuilder("1 ");
		corp.items.forEach((k, v) -> sb.append(sb.length() > 2 ? "&" : "").append(k).append('|').append(v));
		return sb.append('\n').toString();
	}

	// ---- orders ----

	/** t=order: a=cost prices the route, a=send places the order. */
	private String order(Account a, Catalog.Town town, Map<String, String> q) {
		Catalog.Tariff tariff = town.tariff(q.get("brand"));
		if (tariff == null) {
			throw new Refusal("Choose a tariff");
		}
		List<Ride.Stop> stops = stops(a, town, q);
		boolean hourly = "1".equals(q.get("ho"));
		if (hourly && tariff.perHour == 0) {
			throw new Refusal("The " + tariff.name + " tariff takes no hourly orders");
		}
		int extras = 0;
		for (Map.Entry<String, Integer> option : catalog.options.entrySet()) {
			String v = q.get(option.getKey());
			if (v != null && !v.isEmpty() && !v.equals("0")) {
				if (!tariff.allows(option.getKey())) {
					throw new Refusal("The " + tariff.name + " tariff has no option " + option.getKey());
				}
				extras += option.getValue();
			}
		}
		String payment = "cash";
		boolean auto = "1".equals(q.get("use_auto_payment_card"));
		if (auto || "1".equals(q.get("use_payment_card"))) {
			if (!tariff.allows(auto ? "auto_card_payment" : "has_card_payment")) {
				throw new Refusal("The " + tariff.name + " tariff takes no card payment");
			}
			if (auto && a.cards.isEmpty()) {
				throw new Refusal("Add a bank card first");
			}
			payment = auto ? "auto" : "card";
		}
		double km = hourly ? 0 : Ride.km(stops);
		double sum = tariff.base + extras + (hourly ? tariff.perHour : tariff.perKm * km + tariff.perStop * Math.max(0, stops.size() - 2));
		int price = (int) Math.round(sum / 10) * 10;
		long now = System.currentTimeMillis(), begins = now;
		String booked = "";
		if ("0".equals(q.get("no"))) {
			booked = q.getOrDefault("dt", "");
			try {
				long at = LocalDateTime.parse(booked, PREORDER).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
				begins = Math.max(now, at - 15 * 60_000L);
			} catch (DateTimeParseException e) {
				throw new Refusal("Wrong preorder time");
			}
		}
		if (!"send".equals(q.get("a"))) {
			String note = hourly ? "One hour of hire, " + tariff.name : String.format(Locale.ROOT, "%.1f km, %s", km, tariff.name);
			return "1 " + price + " " + b64(note) + " " + Ride.bestOrder(stops) + "\n";
		}
		Ride r = new Ride(nextRide++, a.phone, town, tariff, stops, price, payment, now, begins);
		r.bookedFor = booked;
		r.comment = q.getOrDefault("com1", "");
		r.corporate = q.getOrDefault("corpn", "");
		r.driver = pickDriver(town, stops.get(0).point, now);
		if (q.get("guid") != null && !q.get("guid").isEmpty()) {
			a.guid = q.get("guid");
		}
		rides.add(r);
		return "1 Accepted " + r.id + " Your order is accepted, " + price + " " + town.money + "\n";
	}

	/** The route: stop 1 and, with pn=N, stops 2..N+1; obK= an object (hK, eK on a street), pK= a favourite. */
	private List<Ride.Stop> stops(Account a, Catalog.Town town, Map<String, String> q) {
		int n;
		try {
			n = 1 + Integer.parseInt(q.getOrDefault("pn", "0"));
		} catch (NumberFormatException e) {
			throw new Refusal("Wrong number of stops");
		}
		List<Ride.Stop> stops = new ArrayList<>();
		for (int i = 1; i <= n; i++) {
			Ride.Stop s = new Ride.Stop();
			String p = q.get("p" + i);
			if (p != null) {
				Account.Favourite f = a.favourite(p);
				if (f != null && f.town == town) {
					s.favourite = p;
					s.place = f.place;
					s.house = f.house;
					s.entrance = f.entrance;
				} else {
					s.place = town.place(p);
				}
			} else if (q.get("ob" + i) != null) {
				s.place = town.place(q.get("ob" + i));
				s.house = q.getOrDefault("h" + i, "");
				s.entrance = q.getOrDefault("e" + i, "");
			}
			if (s.place == null) {
				throw new Refusal(i == 1 ? "Choose where the car should come" : "Unknown address of stop " + i);
			}
			s.point = s.place.point(s.house);
			stops.add(s);
		}
		return stops;
	}

	/** The nearest driver not busy with another ride, else the nearest one. */
	private Catalog.Driver pickDriver(Catalog.Town town, double[] at, long now) {
		Catalog.Driver best = null;
		boolean bestFree = false;
		for (Catalog.Driver d : town.drivers) {
			boolean free = true;
			for (Ride r : rides) {
				free &= r.driver != d || r.finished(now) || r.state(now) < Ride.SEARCHING;
			}
			if (best == null || free && !bestFree || free == bestFree
					&& Catalog.km(at, new double[] {d.lat, d.lon}) < Catalog.km(at, new double[] {best.lat, best.lon})) {
				best = d;
				bestFree = free;
			}
		}
		return best;
	}

	private Ride ride(Account a, String id) {
		for (Ride r : rides) {
			if (String.valueOf(r.id).equals(id) && r.phone.equals(a.phone) && !r.deleted) {
				return r;
			}
		}
		throw new Refusal("No such order");
	}

	/** t=42: the account's current orders in this town, in the state they have reached. */
	private String currentOrders(Account a, Catalog.Town town) {
		long now = System.currentTimeMillis();
		StringBuilder sb = new StringBuilder();
		for (Ride r : rides) {
			if (r.phone.equals(a.phone) && r.town == town && r.current(now)) {
				int state = r.state(now);
				double[] driver = r.driverAt(now), client = r.client != null ? r.client : r.stops.get(0).point;
				sb.append(line("id", r.id, "from", r.stops.get(0).label(), "to", r.to(), "price", r.price,
						"status", r.status(now), "driverphone", state >= Ride.COMING && r.driver != null ? r.driver.phone : "",
						"payment_status", r.paymentStatus(now, a), "payment_type", r.payment.equals("card") ? 1 : r.payment.equals("auto") ? 2 : 0,
						"brand_id", r.tariff.id, "status_code", state,
						"drivergpslat", coordinate(driver, 0), "drivergpslon", coordinate(driver, 1),
						"clientgpslat", coordinate(client, 0), "clientgpslon", coordinate(client, 1))).append('\n');
			}
		}
		return (sb.length() == 0 ? "result=2\n" : "result=1\n") + sb;
	}

	private static String time(long ms) {
		return PREORDER.format(LocalDateTime.ofInstant(Instant.ofEpochMilli(ms), ZoneId.systemDefault()));
	}

	private static String coordinate(double[] point, int i) {
		return point == null ? "" : String.format(Locale.ROOT, "%.5f", point[i]);
	}

	/** t=5 (z = order id): cancels the order unless its ride is over. */
	private String cancel(Account a, String id) {
		Ride r = ride(a, id);
		long now = System.currentTimeMillis();
		if (r.cancelled >= 0) {
			throw new Refusal("The order is already cancelled");
		}
		if (r.state(now) == Ride.DONE) {
			throw new Refusal("The ride is over, it can't be cancelled");
		}
		r.cancelled = now;
		return "1 The order is cancelled\n";
	}

	/** t=history: finished and cancelled orders, newest first, each followed by its route lines. */
	private String history(Account a, Catalog.Town town, Map<String, String> q) {
		long now = System.currentTimeMillis();
		int max = 30;
		try {
			max = Integer.parseInt(q.getOrDefault("max", "30"));
		} catch (NumberFormatException ignored) {
		}
		StringBuilder sb = new StringBuilder("result=1\n");
		for (int i = rides.size() - 1; i >= 0 && max > 0; i--) {
			Ride r = rides.get(i);
			if (r.phone.equals(a.phone) && r.town == town && !r.deleted && r.finished(now)) {
				max--;
				List<String> to = new ArrayList<>();
				for (Ride.Stop s : r.stops.subList(1, r.stops.size())) {
					to.add(clean(s.label()));
				}
				sb.append("order|").append(line("id", r.id, "from", r.stops.get(0).label())).append("|to=[").append(String.join("|", to))
						.append("]|").append(line("order_date", time(r.placed),
						"done_date", time(r.cancelled >= 0 ? r.cancelled : r.doneAt()),
						"status", r.cancelled >= 0 ? "cancelled" : "done", "comment", r.comment, "brand", r.tariff.id)).append('\n');
				for (Ride.Stop s : r.stops) {
					sb.append("route|").append(line("id", r.id, "n", s.place.name, "type", s.historyType(),
							"o", s.favourite != null ? s.favourite : s.place.id, "h", s.house, "e", s.entrance)).append('\n');
				}
			}
		}
		return sb.toString();
	}

	/** t=del: removes an order from the history. */
	private String deleteHistory(Account a, String id) {
		Ride r = ride(a, id);
		if (!r.finished(System.currentTimeMillis())) {
			throw new Refusal("The order is not finished yet");
		}
		r.deleted = true;
		return "result=1\n";
	}

	/** t=16: a mark (1-5) and/or a comment, for an order or for the service. */
	private String rate(Account a, Map<String, String> q) {
		String text = q.getOrDefault("text", ""), id = q.getOrDefault("order_id", "");
		int mark;
		try {
			mark = Integer.parseInt(q.getOrDefault("mark", "0"));
		} catch (NumberFormatException e) {
			mark = -1;
		}
		if (mark < 0 || mark > 5) {
			throw new Refusal("The mark is from 1 to 5");
		}
		if (mark == 0 && text.isBlank()) {
			throw new Refusal("Nothing to send");
		}
		if (id.isEmpty()) {
			a.feedback.add(mark + " " + text);
		} else {
			Ride r = ride(a, id);
			if (mark > 0 && r.mark > 0) {
				throw new Refusal("Already rated");
			}
			if (mark > 0) {
				r.mark = mark;
			}
			if (!text.isBlank()) {
				r.comments.add(text);
			}
		}
		return "1 Thank you for your feedback\n";
	}

	/** t=gps: the client's position, shown on the order. */
	private String clientGps(Account a, Map<String, String> q) {
		Ride r = ride(a, q.get("order_id"));
		if (r.finished(System.currentTimeMillis())) {
			throw new Refusal("The order is over");
		}
		try {
			r.client = new double[] {Double.parseDouble(q.get("lat")), Double.parseDouble(q.get("lon"))};
		} catch (RuntimeException e) {
			throw new Refusal("Wrong coordinates");
		}
		return "1\n";
	}

	// ---- favourites ----

	/** t=myobjs: the account's favourites in this town; type 0 street, 100 place, 200 airport or station. */
	private String favourites(Account a, Catalog.Town town) {
		StringBuilder sb = new StringBuilder("result=1\n");
		for (Account.Favourite f : a.favourites) {
			if (f.town == town) {
				sb.append(line("id", f.id, "title", f.title, "o", f.place.id, "type", (f.place.type() - 1) * 100,
						"n", f.place.name, "h", f.house, "e", f.entrance, "cm", f.comment)).append('\n');
			}
		}
		return sb.toString();
	}

	/** t=7 adds (o, h, e, n = title, cm), t=8 updates favourite i. */
	private String saveFavourite(Account a, Catalog.Town town, Map<String, String> q, boolean add) {
		Catalog.Place place = town.place(q.getOrDefault("o", ""));
		if (place == null) {
			throw new Refusal("Unknown address");
		}
		String house = place.street() ? q.getOrDefault("h", "") : "", entrance = place.street() ? q.getOrDefault("e", "") : "";
		Account.Favourite f = add ? new Account.Favourite() : a.favourite(q.getOrDefault("i", ""));
		if (f == null) {
			throw new Refusal("No such favourite");
		}
		for (Account.Favourite other : a.favourites) {
			if (other != f && other.place == place && other.house.equals(house) && other.entrance.equals(entrance)) {
				throw new Refusal("This address is already a favourite");
			}
		}
		if (add) {
			f.id = String.valueOf(nextId++);
			a.favourites.add(f);
		}
		f.town = town;
		f.place = place;
		f.house = house;
		f.entrance = entrance;
		f.title = q.getOrDefault("n", "").isBlank() ? place.name : q.get("n");
		f.comment = q.getOrDefault("cm", "");
		return "1\n";
	}

	/** t=9: removes favourite i. */
	private String deleteFavourite(Account a, String id) {
		if (!a.favourites.remove(a.favourite(id))) {
			throw new Refusal("No such favourite");
		}
		return "1\n";
	}

	// ---- bank cards; card payment is a billing service, so paying just records it on the order ----

	private String card(Account a, Map<String, String> q) {
		String action = q.getOrDefault("action", "");
		if (action.equals("list")) {
			List<String> cards = new ArrayList<>();
			a.cards.forEach((mask, type) -> cards.add(mask + "|" + type));
			return cards.isEmpty() ? "1\n" : "1 " + String.join("&&", cards) + "\n";
		}
		if (action.equals("add")) {
			String token = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
			bindings.put(token, a);
			return "1 http://pay.service.example/bind?id=" + token + "\n";
		}
		if (action.equals("remove")) {
			if (a.cards.remove(q.getOrDefault("card", "")) == null) {
				throw new Refusal("No such card");
			}
			return "1\n";
		}
		if (!action.equals("pay") && !action.equals("payadd")) {
			throw new Refusal("Unknown action");
		}
		Ride r = ride(a, q.get("order_id"));
		if (r.cancelled >= 0 || r.state(System.currentTimeMillis()) != Ride.DONE) {
			throw new Refusal("The ride is not over");
		}
		if (action.equals("pay")) {
			if (!a.cards.containsKey(q.getOrDefault("card_mask", ""))) {
				throw new Refusal("No such card");
			}
			if (r.payment.equals("cash")) {
				throw new Refusal("The order is paid in cash");
			}
			if (r.paidWith != null) {
				throw new Refusal("The order is already paid");
			}
			r.paidWith = q.get("card_mask");
			return "1\n";
		}
		int sum;
		try {
			sum = Integer.parseInt(q.getOrDefault("sum", ""));
		} catch (NumberFormatException e) {
			sum = 0;
		}
		if (sum <= 0 || sum > 5000) {
			throw new Refusal("Wrong tip sum");
		}
		if (r.payment.equals("cash") || a.cards.isEmpty()) {
			throw new Refusal("Tips are paid by a card");
		}
		r.tips += sum;
		return "1\n";
	}

	/** The bank's card-binding page (the URL t=card&action=add answers): binds the given or a test card. */
	private synchronized String bindCard(Map<String, String> q) {
		Account a = bindings.remove(q.getOrDefault("id", ""));
		if (a == null) {
			return "<html><body><p>This card binding link is not valid or has been used.</p></body></html>\n";
		}
		String number = q.getOrDefault("number", "").replaceAll("\\D", "");
		if (number.length() < 13 || number.length() > 19) {
			number = "4276" + String.format("%012d", random.nextLong() & 0xFFFFFFFFFFL);
		}
		String mask = number.substring(0, 4) + "********" + number.substring(number.length() - 4);
		char c = number.charAt(0);
		a.cards.put(mask, c == '4' ? "VISA" : c == '5' ? "MasterCard" : c == '2' ? "MIR" : "Card");
		System.out.println("Bank: card " + mask + " bound for " + a.phone);
		return "<html><body><p>Test bank: the card " + mask + " is bound. You can close this page.</p></body></html>\n";
	}

	// ---- text ----

	/** key=value|key=value, values cleaned of the separators. */
	private static String line(Object... pairs) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < pairs.length; i += 2) {
			sb.append(i > 0 ? "|" : "").append(pairs[i]).append('=').append(clean(String.valueOf(pairs[i + 1])));
		}
		return sb.toString();
	}

	private static String clean(String s) {
		return s == null ? "" : s.replaceAll("[|\\[\\]{}^\\r\\n]", " ").trim();
	}

	private static String b64(String s) {
		return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	/** Base64 without the '=' padding, for values the client splits on every '='. */
	private static String b64bare(String s) {
		return Base64.getEncoder().withoutPadding().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}
}
