/*
 * Checks the password reminder screen in two ways. Reached from sign-in, it has the phone carried
 * over and makes the DispatchServer send a new password by SMS. Opened with no extras, it fills
 * the phone and prefix from the saved session.
 */
package com.torvaren.app.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.torvaren.app.client.Host;
import com.torvaren.app.client.application.RutaxiOnlineApplication;
import com.torvaren.jto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import dispatch.DispatchServer;

@RunWith(RobolectricTestRunner.class)
public class RemindPasswordActivityTest {

	@Test
	public void signInLinkOpensItAndTheNewPasswordComesBySms() throws Exception {
		DispatchServer server = Host.serve();
		Host.signIn(server, "9001234567");
		// The SMS sent during sign-in, kept to prove that the reminder sends a different one.
		String old = server.lastSms("9001234567");
		Activity auth = Host.launch(AuthActivity.class, new Intent());
		auth.findViewById(R.id.text_remind_password).performClick();
		Activity remind = Host.next(auth);
		assertEquals("9001234567", ((EditText) remind.findViewById(R.id.edit_login)).getText().toString());
		// The prefix spinner comes up on 7 as well as the number.
		assertEquals("7", ((Spinner) remind.findViewById(R.id.spinner_TelPrefix)).getSelectedItem());

		remind.findViewById(R.id.button_remind).performClick();
		Host.await(() -> "The password is sent by SMS".equals(ShadowToast.getTextOfLatestToast()));
		// lastSms gives the newest message for the number, so a changed text shows that a new
		// password was sent.
		assertNotEquals(old, server.lastSms("9001234567"));
	}

	@Test
	public void withoutExtrasTheSessionFillsThePhone() {
		// No server is needed here: the session is saved directly, and the screen fills login and
		// prefix from it when its intent carries no extras.
		RutaxiOnlineApplication.getInstance().saveSession("7", "9001234567", "1234");
		Activity remind = Host.launch(RemindPasswordActivity.class, new Intent());
		assertEquals("9001234567", ((EditText) remind.findViewById(R.id.edit_login)).getText().toString());
		assertEquals("7", ((Spinner) remind.findViewById(R.id.spinner_TelPrefix)).getSelectedItem());
	}
}
