/*
 * Signs in with password "0", which the served dispatch server answers with "Wrong password". It
 * checks that the message dialog shows that text and that closing it leaves the sign-in screen
 * open.
 */
package com.torvaren.app.client.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.torvaren.app.client.Host;
import com.torvaren.app.client.activity.AuthActivity;
import com.torvaren.app.client.activity.AuthActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MessageDialogTest {

	/** A wrong password: sign-in shows the server's text until Close is pressed. */
	@Test
	public void showsTheServersTextUntilClosed() throws Exception {
		Host.signIn(Host.serve(), "9001234567");
		Activity auth = Host.launch(AuthActivity.class, new Intent());
		AuthActivityTest.signIn(auth, "9001234567", "0");
		Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Wrong password", Shadows.shadowOf(dialog).getMessage());

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Waits until the dialog has closed before checking that the activity was not finished.
		Host.await(() -> !dialog.isShowing());
		assertFalse(auth.isFinishing());
	}
}
