/*
 * Takes a new number from the splash screen through sign-in to registration, where the
 * DispatchServer is asked for the password both by SMS and by call. The test then types the texted
 * password and checks that activation stores it, and that backing out lands on city detection.
 */
package com.torvaren.app.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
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
public class RegistrationActivityTest {

	@Test
	public void passwordBySmsOrCallActivatesTheAccountAndGoesOn() {
		DispatchServer server = Host.serve();
		SplashActivity splash = SplashActivityTest.laterStart();
		Activity auth = Host.next(splash);
		((Spinner) auth.findViewById(R.id.spinner_TelPrefix)).setSelection(2);
		((EditText) auth.findViewById(R.id.edit_phone)).setText("9007654321");
		// The number typed on sign-in is carried into registration's login field.
		auth.findViewById(R.id.text_registration).performClick();
		Activity registration = Host.next(auth);
		assertEquals("9007654321", ((EditText) registration.findViewById(R.id.edit_login)).getText().toString());

		registration.findViewById(R.id.button_get_password).performClick();
		Host.await(() -> "The password is sent by SMS".equals(ShadowToast.getTextOfLatestToast()));
		registration.findViewById(R.id.button_listen_password).performClick();
		Host.await(() -> "We will call you and tell you the password".equals(ShadowToast.getTextOfLatestToast()));
		// The SMS is looked up under the number with 7 in front; every non-digit is stripped, so
		// only the digits reach the password field.
		String password = server.lastSms("79007654321").replaceAll("\\D", "");
		((EditText) registration.findViewById(R.id.edit_password)).setText(password);
		registration.findViewById(R.id.button_activation).performClick();

		Host.await(registration::isFinishing);
		assertEquals(password, RutaxiOnlineApplication.getInstance().getSession().getPassword());
		// Backing out of the finished registration also ends sign-in, and backing out of that lets
		// the splash screen go on to city detection.
		Host.back(registration);
		assertTrue(auth.isFinishing());
		Host.back(auth);
		assertTrue(Host.next(splash) instanceof DetectCityActivity);
	}
}
