// Stand-in for Firebase Messaging's FirebaseMessagingService (com.google.firebase.messaging): a plain
// Service whose two hooks, onMessageReceived (a push arrived) and onNewToken (a new registration
// token), the app's service overrides. Nothing connects to Firebase; the host calls the hooks.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

	public void onMessageReceived(RemoteMessage message) {
	}

	public void onNewToken(String token) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
