/*
 * Turns Firebase Cloud Messaging traffic into a local notification and keeps the device's
 * registration token. Data messages that carry a "message" value are handed to showNotification.
 * That method builds a notification which opens SplashActivity as a launcher start, with the text
 * passed as the "message" extra. Every notification uses id 0 and the same PendingIntent, so a new
 * message replaces the one already shown. New tokens are written to the default shared preferences
 * under "gcm_token".
 */
package com.torvaren.app.client.fcm;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.torvaren.app.client.activity.SplashActivity;
import com.torvaren.jto.R;

import java.util.Map;

public class MyFcmService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage payload) {

        // Only messages with a data payload produce a notification here; a message whose data map
        // is empty shows nothing from this method.
        if (payload.getData().size() > 0) {
            Map<String, String> data = payload.getData();
            String message = null;
            if (data != null) {
                message = data.get("message");
                // A data message without a "message" key still posts a notification, because
                // showNotification turns null into empty text.
                showNotification(message);
            }
        }

        payload.getNotification();
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void onNewToken(String regToken) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            // commit() writes synchronously before the method returns; that is why the
            // ApplySharedPref lint warning is suppressed on this method.
            pref.edit().putString("gcm_token", regToken).commit();
        } catch (Exception e) {

        }
    }

    private void showNotification(String message) {
        if (message == null) {
            message = "";
        }
        String title = getString(R.string.app_name);

        // ACTION_MAIN with the LAUNCHER category makes a tap start the app the same way the
        // launcher icon does, with the message added as an extra.
        Intent intent = new Intent(this, SplashActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        intent.putExtras(bundle);
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
        // PendingIntent, and its extras are overwritten by the newest message, so a tap always
        // delivers the latest text.
        PendingIntent resultIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Bitmap bigIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(this.getNotificationIcon())
                .setLargeIcon(bigIcon)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(alarmSound)
                .setContentIntent(resultIntent);

        // BigTextStyle lets a long message expand past one line; the style needs API 16.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle()
                    .bigText(message);

            builder.setStyle(bigStyle);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final int color = 0xff0099cc;
            builder.setColor(color);
        }

        // From Android O a notification must name a channel. getNotificationChannel returns null
        // until the channel exists, so it is created once with high importance and reused on later
        // calls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "Rutaxi_channel_1";
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = notificationManager.getNotificationChannel(CHANNEL_ID);
            if (notificationChannel == null) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                notificationChannel = new NotificationChannel(CHANNEL_ID, "Cabline push", importance);
                notificationManager.createNotificationChannel(notificationChannel);
            }


            builder.setPriority(NotificationCompat.PRIORITY_MAX);
            builder.setChannelId(CHANNEL_ID);
        }


        NotificationManager notificationManage = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 0 makes each new notification replace the previous one instead of stacking.
        notificationManage.notify(0, builder.build());
    }

    @SuppressWarnings("deprecation")
    private int getNotificationIcon() {
        int result = R.drawable.ic_launcher_transparent;
        try {
            // From Lollipop the status bar draws small icons as a white silhouette, so the
            // transparent icon is used there and the full launcher icon on older versions.
            boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
            result = useWhiteIcon ? R.drawable.ic_launcher_transparent : R.drawable.ic_launcher;
        } catch (Exception ex) {

        }
        return result;
    }
}
