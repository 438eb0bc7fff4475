/*
 * Starts the app later with a saved session, Moscow as the last city, and failing requests, then
 * walks the retry dialog. Its message names the city, Retry leads to another dialog, and that
 * dialog's neutral Call button starts a phone call for a result.
 */
package com.torvaren.app.client.dialog;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.torvaren.app.client.Host;
import com.torvaren.app.client.activity.SplashActivityTest;
import com.torvaren.app.client.application.RutaxiOnlineApplication;
import com.torvaren.jto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RetryDialogTest {

	/** The saved session can't be checked: Retry asks again (request code 1), Call dials the last city. */
	@Test
	public void retryAsksAgainAndCallDialsTheLastCity() throws Exception {
		Host.signIn(Host.serve(), "9001234567");
		Host.inCity("msk");
		// Granted up front, because ACTION_CALL needs CALL_PHONE.
		Shadows.shadowOf(RutaxiOnlineApplication.getInstance()).grantPermissions(Manifest.permission.CALL_PHONE);
		// A proxy port of 1 makes the session check fail, and every retry fails the same way.
		System.setProperty("http.proxyPort", "1");
		Activity splash = SplashActivityTest.laterStart();
		Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		// The title format is filled with the name of the msk city.
		assertEquals(String.format(splash.getString(R.string.dialog_yes_no_call_title), "Moscow"), Shadows.shadowOf(first).getMessage());

		first.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// A different dialog appearing shows that the retry ran and failed again.
		Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		ShadowActivity shadow = Shadows.shadowOf(splash);
		Host.await(() -> shadow.peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult call = shadow.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CALL, call.intent.getAction());
		// The dialled number comes from the last city, and the result is expected under request
		// code 3.
		assertEquals("tel:74950000000", call.intent.getDataString());
		assertEquals(3, call.requestCode);
	}
}
