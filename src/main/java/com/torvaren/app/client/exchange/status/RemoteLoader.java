/*
 * Downloads a town list as line-based UTF-8 text and turns it into Route objects, each holding one
 * or more RouteOptions steps. loadTowns builds the request URL through HttpConnector, applies the
 * configured SSL socket factory, then parses each response line into one Route and one step. Lines
 * sharing a town key merge into a single Route. The merged towns are sorted with
 * CityNameComparator and returned in a SingleResult whose failed flag marks a connection or read
 * error.
 */
package com.torvaren.app.client.exchange.status;

import android.text.TextUtils;

import com.torvaren.app.client.model.Route;
import com.torvaren.app.client.model.RouteOptions;
import com.torvaren.app.client.towns.result.SingleResult;
import com.torvaren.app.client.url.HttpConnector;
import com.torvaren.app.client.request.BrandsUrl;
import com.torvaren.app.client.sort.CityNameComparator;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RemoteLoader {

    /**
     * Always returns a non-null result with towns set, even after a failure: towns parsed before
     * an error are still sorted and returned with failed set to true, so callers must check failed
     * rather than rely on an empty list.
     */
    public static SingleResult loadTowns() {
        SingleResult result = new SingleResult();

        // Keyed by the lowercased town_id value, so lines whose town_id differs only in case merge
        // into one Route.
        final HashMap<String, Route> towns = new HashMap<String, Route>();
        try {
            // Passing true adds the city=unknown parameter ahead of the brands query; see
            // HttpConnector.buildUrl.
            URL url = HttpConnector.buildUrl(BrandsUrl.build(), true);
            URLConnection urlConnection = url.openConnection();

            // HTTPS
            HttpConnector.applySsl(urlConnection);

            // getInputStream opens the connection, so the SSL factory has to be applied before
            // this line for it to take effect.
            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "utf-8"));
            try {
                String line;
                // Each line is handled on its own: a failure inside a line drops only that line,
                // while a read error ends the loop and reaches the outer handler.
                while ((line = reader.readLine()) != null) {
                    try {
                        // Each line is a sequence of [key=value] pairs
                        Pattern pattern = Pattern.compile("\\[([^\\]]+)\\]");
                        // Each match captures the text between a '[' and the next ']', so a value
                        // cannot contain ']' and any text outside brackets is ignored.
                        Matcher matcher = pattern.matcher(line);
                        // Fresh objects for every line: route takes the town fields and step the
                        // option fields, and route survives only if this line is the first for its
                        // town.
                        Route route = new Route();
                        RouteOptions step = new RouteOptions();
                        while (matcher.find()) {
                            String ms = matcher.group(1);
                            // The limit of 2 splits on the first '=' only, so [url=a=b] gives key
                            // url and value a=b; an entry with no '=' fails the length check and
                            // is skipped.
                            String[] split = ms.split("=", 2);
                            if (split.length == 2) {
                                // A failing entry, such as a non-numeric tellen or id rejected by
                                // Integer.parseInt, is skipped alone; the line's other entries
                                // still apply.
                                try {
                                    // Keys are trimmed and lowercased, so [ Town_ID = x ] matches
                                    // town_id; values are only trimmed and keep their case. Keys
                                    // matching no branch are ignored.
                                    String key = split[0].trim().toLowerCase();
                                    String val = split[1].trim();
                                    if (key.equals("town_id")) {
                                        // The town key is stored lowercased and becomes the map
                                        // key below.
                                        route.setTitle(val.toLowerCase());
                                    } else if (key.equals("title")) {
                                        route.setName(val);
                                    } else if (key.equals("url")) {
                                        route.setCode(val);

                                    } else if (key.equals("telpref")) {
                                        route.setDescription(val);
                                    } else if (key.equals("tellen")) {
                                        route.setType(Integer.parseInt(val));

                                    } else if (key.equals("money")) {
                                        route.setFrom(val);
                                    } else if (key.equals("lat")) {
                                        route.setTo(val);
                                    } else if (key.equals("lon")) {
                                        route.setVia(val);
                                    } else if (key.equals("zoom")) {
                                        route.setComment(val);
                                    } else if (key.equals("map_type")) {
                                        route.setUrl(val);
                                    } else if (key.equalsIgnoreCase("id")) {
                                        step.setId(Integer.parseInt(val));
                                    } else if (key.equalsIgnoreCase("main")) {
                                        // Flags like this one are true only for the exact trimmed
                                        // text 1; 0, true or an empty value all give false.
                                        step.setHighway(val.equals("1"));
                                    } else if (key.equalsIgnoreCase("name")) {
                                        step.setName(val);
                                    } else if (key.equalsIgnoreCase("vip")) {
                                        step.setFerry(val.equals("1"));
                                    } else if (key.equalsIgnoreCase("corp")) {
                                        step.setToll(val.equals("1"));
                                    } else if (key.equalsIgnoreCase("hour")) {
                                        step.setUnpaved(val.equals("1"));
                                    } else if (key.equalsIgnoreCase("predv")) {
                                        step.setSeasonal(val.equals("1"));
                                    } else if (key.equalsIgnoreCase("driver")) {
                                        step.setDeparture(val);
                                    } else if (key.equalsIgnoreCase("oper")) {
                                        step.setArrival(val);
                                    } else if (key.equalsIgnoreCase("sms")) {
                                        step.setNote(val);

                                    } else if (key.equalsIgnoreCase("tax")) {
                                        step.setBus(val.equals("1"));
                                    } else if (key.equalsIgnoreCase("child_seat")) {
                                        step.setTrain(val.equals("1"));
                                    } else if (key.equalsIgnoreCase("animal")) {
                                        step.setMetro(val.equals("1"));
                                    } else if (key.equalsIgnoreCase("use_table")) {
                                        step.setTram(val.equals("1"));
                                    } else if (key.equalsIgnoreCase("no_smoke")) {
                                        step.setTaxi(val.equals("1"));
                                    } else if (key.equalsIgnoreCase("foreigner")) {
                                        step.setWalking(val.equals("1"));
                                    } else if (key.equalsIgnoreCase("has_terminal")) {
                                        step.setCycling(val.equals("1"));
                                    } else if (key.equalsIgnoreCase("fast") || key.equalsIgnoreCase("receipt")) {
                                        // ignored
                                    } else if (key.equalsIgnoreCase("have_luggage")) {
                                        step.setBike(val.equals("1"));
                                    } else if (key.equalsIgnoreCase("have_choice_car")) {
                                        // ignored

                                    } else if (key.equalsIgnoreCase("max_time_for_preorder")) {
                                        step.setMinutes(val);
                                    } else if (key.equalsIgnoreCase("max_days_for_predv")) {
                                        step.setDays(val);
                                    } else if (key.equalsIgnoreCase("min_tu")) {
                                        step.setWeeks(val);
                                    } else if (key.equalsIgnoreCase("need_surrender")) {
                                        step.setSharedRide(val.equals("1"));
                                    } else if (key.equalsIgnoreCase("has_card_payment")) {
                                        step.setMoving(val.equals("1"));
                                    } else if (key.equalsIgnoreCase("yellow_number_car")) {
                                        step.setValid(val.equals("1"));
                                    } else if (key.equalsIgnoreCase("auto_card_payment")) {
                                        step.setPrivateRoad(val.equals("1"));

                                    } else if (key.equalsIgnoreCase("max_time_for_preorder_for_autopay")) {
                                        step.setHours(val);
                                    } else if (key.equalsIgnoreCase("min_cost_for_autopay")) {
                                        step.setTransfers(val);
                                    } else if (key.equalsIgnoreCase("max_cost_for_autopay")) {
                                        step.setStops(val);
                                    }
                                } catch (Exception ignored) {
                                }

                            }
                        }

                        // Lines with a missing or empty town_id are dropped, their step included.
                        String key = route.getTitle();
                        if (!TextUtils.isEmpty(key)) {
                            Route r = towns.get(key);

                            // A later line for a known town adds only its step and discards its
                            // other route fields. For example, [town_id=A][title=X][id=1] followed
                            // by [town_id=a][title=Y][id=2] yields one Route named X holding steps
                            // with id 1 and 2.
                            if (r != null) {
                                r.addStep(step);
                            } else {
                                route.addStep(step);

                                towns.put(key, route);
                            }
                        }

                    } catch (Exception ignored) {
                    }
                }
            } catch (Exception e) {
                // Any read or parse error escaping the loop is rethrown as a plain Exception; the
                // finally block closes the reader, then the outer catch marks the result failed.
                throw new Exception();
            } finally {
                // Runs on both success and failure; an exception thrown by close also reaches the
                // outer handler and sets failed.
                reader.close();
            }


        } catch (Exception e) {
            // Only the flag is recorded; towns collected before the error are still returned
            // below.
            result.failed = true;
        }

        // The map values are copied into a list because HashMap iteration has no defined order;
        // sorting then gives callers a deterministic order.
        ArrayList<Route> list = new ArrayList<Route>();
        Collection<Route> values = towns.values();
        for (Route value : values) {
            list.add(value);
        }
        Collections.sort(list, new CityNameComparator());

        // Set on every path, so towns is never null, though it may be empty.
        result.towns = list;

        return result;
    }

}
