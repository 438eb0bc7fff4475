/*
 * Fetches a list of address types for a domain and city, using a request built from the type,
 * login and password. The first line must start with "{1" before any later line is read; each
 * later line is split into fields separated by '|', '[' or ']' and turned into an AddressType from
 * its first three fields. A ListResult is always returned with items set; failed is set only when
 * connecting or reading threw, so a rejected first line gives an empty list without failed.
 */
package com.torvaren.app.client.exchange.status;

import com.torvaren.app.client.url.HttpConnector;
import com.torvaren.app.client.towns.result.ListResult;
import com.torvaren.app.client.model.AddressType;
import com.torvaren.app.client.request.ServiceTypeUrl;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExchangeListClient {

    public static ListResult fetchList(String type, String domain, String cityId, String login, String password) {
        ListResult listResult = new ListResult();
        ArrayList<AddressType> addressTypes = new ArrayList<>();
        BufferedReader in;
        try {
            URL url = HttpConnector.buildUrl(domain, cityId, ServiceTypeUrl.build(type, login, password));
            URLConnection connection = url.openConnection();
            HttpConnector.applySsl(connection);
            in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
            try {
                String message = in.readLine();
                boolean isExchangeOk = false;
                if (message != null) {
                    try {
                        // Only the first two characters are checked; a line shorter than two
                        // characters throws here and counts as not accepted.
                        if (message.charAt(0) == '{' && message.charAt(1) == '1') {
                            isExchangeOk = true;
                        }
                    } catch (Exception e) {
                    }
                }
                if (isExchangeOk) {
                    while (true) {
                        message = in.readLine();
                        if (message == null) {
                            break;
                        }
                        try {
                            // The class excludes '|', '[', ']' and also '^', so "[Home|3|home]"
                            // yields the fields "Home", "3" and "home".
                            Matcher matcher = Pattern.compile("([^\\||^\\[|\\]]+)").matcher(message);
                            ArrayList<String> addressTypeItems = new ArrayList<>();
                            while (matcher.find()) {
                                addressTypeItems.add(matcher.group(0));
                            }
                            // At least three fields are needed and the second must parse as an
                            // int; otherwise the catch skips just this line.
                            addressTypes.add(new AddressType(addressTypeItems.get(0), Integer.parseInt(addressTypeItems.get(1)), addressTypeItems.get(2)));
                        } catch (Exception e2) {
                        }
                    }
                }
            } catch (Exception e3) {
                throw new Exception();
            } finally {
                in.close();
            }
        } catch (Exception e4) {
            // Items parsed before the failure are still returned together with the failed flag.
            listResult.failed = true;
        }
        listResult.items = addressTypes;
        return listResult;
    }
}
