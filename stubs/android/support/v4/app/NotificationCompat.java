// Stand-in for the support library's NotificationCompat (android.support.v4.app): a Builder and
// the big-text style (b_2) under the obfuscated names the app calls, handing each setting on to
// the framework's Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public class NotificationCompat {

	public static class Builder {

		private final Notification.Builder builder;

		public Builder(Context context) {
			builder = new Notification.Builder(context);
		}

		/** Small icon. */
		public Builder a(int icon) {
			builder.setSmallIcon(icon);
			return this;
		}

		public Builder setLargeIcon(Bitmap icon) {
			builder.setLargeIcon(icon);
			return this;
		}

		/** Title. */
		public Builder a(CharSequence title) {
			builder.setContentTitle(title);
			return this;
		}

		/** Text. */
		public Builder b(CharSequence text) {
			builder.setContentText(text);
			return this;
		}

		/** Cancelled when tapped. */
		public Builder a(boolean autoCancel) {
			builder.setAutoCancel(autoCancel);
			return this;
		}

		public Builder setSound(Uri sound) {
			builder.setSound(sound);
			return this;
		}

		/** Intent sent when tapped. */
		public Builder a(PendingIntent intent) {
			builder.setContentIntent(intent);
			return this;
		}

		public Builder setStyle(b_2 style) {
			builder.setStyle(style.style);
			return this;
		}

		/** Accent colour. */
		public Builder c(int color) {
			builder.setColor(color);
			return this;
		}

		/** Priority. */
		public Builder b(int priority) {
			builder.setPriority(priority);
			return this;
		}

		/** Channel id. */
		public Builder a(String channelId) {
			builder.setChannelId(channelId);
			return this;
		}

		/** Builds the notification. */
		public Notification a() {
			return builder.build();
		}
	}

	/** Big-text style. */
	public static class b_2 {

		final Notification.BigTextStyle style = new Notification.BigTextStyle();

		public b_2() {
		}

		/** The long text. */
		public b_2 a(CharSequence text) {
			style.bigText(text);
			return this;
		}
	}
}
