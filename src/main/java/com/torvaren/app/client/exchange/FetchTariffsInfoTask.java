/*
 * Each downloaded line becomes one Attachment, even when none of its keys match. id is read as an
 * integer index, and name and info set the name and encoded content. The list is stored whether or
 * not the download finished. Completion is reported only through the result code: 0 after a full
 * read, 1 after a failure, always with a null bundle.
 */
package com.torvaren.app.client.exchange;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.torvaren.app.client.application.RutaxiOnlineApplication;
import com.torvaren.app.client.model.Attachment;
import com.torvaren.app.client.url.HttpConnector;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Loads category items from "[key=value]" lines and stores them as the tariffs info.
 */
public final class FetchTariffsInfoTask extends ExchangeTask {

   @Override
   protected void doExchange(String host, String path, String params, Context context, ResultReceiver receiver, Bundle bundle) {
      ArrayList<Attachment> list = new ArrayList<>();
      int loaded = 0;
      try {
         URLConnection connection = HttpConnector.buildUrl(host, path, params).openConnection();
         HttpConnector.applySsl(connection);
         BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
         try {
            String line;
            while ((line = reader.readLine()) != null) {
               try {
                  // each line holds "[key=value]" pairs
                  Matcher matcher = Pattern.compile("\\[(.+?)\\]").matcher(line);
                  Attachment item = new Attachment();
                  while (matcher.find()) {
                     // With no limit, "info=a=b" yields value "a" and the rest is lost. A pair
                     // with nothing after '=' has length 1 and is skipped.
                     String[] pair = matcher.group(1).split("=");
                     if (pair.length > 1) {
                        String key = pair[0];
                        String value = pair[1];
                        // Keys are matched case-insensitively but not trimmed, so "[ id=3]" does
                        // not match.
                        if (key.equalsIgnoreCase("id")) {
                           // A non-numeric id is caught by the per-line handler, so the whole line
                           // is dropped rather than just the field.
                           item.setIndex(Integer.parseInt(value));
                        } else if (key.equalsIgnoreCase("name")) {
                           item.setName(value);
                        } else if (key.equalsIgnoreCase("info")) {
                           item.setEncodedContent(value);
                        }
                     }
                  }
                  // Added even when nothing matched, so a blank line yields an empty Attachment.
                  list.add(item);
               } catch (Exception e) {
                  // skip malformed line
               }
            }
         } catch (Exception e) {
            throw new Exception();
         } finally {
            reader.close();
         }
         loaded = 1;
      } catch (Exception e) {
         // loaded stays 0
      }

      // Stored regardless of loaded, so a failed read can store a partial list.
      RutaxiOnlineApplication.from(context).setTariffsInfo(list);
      this.sendResult(loaded ^ 1, null);
   }
}
