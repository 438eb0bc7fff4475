/*
 * Turns integer microdegree coordinates, passed in the first two arguments, into an address with
 * the platform Geocoder, asking for one result. It derives a display text, a street name with an
 * abbreviated street type removed, and a house. These go into a bundle with the original
 * coordinate strings, which is stored on the application and sent with code 0 whether or not
 * geocoding worked.
 */
package com.torvaren.app.client.exchange;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.torvaren.app.client.application.RutaxiOnlineApplication;

import java.util.List;
import java.util.Locale;

public final class ReverseGeocoder extends ExchangeTask {

   @Override
   protected void doExchange(String latitude, String longitude, String params, Context context, ResultReceiver receiver, Bundle bundle) {
      String text = null;
      String street = null;
      String house = null;
      try {
         // coordinates arrive as integer microdegrees
         int latitudeE6 = Integer.parseInt(latitude);
         int longitudeE6 = Integer.parseInt(longitude);
         // The double divisor gives fractional degrees: 55755800 / 1E06 = 55.7558.
         LatLng position = new LatLng(latitudeE6 / 1E06, longitudeE6 / 1E06);
         Geocoder geocoder = new Geocoder(context, Locale.getDefault());
         // With maxResults 1, only the first address is examined.
         List<Address> addresses = geocoder.getFromLocation(position.latitude, position.longitude, 1);
         if (addresses != null) {
            String thoroughfare = addresses.get(0).getThoroughfare();
            house = addresses.get(0).getFeatureName();
            // A feature name equal to the thoroughfare carries no house number, so it is cleared.
            // This avoids text such as "Main St, Main St".
            if (house == null || thoroughfare.equals(house)) {
               house = "";
            }

            // strip an abbreviated street type (a word ending with a dot) before or after the name
            String[] parts = thoroughfare.split("\\. ", 2);
            if (parts.length == 1) {
               String[] words = parts[0].split(" ");
               if (words.length > 1) {
                  String lastWord = words[words.length - 1];
                  // A trailing abbreviation is cut at the last space: for "Lincoln ave." the space
                  // is at 7, and substring(0, 7) gives "Lincoln".
                  if (lastWord.charAt(lastWord.length() - 1) == '.') {
                     int lastSpace = parts[0].trim().lastIndexOf(" ");
                     street = parts[0].substring(0, lastSpace);
                  } else {
                     street = parts[0];
                  }
               } else {
                  street = parts[0];
               }
            } else {
               street = parts.length == 2 ? parts[1] : null;
            }

            // The text keeps the full thoroughfare, abbreviation included: "Lincoln ave., 12".
            text = thoroughfare + (!TextUtils.isEmpty(house) ? ", " + house : "");
         }
      } catch (Exception e) {
         // text is assigned as the try's last step, so any exception leaves it null along with
         // street and house.
         street = null;
         house = null;
      }

      Bundle result = new Bundle();
      result.putString("result_text", text);
      result.putString("result_street", street);
      result.putString("result_house", house);
      result.putString("result_lat", latitude);
      result.putString("result_lon", longitude);
      RutaxiOnlineApplication.from(context).setReverseGeocodeBundle(result);
      // Code 0 is sent even on failure; receivers must check the result fields for null.
      this.sendResult(0, result);
   }
}
