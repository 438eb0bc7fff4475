/*
 * Downloads a UTF-8 text response from a URL built from host, path and params, and checks its
 * first line as a brace-framed status header. Only a header starting with "{1" leads to the
 * remaining lines being parsed, one AddressType per line. The list and a bundle with is_ok and
 * error are stored on the application singleton, then sendResult reports 0 for success and 1 for
 * failure. Connection or read failures replace any header message with the localized network
 * error. A malformed or missing header leaves ok at 0 and error null.
 */
package com.torvaren.app.client.exchange;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.torvaren.app.client.application.RutaxiOnlineApplication;
import com.torvaren.app.client.model.AddressType;
import com.torvaren.app.client.url.HttpConnector;
import com.torvaren.jto.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Loads the address object list; the header line decides whether the following lines are parsed.
 */
public final class FetchAddressObjectsTask extends ExchangeTask {

   @Override
   protected void doExchange(String host, String path, String params, Context context, ResultReceiver receiver, Bundle bundle) {
      ArrayList<AddressType> list = new ArrayList<>();
      String error;
      int ok;
      try {
         URLConnection connection = HttpConnector.buildUrl(host, path, params).openConnection();
         HttpConnector.applySsl(connection);
         BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
         try {
            // header: "{1..." on success, "{0 <message>}" on error
            String header = reader.readLine();
            // These defaults cover an empty response: a null header leaves ok at 0 and error null,
            // so failure is reported without a message.
            error = null;
            ok = 0;
            if (header != null) {
               try {
                  if (header.charAt(0) == '{') {
                     // Only the second character is checked; anything after "{1" is ignored.
                     if (header.charAt(1) == '1') {
                        ok = 1;
                     } else if (header.charAt(1) != '0') {
                        // Any status digit other than 0 or 1 gets this fixed message.
                        error = "\u043d\u0435\u0438\u0437\u0432\u0435\u0441\u0442\u043d\u044b\u0439 \u043a\u043e\u0434 \u043e\u0442\u0432\u0435\u0442\u0430";
                     } else {
                        // For "{0 Bad login}" the brace is at 12, and substring(3, 12) gives "Bad
                        // login". Index 2 is assumed to be a separator. A missing brace (-1) or
                        // one at index 3 or earlier leaves error null.
                        int end = header.indexOf('}');
                        if (end > 3) {
                           error = header.substring(3, end).trim();
                        }
                     }
                  }
               } catch (Exception e) {
                  // malformed header counts as a failed request
               }
            }

            if (ok != 0) {
               String line;
               while ((line = reader.readLine()) != null) {
                  try {
                     // The class excludes '|', '^', '[' and ']', so each run of other characters
                     // is one field. "[Station|12|Main]" yields "Station", "12", "Main". Adjacent
                     // delimiters produce no empty field.
                     Matcher matcher = Pattern.compile("([^\\||^\\[|\\]]+)").matcher(line);
                     ArrayList<String> fields = new ArrayList<>();
                     while (matcher.find()) {
                        fields.add(matcher.group(0));
                     }
                     // A line with fewer than three fields or a non-numeric second field throws
                     // here and is skipped. Fields after the third are ignored.
                     list.add(new AddressType(fields.get(0), Integer.parseInt(fields.get(1)), fields.get(2)));
                  } catch (Exception e) {
                     // skip malformed line
                  }
               }
            }
         } catch (Exception e) {
            // Rethrowing sends read failures to the outer handler, so they are reported as network
            // errors. The finally block still closes the reader.
            throw new Exception();
         } finally {
            reader.close();
         }
      } catch (Exception e) {
         // Lines parsed before the failure stay in the list and are still stored below.
         error = context.getString(R.string.executors_network_error);
         ok = 0;
      }

      Bundle result = new Bundle();
      result.putBoolean("is_ok", ok != 0);
      result.putString("error", error);
      RutaxiOnlineApplication.getInstance().setAddressObjects(list, result);
      // XOR maps ok 1 to code 0 and ok 0 to code 1.
      this.sendResult(ok ^ 1, result);
   }
}
