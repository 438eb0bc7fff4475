/*
 * Makes city detection's first town-list load fail so that the yes/no dialog shows. It then routes
 * requests through the local dispatch server and checks that Yes leads on to the main order
 * screen.
 */
package com.torvaren.app.client.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.torvaren.app.client.Host;
import com.torvaren.app.client.activity.DetectCityActivity;
import com.torvaren.app.client.activity.OrderMainActivity;
import com.torvaren.app.client.application.RutaxiOnlineApplication;
import com.torvaren.jto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import dispatch.DispatchServer;

@RunWith(RobolectricTestRunner.class)
public class ConfirmDialogTest {

	/** The town list fails to load: Yes tells the city detection (request code 1) to load it again. */
	@Test
	public void yesReportsTheRetryToCityDetection() {
		DispatchServer server = Host.serve();
		// Setting the HTTP proxy port to 1 makes the first load fail, which the dialog below
		// reports.
		System.setProperty("http.proxyPort", "1");
		Activity detect = Host.launch(DetectCityActivity.class, new Intent());
		Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(detect.getString(R.string.yes_no_dialog_text_09), Shadows.shadowOf(dialog).getMessage());
		// No town list was stored from the failed load.
		assertNull(RutaxiOnlineApplication.getInstance().getCities());

		// Set before the click, so the reload that Yes triggers goes to the local server.
		DispatchServer.useAsProxy(server);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.await(() -> Shadows.shadowOf(detect).peekNextStartedActivity() != null);
		// Reaching OrderMainActivity shows that the reload succeeded.
		assertEquals(OrderMainActivity.class.getName(), Shadows.shadowOf(detect).peekNextStartedActivity().getComponent().getClassName());
	}
}
