/*
 * Downloads route options, one per response line, where each line is a run of bracketed key=value
 * pairs such as "[id=5][name=North][main=1]". Each line becomes a RouteOptions appended to the
 * caller's list, and flag fields are true only for the exact value "1". The return value is true
 * once the stream has been read to its end and closed, and false when connecting, reading or
 * closing failed, in which case entries may already hold lines added before the failure.
 */
package com.torvaren.app.client.exchange.status;

import com.torvaren.app.client.url.HttpConnector;
import com.torvaren.app.client.model.RouteOptions;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EntryListParser {

    /**
     * entries is filled in place and not cleared first, so repeated calls append to the same list.
     */
    public static boolean parseEntries(String ur, String applicationInfo, String query, ArrayList<RouteOptions> entries) {
        BufferedReader in;
        try {
            URL url = HttpConnector.buildUrl(ur, applicationInfo, query);
            URLConnection connection = url.openConnection();
            HttpConnector.applySsl(connection);
            in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
            try {
                while (true) {
                    String message = in.readLine();
                    if (message == null) {
                        break;
                    }
                    try {
                        RouteOptions routeOption = new RouteOptions();
                        // The lazy "+?" stops at the first ']', so "[a=1][b=2]" yields the pairs
                        // "a=1" and "b=2".
                        Matcher matcher = Pattern.compile("\\[(.+?)\\]").matcher(message);
                        while (matcher.find()) {
                            String keyValuePair = matcher.group(1);
                            // Only pair[1] is used, so a value containing '=' is cut short, e.g.
                            // "sms=a=b" gives "a"; a pair with no value, such as "name=", is
                            // skipped.
                            String[] pair = keyValuePair.split("=");
                            if (pair.length > 1) {
                                String key = pair[0];
                                String value = pair[1];
                                // Keys match case-insensitively, and keys not listed in this chain
                                // leave the option unchanged.
                                if (key.equalsIgnoreCase("id")) {
                                    // A non-numeric id throws, and the per-line catch then drops
                                    // this whole line while reading continues with the next.
                                    routeOption.setId(Integer.parseInt(value));
                                } else if (key.equalsIgnoreCase("main")) {
                                    routeOption.setHighway(value.equals("1"));
                                } else if (key.equalsIgnoreCase("name")) {
                                    routeOption.setName(value);
                                } else if (key.equalsIgnoreCase("vip")) {
                                    routeOption.setFerry(value.equals("1"));
                                } else if (key.equalsIgnoreCase("corp")) {
                                    routeOption.setToll(value.equals("1"));
                                } else if (key.equalsIgnoreCase("hour")) {
                                    routeOption.setUnpaved(value.equals("1"));
                                } else if (key.equalsIgnoreCase("predv")) {
                                    routeOption.setSeasonal(value.equals("1"));
                                } else if (key.equalsIgnoreCase("driver")) {
                                    routeOption.setDeparture(value);
                                } else if (key.equalsIgnoreCase("oper")) {
                                    routeOption.setArrival(value);
                                } else if (key.equalsIgnoreCase("sms")) {
                                    routeOption.setNote(value);
                                } else if (key.equalsIgnoreCase("tax")) {
                                    routeOption.setBus(value.equals("1"));
                                } else if (key.equalsIgnoreCase("child_seat")) {
                                    routeOption.setTrain(value.equals("1"));
                                } else if (key.equalsIgnoreCase("animal")) {
                                    routeOption.setMetro(value.equals("1"));
                                } else if (key.equalsIgnoreCase("use_table")) {
                                } else if (key.equalsIgnoreCase("no_smoke")) {
                                    routeOption.setTaxi(value.equals("1"));
                                } else if (key.equalsIgnoreCase("foreigner")) {
                                } else if (key.equalsIgnoreCase("has_terminal")) {
                                } else if (key.equalsIgnoreCase("fast")) {
                                } else if (key.equalsIgnoreCase("receipt")) {
                                } else if (key.equalsIgnoreCase("have_luggage")) {
                                } else if (key.equalsIgnoreCase("have_choice_car")) {
                                }
                            }
                        }
                        // Added even when no pair matched, so a blank or unbracketed line still
                        // yields an option with default values.
                        entries.add(routeOption);
                    } catch (Exception e) {
                    }
                }
                // If close in finally throws, that exception replaces this return and the method
                // returns false instead.
                return true;
            } catch (Exception e2) {
                // Turns any read failure into a plain Exception for the outer catch, which returns
                // false.
                throw new Exception();
            } finally {
                in.close();
            }
        } catch (Exception e3) {
            return false;
        }
    }

}
