/*
 * Part of the stand-in for the taxi dispatch server (see DispatchServer), not of the app: a client
 * account, keyed by the phone number without its country code, with what the server keeps for it.
 */
package dispatch;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Account {

	static final class Favourite {
		String id, house = "", entrance = "", title = "", comment = "";
		Catalog.Town town;
		Catalog.Place place;
	}

	final String phone;
	String password = "", guid = "", lastSms;
	final List<Favourite> favourites = new ArrayList<>();
	/** Bank cards: mask (which also names the card to the server) to type. */
	final Map<String, String> cards = new LinkedHashMap<>();
	/** Ratings and comments not tied to an order. */
	final List<String> feedback = new ArrayList<>();

	Account(String phone) {
		this.phone = phone;
	}

	Favourite favourite(String id) {
		for (Favourite f : favourites) {
			if (f.id.equals(id)) {
				return f;
			}
		}
		return null;
	}
}
