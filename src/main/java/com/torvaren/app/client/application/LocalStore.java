/*
 * Stores the app's history, favorites, recent addresses, account, credentials, city list, cards
 * and last city/phone as small private text files, one record per line. Each record is a set of
 * key=value pairs joined by "|", except the account, current-city and last-city-phone files, which
 * hold one pair per line. Every save method opens its file with openFileOutput in MODE_PRIVATE,
 * which replaces the old content, and closes the writer in a finally block. Every load method
 * reads the matching file back and returns an empty list, a blank object or null when the file is
 * missing. Files named from suffixInternal are kept apart per suffix, so a load must pass the same
 * suffix its save used. mergeRoutes works only in memory, ranking the route entries of loaded
 * orders by how often they occur.
 */
package com.torvaren.app.client.application;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.torvaren.app.client.model.Address;
import com.torvaren.app.client.model.Card;
import com.torvaren.app.client.model.Contact;
import com.torvaren.app.client.model.Order;
import com.torvaren.app.client.model.PhoneDetails;
import com.torvaren.app.client.model.Place;
import com.torvaren.app.client.model.Route;
import com.torvaren.app.client.model.RouteOptions;
import com.torvaren.app.client.params.QueryParser;
import com.torvaren.app.client.params.QueryParser.ParamSet;
import com.torvaren.app.client.params.QueryParser.ParamValue;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Only static helpers and no fields, so nothing is cached between calls and each load rereads its
 * file. Every failure is swallowed, so callers cannot tell a missing file from an empty one.
 */
public class LocalStore {

    /**
     * Writes an "order" line for each Place, followed by one "route" line for each of its entries.
     * Each route line carries the owning Place's id so loadOrders can attach it back. An empty
     * suffix or a null list returns before the file is opened, but an empty list still truncates
     * the file to nothing.
     */
    static void saveOrders(Context ctx, String suffixInternal, ArrayList<Place> list) {
        if (TextUtils.isEmpty(suffixInternal) || list == null) return;
        try {
            BufferedWriter out = new BufferedWriter(
                    new OutputStreamWriter(ctx.openFileOutput(suffixInternal + "_history_v1", Context.MODE_PRIVATE))
            );
            try {
                for (Place o: list) {
                    // The bare "order" token has no "=" after it; loadOrders tells the two line
                    // kinds apart by looking up this token or "route".
                    out.write("order");
                    out.write("|");
                    // The keys do not follow the getter names: from holds the title, order_date
                    // the street, done_date the city, status the phone and comment the website.
                    // loadOrders maps each key back to the matching setter. A null value is
                    // written as the text "null", and no value may contain "|", which splits the
                    // record.
                    out.write("from=" + o.getTitle());
                    out.write("|");
                    out.write("order_date=" + o.getStreet());
                    out.write("|");
                    out.write("done_date=" + o.getCity());
                    out.write("|");
                    out.write("status=" + o.getPhone());
                    out.write("|");
                    // This id is the link that every following route line repeats.
                    out.write("id=" + o.getId());
                    out.write("|");
                    out.write("comment=" + o.getWebsite());
                    out.write("|");
                    // Photo entries are written as a bracketed, bar-separated list after "to=[".
                    // A missing or empty list writes no "to" key at all, so loadOrders gets
                    // whatever QueryParser.getArray returns for a missing key. An entry containing
                    // "|" or "]" would change how the list reads back.
                    ArrayList<String> to = o.getPhotos();
                    if (to != null && !to.isEmpty()) {
                        out.write("to=[");
                        // The list opens with a bar, so three entries a, b and c are written as
                        // "to=[|a|b|c]".
                        out.write("|");
                        int toc = to.size();
                        for (int i = 0; i < toc; i++) {
                            out.write(to.get(i));
                            // A bar goes only between entries. For toc = 3 it is written after
                            // index 0 and 1 but not after index 2, so no bar sits before "]".
                            if (i < (toc - 1)) {
                                out.write("|");
                            }
                        }
                        out.write("]");
                    }
                    out.newLine();
                    // getEntries must not return null here. An exception would end the loop
                    // through the catch below, and the places after it would not be written.
                    ArrayList<Address> routes = o.getEntries();
                    if (!routes.isEmpty()) {
                        for (Address r: routes) {
                            out.write("route");
                            out.write("|");
                            // Route lines must directly follow their order line. loadOrders only
                            // looks for the owning Place among the orders it has already read.
                            out.write("id=" + o.getId());
                            out.write("|");
                            String rt = "0";
                            // Memory types 1, 2 and 3 are written as codes 3, 4 and 5, and 1001 as
                            // 1. Type 0 and any unknown type are written as 0. loadOrders reverses
                            // this mapping.
                            switch (r.getType()) {
                                // default falls through into case 0's body, which is how unknown
                                // types end up as "0".
                                default:
                                case 0: rt = "0"; break;
                                case 1001: rt = "1"; break;
                                case 1: rt = "3"; break;
                                case 2: rt = "4"; break;
                                case 3: rt = "5"; break;
                            }
                            out.write("type=" + rt);
                            out.write("|");
                            // Keys o, n, h and e carry name, street, house and details. loadOrders
                            // passes them to the Address constructor in that order after the type.
                            out.write("o=" + r.getName());
                            out.write("|");
                            out.write("n=" + r.getStreet());
                            out.write("|");
                            out.write("h=" + r.getHouse());
                            out.write("|");
                            out.write("e=" + r.getDetails());
                            out.newLine();
                        }
                    }
                }
            } catch (Exception e) {
                /*Do nothing to show*/
            } finally {
                // Closing here flushes whatever was buffered, even when a write throws partway
                // through. If close itself throws, the outer catch swallows it.
                out.close();
            }
        } catch (Exception e) {
            /*Do nothing to show*/
        }
    }

    /**
     * Rebuilds the list saved by saveOrders. Each order line creates a Place in file order, and
     * each route line is appended to the earlier Place with the same id. A missing file returns an
     * empty list, and a line that fails to parse is skipped on its own.
     */
    static ArrayList<Place> loadOrders(Context ctx, String suffixInternal) {
        ArrayList<Place> result = new ArrayList<Place>();
        BufferedReader in;
        // Opening the file before the loop lets a missing file return the empty list at once. It
        // also guarantees that in is assigned when the finally block closes it.
        try {
            in = new BufferedReader(
                    new InputStreamReader(ctx.openFileInput(suffixInternal + "_history_v1"))
            );
        } catch (Exception e) {
            return result;
        }
        String line;
        try {
            // All five are reassigned from the current route line before they are used, so no
            // value carries over from an earlier line.
            String rname = null;
            String rstreet = null;
            String rtype = null;
            String rhouse = null;
            String rentrance = null;
            while ((line = in.readLine()) != null) {
                try {
                    // Trimming drops surrounding whitespace before QueryParser sees the line.
                    line = line.trim();
                    ParamSet p = QueryParser.parse(line);
                    // The order check runs first, so a line holding both the "order" and "route"
                    // tokens is read as an order.
                    if ((p.get("order")) != null) {
                        String id = p.getString("id");
                        String from = p.getString("from");
                        ArrayList<String> to = p.getArray("to");
                        String order_date = p.getString("order_date");
                        String done_date = p.getString("done_date");
                        String status = p.getString("status");
                        String comment = p.getString("comment");
                        Place o = new Place();
                        o.setTitle(from);
                        o.setPhotos(to);
                        o.setId(id);
                        o.setStreet(order_date);
                        o.setCity(done_date);
                        o.setPhone(status);
                        o.setWebsite(comment);
                        // A Place is added even when some keys are missing. Its getters then hold
                        // whatever QueryParser returns for those keys.
                        result.add(o);
                    } else
                    if (p.get("route") != null) {
                        String id = p.getString("id");
                        rstreet = p.getString("n");
                        rtype = p.getString("type");
                        rname = p.getString("o");
                        rhouse = p.getString("h");
                        rentrance = p.getString("e");
                        // A missing or non-numeric type stays 0, and the mapping below keeps 0 as
                        // 0.
                        int type = 0;
                        if (rtype != null) {
                            try {
                                type = Integer.parseInt(rtype);
                            } catch (Exception e) {
                                /** Do nothing */
                            }
                        }
                        try {
                            // Stored type codes map back to in-memory types: 3→1, 4→2, 5→3,
                            // anything else→0. saveOrders writes 1→3, 2→4, 3→5 and 0 or unknown→0,
                            // so a save/load round trip keeps types 0..3. A stored "1" becomes
                            // 1001, which saveOrders writes back as "1".
                            if (type == 3) type = 1;
                            else
                            if (type == 4) type = 2;
                            else
                            if (type == 5) type = 3;
                            else
                            if (type == 1) type = 1001; // stored type 1 is kept apart as 1001
                            else
                                type = 0;
                            Address r = new Address(type, rname, rstreet, rhouse, rentrance);
                            // This is a linear search that stops at the first match, so with
                            // duplicate ids only the first Place gets the route. A route whose id
                            // matches no earlier order is dropped. If an earlier Place has a null
                            // id, equals throws, and the catch below drops this route.
                            for (Place o: result) {
                                if (o != null && o.getId().equals(id)) {
                                    o.addEntry(r);
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            /** Do nothing */
                        }
                    }
                } catch (Exception e) {
                    /** Do nothing */
                }
            }
        } catch (Exception e) {
            /*Do nothing to show*/
        } finally {
            // Closing has its own try so a close failure does not escape, and the list built so
            // far is still returned.
            try {
                in.close();
            } catch (Exception e1) {
                /*Do nothing to show*/
            }
        }
        return result;
    }

    /**
     * Writes one line per Order with the same eight keys each time. loadFavorites drops any line
     * that lacks one of them, and null values are written and read back as the text "null".
     */
    static void saveFavorites(Context ctx, String suffixInternal, ArrayList<Order> in) {
        if (TextUtils.isEmpty(suffixInternal) || in == null) return;
        try {
            BufferedWriter out = new BufferedWriter(
                    new OutputStreamWriter(ctx.openFileOutput(suffixInternal + "_favorites_v2", Context.MODE_PRIVATE))
            );
            try {
                for (Order o: in) {
                    out.write("id=" + o.getId());
                    out.write("|");
                    out.write("title=" + o.getTitle());
                    out.write("|");
                    out.write("o=" + o.getOrigin());
                    out.write("|");
                    out.write("type=" + o.getType());
                    out.write("|");
                    out.write("n=" + o.getDestination());
                    out.write("|");
                    out.write("h=" + o.getDestinationHouse());
                    out.write("|");
                    out.write("e=" + o.getDestinationDetails());
                    out.write("|");
                    out.write("cm=" + o.getComment());
                    out.newLine();
                }
            } catch (Exception e) {
                /*Do nothing to show*/
            } finally {
                out.close();
            }
        } catch (Exception e) {
            /*Do nothing to show*/
        }
    }

    static ArrayList<Order> loadFavorites(Context ctx, String suffixInternal) {
        ArrayList<Order> result = new ArrayList<Order>();
        final String none = "";
        try {
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(ctx.openFileInput(suffixInternal + "_favorites_v2"))
            );
            try {
                String line;
                while ((line = in.readLine()) != null) {
                    String id = none;
                    String title = none;
                    String origin = none;
                    int type = 0;
                    String dest = none;
                    String dhouse = none;
                    String dentrance = none;
                    String comment = none;
                    try {
                        HashMap<String, ParamValue> p = QueryParser.parseMap(line);
                        // p is a plain HashMap, so a missing key gives null and getValue throws
                        // NullPointerException. The catch then skips the whole line.
                        id = (String) p.get("id").getValue();
                        title = (String) p.get("title").getValue();
                        origin = (String) p.get("o").getValue();
                        String ts = (String) p.get("type").getValue();
                        dest = (String) p.get("n").getValue();
                        dhouse = (String) p.get("h").getValue();
                        dentrance = (String) p.get("e").getValue();
                        comment = (String) p.get("cm").getValue();
                        // The type is parsed last. A line with "type=abc" throws
                        // NumberFormatException here and is skipped, even though its other fields
                        // were already read.
                        type = Integer.parseInt(ts);
                        // The constructor takes its arguments in the order type, id, origin,
                        // destination, house, details, title, comment. This is not the order the
                        // keys are written in the file.
                        result.add(new Order(type, id, origin, dest, dhouse, dentrance, title, comment));
                    } catch (Exception e) {
                        /* Do nothing to show */
                    }
                }
            } catch (Exception e) {
                /*Do nothing to show*/
            } finally {
                in.close();
            }
        } catch (Exception e) {
            /*Do nothing to show*/
        }
        return result;
    }

    /**
     * Reads only the first line of "account_v1" in the bar-separated key=value form. Keys are
     * trimmed and lowercased, and "city" is stored through setExtension. A missing file or unknown
     * keys leave the fields of a fresh PhoneDetails unset.
     */
    static PhoneDetails loadLegacyAccount(Context ctx) {
        PhoneDetails result = new PhoneDetails();
        try {
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(ctx.openFileInput("account_v1"))
            );
            try {
                String line;
                if ((line = in.readLine()) != null) {
                    // The pattern matches each maximal run of characters other than "|", so empty
                    // fields between "||" produce no match. For "login=a|password=b=c" the runs
                    // are "login=a" and "password=b=c".
                    Pattern pattern = Pattern.compile("([^\\|]+)");
                    Matcher m = pattern.matcher(line);
                    while (m.find()) {
                        // The limit of 2 splits only at the first "=". "password=b=c" therefore
                        // gives the key "password" and the value "b=c".
                        String[] seq = m.group(1).split("=", 2);
                        // A run with no "=" splits into one element and is ignored.
                        if (seq.length == 2) {
                            try {
                                String par = seq[0].trim().toLowerCase();
                                String val = seq[1].trim();
                                if (par.equals("login")) {
                                    result.setLogin(val);
                                } else
                                if (par.equals("password")) {
                                    result.setPassword(val);
                                } else
                                if (par.equals("city")) {
                                    result.setExtension(val);
                                }
                            } catch (Exception e) {
                                /*Do nothing to show*/
                            }
                        }
                    }
                }
            } catch (Exception e) {
                /*Do nothing to show*/
            } finally {
                in.close();
            }
        } catch (Exception e) {
            /*Do nothing to show*/
        }
        return result;
    }

    /**
     * Writes "account_v2" as three lines, one key=value pair per line, in the form loadAccount
     * reads. This is not the bar-separated single line that loadLegacyAccount parses.
     */
    static void saveAccount(Context ctx, PhoneDetails in) {
        if (in == null) return;
        try {
            BufferedWriter out = new BufferedWriter(
                    new OutputStreamWriter(ctx.openFileOutput("account_v2", Context.MODE_PRIVATE))
            );
            try {
                // A null or empty country code is written as "tel_pref=" with an empty value. A
                // null login or password would be written as the text "null".
                if (!TextUtils.isEmpty(in.getCountryCode())) {
                    out.write("tel_pref=" + in.getCountryCode());
                } else {
                    out.write("tel_pref=");
                }
                out.newLine();
                out.write("login=" + in.getLogin());
                out.newLine();
                out.write("password=" + in.getPassword());
                out.newLine();
            } catch (Exception e) {
                /*Do nothing to show*/
            } finally {
                out.close();
            }
        } catch (Exception e) {
            /*Do nothing to show*/
        }
    }

    /**
     * Reads every line of "account_v2". Each line is split at its first "=", keys are lowercased,
     * and a later line with the same key overwrites an earlier one.
     */
    static PhoneDetails loadAccount(Context ctx) {
        PhoneDetails result = new PhoneDetails();
        try {
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(ctx.openFileInput("account_v2"))
            );
            try {
                String line;
                while ((line = in.readLine()) != null) {
                    try {
                        // With a limit of 2, trailing empty strings are kept. "tel_pref=" splits
                        // into "tel_pref" and "", so an empty country code is still recognised.
                        String[] seq = line.split("=", 2);
                        if (seq.length == 2) {
                            String par = seq[0].trim().toLowerCase();
                            String val = seq[1].trim();
                            if (par.equals("login")) {
                                result.setLogin(val);
                                // continue skips the remaining key checks once a key has been
                                // handled, which works like an else-if chain.
                                continue;
                            }
                            if (par.equals("password")) {
                                result.setPassword(val);
                                continue;
                            }
                            if (par.equals("tel_pref")) {
                                // A stored value equal to the literal text "null" becomes an empty
                                // country code rather than that four-letter string.
                                if (val.equals("null")){
                                    result.setCountryCode("");
                                } else {
                                    result.setCountryCode(val);
                                }
                            }
                        }
                    } catch (Exception e) {
                        /*Do nothing to show*/
                    }
                }
            } catch (Exception e) {
                /*Do nothing to show*/
            } finally {
                in.close();
            }
        } catch (Exception e) {
            /*Do nothing to show*/
        }
        return result;
    }

    /**
     * An empty or null id returns early and leaves any stored city in place. saveLastCityPhone, by
     * contrast, deletes its file on empty input.
     */
    static void saveCurrentCity(Context ctx, String id) {
        if (TextUtils.isEmpty(id)) return;
        try {
            BufferedWriter out = new BufferedWriter(
                    new OutputStreamWriter(ctx.openFileOutput("current_city_v1", Context.MODE_PRIVATE))
            );
            try {
                out.write("current_city_id=" + id);
                out.newLine();
            } catch (Exception e) {
                /*Do nothing to show*/
            } finally {
                out.close();
            }
        } catch (Exception e) {
            /*Do nothing to show*/
        }
    }

    /**
     * Reads only the first line. It returns null when the file is missing or empty, when the line
     * has no "=", or when the key is not current_city_id.
     */
    static String loadCurrentCity(Context ctx) {
        String result = null;
        try {
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(ctx.openFileInput("current_city_v1"))
            );
            try {
                // readLine gives null for an empty file, and TextUtils.isEmpty treats null as
                // empty.
                String line = in.readLine();
                if (!TextUtils.isEmpty(line)) {
                    String[] seq = line.split("=", 2);
                    if (seq.length == 2) {
                        String par = seq[0].trim().toLowerCase();
                        String val = seq[1].trim();
                        if (par.equals("current_city_id")) {
                            result = val;
                        }
                    }
                }
            } catch (Exception e) {
                /*Do nothing to show*/
            } finally {
                in.close();
            }
        } catch (Exception e) {
            /*Do nothing to show*/
        }
        return result;
    }

    /**
     * Writes one bar-separated line. The login key holds getName, password holds getPhone and name
     * holds getEmail, and loadCredentials maps them back to the same setters.
     */
    static void saveCredentials(Context ctx, String suffixInternal, Contact in) {
        if (in == null) return;
        try {
            BufferedWriter out = new BufferedWriter(
                    new OutputStreamWriter(ctx.openFileOutput(suffixInternal + "_cc_v1", Context.MODE_PRIVATE))
            );
            try {
                out.write("login=" + in.getName());
                out.write("|");
                out.write("password=" + in.getPhone());
                out.write("|");
                out.write("name=" + in.getEmail());
                out.newLine();
            } catch (Exception e) {
                /*Do nothing to show*/
            } finally {
                out.close();
            }
        } catch (Exception e) {
            /*Do nothing to show*/
        }
    }

    /**
     * Parses only the first line of the suffix's "_cc_v1" file, splitting it into bar-separated
     * runs the same way loadLegacyAccount does. A missing file returns a Contact with nothing set.
     */
    static Contact loadCredentials(Context ctx, String suffixInternal) {
        Contact result = new Contact();
        try {
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(ctx.openFileInput(suffixInternal + "_cc_v1"))
            );
            try {
                String line;
                if ((line = in.readLine()) != null) {
                    Pattern pattern = Pattern.compile("([^\\|]+)");
                    Matcher m = pattern.matcher(line);
                    while (m.find()) {
                        String[] seq = m.group(1).split("=", 2);
                        if (seq.length == 2) {
                            try {
                                String par = seq[0].trim().toLowerCase();
                                String val = seq[1].trim();
                                if (par.equals("login")) {
                                    result.setName(val); /* login */
                                } else
                                if (par.equals("password")) {
                                    result.setPhone(val); /* password */
                                } else
                                if (par.equals("name")) {
                                    result.setEmail(val); /* name */
                                }
                            } catch (Exception e) {
                                /*Do nothing to show*/
                            }
                        }
                    }
                }
            } catch (Exception e) {
                /*Do nothing to show*/
            } finally {
                in.close();
            }
        } catch (Exception e) {
            /*Do nothing to show*/
        }
        return result;
    }

    /**
     * Writes one line for each step of each Route, repeating the Route's own fields on every one
     * of those lines. A Route with null or empty steps writes nothing, so loadCities will not
     * return it. Booleans are written as "1" or "0", and the keys do not follow the getter names.
     */
    static void saveCities(Context ctx, ArrayList<Route> in) {
        if (in == null) return;
        try {
            BufferedWriter out = new BufferedWriter(
                    new OutputStreamWriter(ctx.openFileOutput("cities_v2", Context.MODE_PRIVATE))
            );
            try {
                for (Route c: in) {
                    ArrayList<RouteOptions> prices = c.getSteps();
                    if (prices != null) {
                        for (RouteOptions ps : prices) {
                            // town_id is the key loadCities groups lines by. It is lowercased on
                            // read and compared ignoring case.
                            out.write("town_id=" + c.getTitle());
                            out.write("|");
                            out.write("title=" + c.getName());
                            out.write("|");
                            out.write("url=" + c.getCode());
                            out.write("|");
                            out.write("telpref=" + c.getDescription());
                            out.write("|");
                            out.write("tellen=" + c.getType());
                            out.write("|");
                            out.write("money=" + c.getFrom());
                            out.write("|");
                            out.write("lat=" + c.getTo());
                            out.write("|");
                            out.write("lon=" + c.getVia());
                            out.write("|");
                            out.write("zoom=" + c.getComment());
                            out.write("|");
                            out.write("map_type=" + c.getUrl());
                            out.write("|");
                            out.write("id=" + ps.getId());
                            out.write("|");
                            out.write("main=" + (ps.isHighway() ? "1" : "0"));
                            out.write("|");
                            out.write("name=" + ps.getName());
                            out.write("|");
                            out.write("vip=" + (ps.isFerry() ? "1" : "0"));
                            out.write("|");
                            out.write("corp=" + (ps.isToll() ? "1" : "0"));
                            out.write("|");
                            out.write("hour=" + (ps.isUnpaved() ? "1" : "0"));
                            out.write("|");
                            out.write("predv=" + (ps.isSeasonal() ? "1" : "0"));
                            out.write("|");
                            out.write("driver=" + ps.getDeparture());
                            out.write("|");
                            out.write("oper=" + ps.getArrival());
                            out.write("|");
                            out.write("sms=" + ps.getNote());
                            out.write("|");
                            out.write("tax=" + (ps.isBus() ? "1" : "0"));
                            out.write("|");
                            out.write("child_seat=" + (ps.isTrain() ? "1" : "0"));
                            out.write("|");
                            out.write("animal=" + (ps.isMetro() ? "1" : "0"));
                            out.write("|");
                            out.write("no_smoke=" + (ps.isTaxi() ? "1" : "0"));
                            out.write("|");
                            out.write("have_luggage=" + (ps.isBike() ? "1" : "0"));
                            out.write("|");
                            out.write("use_table=" + (ps.isTram() ? "1" : "0"));
                            out.write("|");
                            out.write("foreigner=" + (ps.isWalking() ? "1" : "0"));
                            out.write("|");
                            out.write("max_time_for_preorder=" + ps.getTravelMinutes());
                            out.write("|");
                            out.write("max_days_for_predv=" + ps.getDays());
                            out.write("|");
                            out.write("min_tu=" + ps.getWeeks());
                            out.write("|");
                            out.write("need_surrender=" + (ps.isSharedRide() ? "1" : "0"));
                            out.write("|");
                            out.write("has_card_payment=" + (ps.isMoving() ? "1" : "0"));
                            out.write("|");
                            out.write("has_terminal=" + (ps.isCycling() ? "1" : "0"));
                            out.write("|");
                            out.write("yellow_number_car=" + (ps.isValid() ? "1" : "0"));
                            out.write("|");
                            out.write("auto_card_payment=" + (ps.isPrivateRoad() ? "1" : "0"));
                            out.write("|");
                            // Each line ends with a "|". The run-matching pattern in loadCities
                            // produces nothing for it.
                            out.newLine();
                        }
                    }
                }
            } catch (Exception e) {
                /*Do nothing to show*/
            } finally {
                out.close();
            }
        } catch (Exception e) {
            /*Do nothing to show*/
        }
    }

    /**
     * Each line builds a fresh Route and RouteOptions. If the line's town_id matches an earlier
     * Route, ignoring case, only the step is added to that Route and the new Route's fields are
     * discarded, so the first line for a town sets its route fields. A line without a town_id is
     * dropped.
     */
    static ArrayList<Route> loadCities(Context ctx) {
        ArrayList<Route> result = new ArrayList<Route>();
        try {
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(ctx.openFileInput("cities_v2"))
            );
            try {
                String line;
                while ((line = in.readLine()) != null) {
                    try {
                        Route c = new Route();
                        RouteOptions ps = new RouteOptions();
                        Pattern pattern = Pattern.compile("([^\\|]+)");
                        Matcher m = pattern.matcher(line);
                        while (m.find()) {
                            String[] seq = m.group(1).split("=", 2);
                            if (seq.length == 2) {
                                try {
                                    String par = seq[0].trim().toLowerCase();
                                    String val = seq[1].trim();
                                    if (par.equals("town_id")) {
                                        // The title is lowercased on read, so a Route saved as
                                        // "Paris" comes back as "paris".
                                        c.setTitle(val.toLowerCase());
                                    } else
                                    if (par.equals("title")) {
                                        c.setName(val);
                                    } else
                                    if (par.equals("url")) {
                                        c.setCode(val);
                                    } else
                                    if (par.equals("telpref")) {
                                        c.setDescription(val);
                                    } else
                                    if (par.equals("tellen")) {
                                        // A non-numeric value throws NumberFormatException, which
                                        // the per-pair catch absorbs. Only this field is left
                                        // unset, and the rest of the line still applies.
                                        c.setType(Integer.parseInt(val));
                                    } else
                                    if (par.equals("money")) {
                                        c.setFrom(val);
                                    } else
                                    if (par.equals("lat")) {
                                        c.setTo(val);
                                    } else
                                    if (par.equals("lon")) {
                                        c.setVia(val);
                                    } else
                                    if (par.equals("zoom")) {
                                        c.setComment(val);
                                    } else
                                    if (par.equals("map_type")) {
                                        c.setUrl(val);
                                    } else if (par.equalsIgnoreCase("id")) {
                                        // par is already lowercased, so equalsIgnoreCase matches
                                        // here exactly as equals would.
                                        ps.setId(Integer.parseInt(val));
                                    } else if (par.equalsIgnoreCase("main")) {
                                        ps.setHighway(val.equals("1"));
                                    } else if (par.equalsIgnoreCase("name")) {
                                        ps.setName(val);
                                    } else if (par.equalsIgnoreCase("vip")) {
                                        ps.setFerry(val.equals("1"));
                                    } else if (par.equalsIgnoreCase("corp")) {
                                        ps.setToll(val.equals("1"));
                                    } else if (par.equalsIgnoreCase("hour")) {
                                        ps.setUnpaved(val.equals("1"));
                                    } else if (par.equalsIgnoreCase("predv")) {
                                        ps.setSeasonal(val.equals("1"));
                                    } else if (par.equalsIgnoreCase("driver")) {
                                        ps.setDeparture(val);
                                    } else if (par.equalsIgnoreCase("oper")) {
                                        ps.setArrival(val);
                                    } else if (par.equalsIgnoreCase("sms")) {
                                        ps.setNote(val);
                                    } else if (par.equalsIgnoreCase("tax")) {
                                        ps.setBus(val.equals("1"));
                                    } else if (par.equalsIgnoreCase("child_seat")) {
                                        ps.setTrain(val.equals("1"));
                                    } else if (par.equalsIgnoreCase("animal")) {
                                        ps.setMetro(val.equals("1"));
                                    } else if (par.equalsIgnoreCase("use_table")) {
                                        ps.setTram(val.equals("1"));
                                    } else if (par.equalsIgnoreCase("no_smoke")) {
                                        ps.setTaxi(val.equals("1"));
                                    } else if (par.equalsIgnoreCase("foreigner")) {
                                        ps.setWalking(val.equals("1"));
                                    } else if (par.equalsIgnoreCase("has_terminal")) {
                                        ps.setCycling(val.equals("1"));
                                    } else if (par.equalsIgnoreCase("yellow_number_car")) {
                                        ps.setValid(val.equals("1"));
                                    } else if (par.equalsIgnoreCase("auto_card_payment")) {
                                        ps.setPrivateRoad(val.equals("1"));
                                    } else if (par.equalsIgnoreCase("fast")
                                            || par.equalsIgnoreCase("receipt")) {
                                        /*Do not set*/
                                    } else if (par.equalsIgnoreCase("have_luggage")) {
                                        ps.setBike(val.equals("1"));
                                    } else if (par.equalsIgnoreCase("have_choice_car")) {
                                        /*Do not set*/
                                    } else if (par.equalsIgnoreCase("max_time_for_preorder")) {
                                        // The value saveCities wrote from getTravelMinutes comes
                                        // back through setMinutes as the raw string, without
                                        // parsing. Days and weeks are handled the same way.
                                        ps.setMinutes(val);
                                    } else if (par.equalsIgnoreCase("max_days_for_predv")) {
                                        ps.setDays(val);
                                    } else if (par.equalsIgnoreCase("min_tu")) {
                                        ps.setWeeks(val);
                                    } else if (par.equalsIgnoreCase("need_surrender")) {
                                        ps.setSharedRide(val.equals("1"));
                                    } else if (par.equalsIgnoreCase("has_card_payment")) {
                                        ps.setMoving(val.equals("1"));
                                    }
                                } catch (Exception e) {
                                    /*Do nothing to show*/
                                }
                            }
                        }
                        // Routes are added to result only when their title is non-empty, so
                        // cknown.getTitle() below is never null.
                        String ctitle = c.getTitle();
                        if (!TextUtils.isEmpty(ctitle)) {
                            Route cfound = null;
                            for (Route cknown : result) {
                                if (cknown.getTitle().equalsIgnoreCase(ctitle)) {
                                    cfound = cknown;
                                    break;
                                }
                            }
                            if (cfound != null) {
                                cfound.addStep(ps);
                            } else {
                                c.addStep(ps);
                                result.add(c);
                            }
                        }
                    } catch (Exception e) {
                        /* Do nothing to show */
                    }
                }
            } catch (Exception e) {
                /*Do nothing to show*/
            } finally {
                in.close();
            }
        } catch (Exception e) {
            /*Do nothing to show*/
        }
        return result;
    }

    /**
     * Reads the lines written by saveLasts. A line that lacks any of the five keys, or has a
     * non-numeric type, is skipped. The stored type is used as written, with none of the code
     * mapping that loadOrders applies.
     */
    static ArrayList<Address> loadLasts(Context ctx, String suffixInternal) {
        ArrayList<Address> result = new ArrayList<Address>();
        final String none = "";
        try {
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(ctx.openFileInput(suffixInternal + "_lasts_v1"))
            );
            try {
                String line;
                while ((line = in.readLine()) != null) {
                    String id = none;
                    String street = none;
                    int type = 0;
                    String house = none;
                    String entrance = none;
                    try {
                        HashMap<String, ParamValue> p = QueryParser.parseMap(line);
                        // The "id" key holds the Address name, because saveLasts writes getName
                        // under it.
                        id = (String) p.get("id").getValue();
                        String ts = (String) p.get("type").getValue();
                        street = (String) p.get("n").getValue();
                        house = (String) p.get("h").getValue();
                        entrance = (String) p.get("e").getValue();
                        type = Integer.parseInt(ts);
                        result.add(new Address(type, id, street, house, entrance));
                    } catch (Exception e) {
                        /* Do nothing to show */
                    }
                }
            } catch (Exception e) {
                /*Do nothing to show*/
            } finally {
                in.close();
            }
        } catch (Exception e) {
            /*Do nothing to show*/
        }
        return result;
    }

    /**
     * Writes one line per Address. An empty suffix or a null list returns without touching the
     * file.
     */
    static void saveLasts(Context ctx, String suffixInternal, ArrayList<Address> in) {
        if (TextUtils.isEmpty(suffixInternal) || in == null) return;
        try {
            BufferedWriter out = new BufferedWriter(
                    new OutputStreamWriter(ctx.openFileOutput(suffixInternal + "_lasts_v1", Context.MODE_PRIVATE))
            );
            try {
                for (Address r: in) {
                    out.write("id=" + r.getName());
                    out.write("|");
                    out.write("type=" + r.getType());
                    out.write("|");
                    out.write("n=" + r.getStreet());
                    out.write("|");
                    out.write("h=" + r.getHouse());
                    out.write("|");
                    out.write("e=" + r.getDetails());
                    out.newLine();
                }
            } catch (Exception e) {
                /*Do nothing to show*/
            } finally {
                out.close();
            }
        } catch (Exception e) {
            /*Do nothing to show*/
        }
    }

    /**
     * Collects every route entry from the given orders and groups equal ones by Address.equals. It
     * returns one Address per group, most frequent first. A null list, or orders with no entries,
     * gives an empty result.
     */
    static ArrayList<Address> mergeRoutes(ArrayList<Place> orders) {

        // Holds one representative Address per group and the number of times it has been seen.
        class RouteTally implements Comparable<RouteTally> {

            private Address route;
            private int count;

            /**
             * The count starts at 1 because the constructor is called with the first occurrence.
             */
            public RouteTally(Address route) {
                this.route = route;
                this.count = 1;
            }

            public Address getRoute() {
                return route;
            }

            /**
             * A null argument is ignored and not counted. When the held route has type 1 and empty
             * details and the incoming one has details, the incoming route replaces it. The count
             * still grows by one in either case.
             */
            public void addRoute(Address r) {
                if (r == null) return;
                if (route == null) {
                    route = r;
                } else if (route.getType() == 1
                        && TextUtils.isEmpty(route.getDetails())
                        && !TextUtils.isEmpty(r.getDetails())) {
                    route = r;
                }
                this.count++;
            }

            @Override
            public int compareTo(RouteTally o) {
                return compareWith(o);
            }

            /**
             * The order is reversed so sorting puts higher counts first. Counts 1, 3, 2 sort as 3,
             * 2, 1.
             */
            public int compareWith(RouteTally other) {
                if (this.count < other.count)
                    return 1;
                if (this.count == other.count)
                    return 0;
                return -1;
            }

        }

        ArrayList<RouteTally> tallies = new ArrayList<RouteTally>();

        if (orders != null) {
            for (Place o : orders) {
                ArrayList<Address> routes = o.getEntries();
                // getEntries must not return null, because isEmpty is called on it directly.
                if (!routes.isEmpty()) {
                    for (Address r : routes) {
                        boolean append = true;
                        // Equality is whatever Address.equals defines. There is no break, so a
                        // route matching several tallies increments all of them.
                        for (RouteTally rt : tallies) {
                            if (rt.getRoute().equals(r)) {
                                rt.addRoute(r);
                                append = false;
                            }
                        }
                        if (append) {
                            tallies.add(new RouteTally(r));
                        }
                    }
                }
            }
        }

        // Collections.sort is stable, so groups with equal counts keep the order in which they
        // were first seen.
        Collections.sort(tallies);

        ArrayList<Address> result = new ArrayList<Address>();
        for (RouteTally rt: tallies) {
            result.add(rt.getRoute());
        }
        return result;
    }

    /**
     * Removes only the two account files; per-suffix files are left in place. deleteFile returns
     * false for a file that does not exist rather than throwing.
     */
    static void deleteAccounts(Context ctx) {
        try {
            ctx.deleteFile("account_v2");
            ctx.deleteFile("account_v1");
        } catch (Exception e) {
            /*Do nothing to show*/
        }
    }

    /**
     * Writes one mask/type line per card. A null list returns without touching the file, while an
     * empty list truncates it.
     */
    static void saveCards(Context ctx, ArrayList<Card> cards) {
        if (cards == null) return;
        try {
            BufferedWriter out = new BufferedWriter(
                    new OutputStreamWriter(ctx.openFileOutput("cards_v1", Context.MODE_PRIVATE))
            );
            try {
                for (Card c : cards) {
                    out.write("mask=" + c.getMask());
                    out.write("|");
                    out.write("type=" + c.getType());
                    out.newLine();
                }
            } catch (Exception e) {
                /*Do nothing to show*/
            } finally {
                out.close();
            }
        } catch (Exception e) {
            /*Do nothing to show*/
        }
    }

    /**
     * A line missing either key throws NullPointerException on the HashMap lookup and is skipped.
     * The type stays a string.
     */
    static ArrayList<Card> loadCards(Context ctx) {
        ArrayList<Card> result = new ArrayList<Card>();
        try {
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(ctx.openFileInput("cards_v1"))
            );
            try {
                String line;
                while ((line = in.readLine()) != null) {
                    try {
                        HashMap<String, ParamValue> p = QueryParser.parseMap(line);
                        String mask = (String) p.get("mask").getValue();
                        String type = (String) p.get("type").getValue();
                        result.add(new Card(mask, type));
                    } catch (Exception e) {
                        /* Do nothing to show */
                    }
                }
            } catch (Exception e) {
                /*Do nothing to show*/
            } finally {
                in.close();
            }
        } catch (Exception e) {
            /*Do nothing to show*/
        }
        return result;
    }

    /**
     * Stores the city title and the phone; deletes the stored pair when either is empty.
     */
    public static void saveLastCityPhone(Context ctx, String title, String phone) {
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(phone)) {
            try {
                BufferedWriter out = new BufferedWriter(
                        new OutputStreamWriter(ctx.openFileOutput("last_city_phone_v1", Context.MODE_PRIVATE))
                );
                try {
                    out.write("title=" + title);
                    out.newLine();
                    out.write("phone=" + phone);
                    out.newLine();
                } catch (Exception e) {
                    /*Do nothing to show*/
                } finally {
                    out.close();
                }
            } catch (Exception e) {
                /*Do nothing to show*/
            }
        } else {
            // This call is outside any try. deleteFile returns false when the file is already
            // gone, so clearing twice does no harm.
            ctx.deleteFile("last_city_phone_v1");
        }
    }

    /**
     * Either value of the pair is null when its line is missing or the file does not exist.
     */
    public static Pair<String, String> loadLastCityPhone(Context ctx) {
        // Every line is read. A later title or phone line overwrites an earlier one, values are
        // trimmed, and unknown keys are ignored.
        String title = null;
        String phone = null;
        try {
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(ctx.openFileInput("last_city_phone_v1"))
            );
            try {
                String line;
                while ((line = in.readLine()) != null) {
                    try {
                        String[] seq = line.split("=", 2);
                        if (seq.length == 2) {
                            String par = seq[0].trim().toLowerCase();
                            String val = seq[1].trim();
                            if (par.equals("title")) {
                                title = val;
                            } else
                            if (par.equals("phone")) {
                                phone = val;
                            }
                        }
                    } catch (Exception e) {
                        /* Do nothing */
                    }
                }
            } catch (Exception e) {
                /* Do nothing */
            } finally {
                in.close();
            }
        } catch (Exception e) {
            /* Do nothing */
        }
        // The pair is built even when nothing was read, so callers must check each value for null.
        return new Pair<String, String>(title, phone);
    }

}
