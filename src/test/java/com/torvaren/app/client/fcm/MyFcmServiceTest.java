/*
 * Calls the push service's two callbacks directly on a Robolectric-built service. A data message
 * under the message key should post notification 0, whose text and tap intent both carry that
 * message; tapping opens SplashActivity. A new token should travel as guid on the next order
 * request. That is observed through a listener on the app's service requester while the order
 * helpers from OrdersStateActivity_v2Test send an order.
 */
package com.torvaren.app.client.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.torvaren.app.client.activity.OrdersStateActivity_v2Test;
import com.torvaren.app.client.activity.SplashActivity;
import com.torvaren.app.client.application.RutaxiOnlineApplication;
import com.torvaren.app.client.listener.OnRequestResult;
import com.torvaren.app.client.model.OrderState;
import com.torvaren.app.client.service.WorkJobIntentService;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import dispatch.DispatchServer;

/**
 * The push service as its host delivers to it: a message and a new registration token.
 */
@RunWith(RobolectricTestRunner.class)
public class MyFcmServiceTest {

	@Test
	public void aMessageShowsANotificationThatOpensTheAppWithIt() {
		RutaxiOnlineApplication app = RutaxiOnlineApplication.getInstance();
		// Only the message key is set in the data map.
		Robolectric.setupService(MyFcmService.class).onMessageReceived(new RemoteMessage(Collections.singletonMap("message", "Your car is waiting")));

		Notification notification = Shadows.shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
		assertEquals("Your car is waiting", notification.extras.getString(Notification.EXTRA_TEXT));
		// getSavedIntent returns the intent that the pending intent wraps, so the tap target can
		// be checked.
		Intent open = Shadows.shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("Your car is waiting", open.getStringExtra("message"));
	}

	@Test
	public void aNewTokenIsSentWithTheNextOrder() throws Exception {
		// The token arrives before any order exists, so it has to be kept until an order is sent.
		Robolectric.setupService(MyFcmService.class).onNewToken("token-42");
		DispatchServer server = OrdersStateActivity_v2Test.start();
		StringBuilder sent = new StringBuilder();
		RutaxiOnlineApplication.getInstance().getServiceRequester().addListener(new OnRequestResult() {
			@Override
			public void onResultReceived(int requestId, Intent request, int resultCode, Bundle resultData) {
				// Every finished request's text is appended, so the check only looks at the end of
				// the joined string, which belongs to the last request.
				sent.append(request.getStringExtra(WorkJobIntentService.REQUEST));
			}
		});
		OrdersStateActivity_v2Test.sendOrder(0, OrderState.PaymentType.Cash);
		OrdersStateActivity_v2Test.stop(server);
		// The sent text is also the failure message, which helps diagnose a mismatch.
		assertTrue(sent.toString(), sent.toString().endsWith("&guid=token-42"));
	}
}
