package com.torvaren.app.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.torvaren.app.client.Host;
import com.torvaren.app.client.application.RutaxiOnlineApplication;
import com.torvaren.app.client.model.PhoneNumber;
import com.torvaren.jto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import dispatch.DispatchServer;

@RunWith(RobolectricTestRunner.class)
public class AuthActivityTest {

	/** Types prefix 7, the phone and the password and presses the sign-in button. */
	public static void signIn(Activity auth, String phone, String password) {
		((Spinner) auth.findViewById(R.id.spinner_TelPrefix)).setSelection(2);
		((EditText) auth.findViewById(R.id.edit_phone)).setText(phone);
		((EditText) auth.findViewById(R.id.edit_password)).setText(password);
		// The click only starts the check; its outcome comes later, so each caller waits for it
		// instead of asserting at once.
		auth.findViewById(R.id.button_auth).performClick();
	}

	@Test
	public void signInSavesSessionAndGoesOnToCityDetection() throws Exception {
		DispatchServer server = Host.serve();
		Host.signIn(server, "9001234567");
		String password = RutaxiOnlineApplication.getInstance().getSession().getPassword();
		// With the session cleared, the splash screen leads to the sign-in screen, and the
		// assertions below prove that AuthActivity stored country code, login and password itself.
		RutaxiOnlineApplication.getInstance().clearSession();
		SplashActivity splash = SplashActivityTest.laterStart();
		Activity auth = Host.next(splash);

		signIn(auth, "9001234567", password);
		Host.await(auth::isFinishing);
		PhoneNumber session = RutaxiOnlineApplication.getInstance().getSession();
		assertEquals("7", session.getCountryCode());
		assertEquals("9001234567", session.getLogin());
		assertEquals(password, session.getPassword());
		// The finished sign-in screen's result goes back to the splash screen, and the next
		// activity the splash screen starts must be city detection.
		Host.back(auth);
		assertTrue(Host.next(splash) instanceof DetectCityActivity);
	}

	@Test
	public void emptyPasswordShowsTheErrorDialog() {
		Activity auth = Host.launch(AuthActivity.class, new Intent());
		signIn(auth, "9001234567", "");
		// The dialog is not assumed to be there right after the click; the test waits for any
		// alert dialog before reading its message.
		Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(auth.getString(R.string.message_dialog_text_01), Shadows.shadowOf(dialog).getMessage());
	}

	@Test
	public void aCheckAnsweredAfterTheScreenTurnsClosesItsProgress() {
		Host.serve();
		ActivityController<AuthActivity> controller = Robolectric.buildActivity(AuthActivity.class, new Intent()).setup();
		signIn(controller.get(), "9001234567", "1");
		// recreate() rebuilds the activity while the check for password "1" is still outstanding,
		// so its answer has to reach the new instance.
		controller.recreate();
		Activity auth = controller.get();
		Host.await(() -> auth.getFragmentManager().findFragmentByTag("message_dialog") != null);
		// Once the message fragment shows on the new instance, no progress fragment may be left
		// behind.
		assertNull(auth.getFragmentManager().findFragmentByTag("progress_dialog"));
	}
}
