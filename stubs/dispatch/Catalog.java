/*
 * Part of the stand-in for the taxi dispatch server (see DispatchServer), not of the app: the data
 * the server starts from, read from the small text files beside this class (towns.txt, tariffs.txt,
 * places.txt, drivers.txt, promo.txt, corp.txt), and the bit of geometry it needs.
 */
package dispatch;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Catalog {

	static final class Town {
		String id, title, host, telpref, money, lat, lon, zoom, mapType;
		int tellen;
		final List<Tariff> tariffs = new ArrayList<>();
		final List<Place> places = new ArrayList<>();
		final List<Driver> drivers = new ArrayList<>();
		final List<String> promos = new ArrayList<>();

		Tariff tariff(String id) {
			for (Tariff t : tariffs) {
				if (String.valueOf(t.id).equals(id)) {
					return t;
				}
			}
			return null;
		}

		Place place(String id) {
			for (Place p : places) {
				if (p.id.equals(id)) {
					return p;
				}
			}
			return null;
		}
	}

	static final class Tariff {
		int id, base, perKm, perStop, perHour;
		String name, info = "", intro = "";
		/** The keys sent with the town list, e.g. has_card_payment=1. */
		final Map<String, String> flags = new LinkedHashMap<>();

		boolean allows(String key) {
			return "1".equals(flags.get(key));
		}
	}

	/** A street (a line from house 1 to its last house) or an object: place, airport, station. */
	static final class Place {
		String id, kind, name;
		double lat, lon, lat2, lon2;
		int houses;

		boolean street() {
			return kind.equals("street");
		}

		/** The client's object type: 1 street, 2 place, 3 airport or station. */
		int type() {
			return street() ? 1 : kind.equals("place") ? 2 : 3;
		}

		/** Where the house is: along the street by its number, the middle without one. */
		double[] point(String house) {
			if (!street()) {
				return new double[] {lat, lon};
			}
			double f = 0.5;
			String digits = house == null ? "" : house.replaceFirst("^\\D*(\\d*).*$", "$1");
			if (!digits.isEmpty() && houses > 1) {
				f = Math.max(0, Math.min(1, (Integer.parseInt(digits) - 1) / (double) (houses - 1)));
			}
			return new double[] {lat + (lat2 - lat) * f, lon + (lon2 - lon) * f};
		}
	}

	static final class Driver {
		String name, car, plate, phone;
		double lat, lon;
	}

	static final class Corp {
		String password;
		final Map<String, String> items = new LinkedHashMap<>();
	}

	final List<Town> towns = new ArrayList<>();
	final Map<String, Integer> options = new LinkedHashMap<>();
	final Map<String, Corp> corps = new LinkedHashMap<>();

	static Catalog load() {
		Catalog c = new Catalog();
		for (String[] f : read("towns.txt")) {
			if (f[0].equals("town")) {
				Town t = new Town();
				t.id = f[1];
				t.title = f[2];
				t.host = f[3];
				t.telpref = f[4];
				t.tellen = Integer.parseInt(f[5]);
				t.money = f[6];
				t.lat = f[7];
				t.lon = f[8];
				t.zoom = f[9];
				t.mapType = f[10];
				c.towns.add(t);
			} else if (f[0].equals("tariff")) {
				Tariff t = new Tariff();
				t.id = Integer.parseInt(f[2]);
				t.name = f[3];
				t.base = Integer.parseInt(f[4]);
				t.perKm = Integer.parseInt(f[5]);
				t.perStop = Integer.parseInt(f[6]);
				t.perHour = Integer.parseInt(f[7]);
				for (String flag : f[8].trim().split("\\s+")) {
					String[] kv = flag.split("=", 2);
					if (kv.length == 2) {
						t.flags.put(kv[0], kv[1]);
					}
				}
				c.town(f[1]).tariffs.add(t);
			} else if (f[0].equals("option")) {
				c.options.put(f[1], Integer.parseInt(f[2]));
			}
		}
		for (String[] f : read("tariffs.txt")) {
			for (Town town : c.towns) {
				Tariff t = town.tariff(f[0]);
				if (t != null) {
					t.info = f[1];
					t.intro = f[2];
				}
			}
		}
		for (String[] f : read("places.txt")) {
			Place p = new Place();
			p.id = f[1];
			p.kind = f[2];
			p.name = f[3];
			p.lat = Double.parseDouble(f[4]);
			p.lon = Double.parseDouble(f[5]);
			if (f.length > 8) {
				p.lat2 = Double.parseDouble(f[6]);
				p.lon2 = Double.parseDouble(f[7]);
				p.houses = Integer.parseInt(f[8]);
			}
			c.town(f[0]).places.add(p);
		}
		for (String[] f : read("drivers.txt")) {
			Driver d = new Driver();
			d.name = f[1];
			d.car = f[2];
			d.plate = f[3];
			d.phone = f[4];
			d.lat = Double.parseDouble(f[5]);
			d.lon = Double.parseDouble(f[6]);
			c.town(f[0]).drivers.add(d);
		}
		for (String[] f : read("promo.txt")) {
			c.town(f[0]).promos.add(f[1]);
		}
		for (String[] f : read("corp.txt")) {
			Corp corp = new Corp();
			corp.password = f[1];
			for (int i = 2; i < f.length; i++) {
				String[] kv = f[i].split("=", 2);
				corp.items.put(kv[0], kv.length > 1 ? kv[1] : "");
			}
			c.corps.put(f[0], corp);
		}
		return c;
	}

	Town town(String id) {
		for (Town t : towns) {
			if (t.id.equalsIgnoreCase(id)) {
				return t;
			}
		}
		return null;
	}

	Town townByHost(String host) {
		for (Town t : towns) {
			if (t.host.equalsIgnoreCase(host)) {
				return t;
			}
		}
		return null;
	}

	/** The lines of a data file split on '|', without blank lines and # comments. */
	private static List<String[]> read(String name) {
		List<String[]> lines = new ArrayList<>();
		try (InputStream in = Catalog.class.getResourceAsStream(name)) {
			if (in == null) {
				throw new IllegalStateException("dispatch data file missing: " + name);
			}
			BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			for (String line; (line = r.readLine()) != null; ) {
				if (!line.isBlank() && !line.startsWith("#")) {
					lines.add(line.trim().split("\\|", -1));
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return lines;
	}

	/** Great-circle distance in km. */
	static double km(double[] a, double[] b) {
		double la1 = Math.toRadians(a[0]), la2 = Math.toRadians(b[0]);
		double dLat = la2 - la1, dLon = Math.toRadians(b[1] - a[1]);
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLon / 2), 2);
		return 12742 * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	/** The point of a street's line nearest to p, as a fraction from house 1 to the last house. */
	static double along(Place s, double[] p) {
		double kx = Math.cos(Math.toRadians(s.lat));
		double dx = (s.lon2 - s.lon) * kx, dy = s.lat2 - s.lat;
		double px = (p[1] - s.lon) * kx, py = p[0] - s.lat;
		double len = dx * dx + dy * dy;
		return len == 0 ? 0 : Math.max(0, Math.min(1, (px * dx + py * dy) / len));
	}
}
