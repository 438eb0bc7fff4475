/*
 * Drives the corporate balance screen through its login and password fields and checks what the
 * server's answers put on it. Before each test, setUp starts a dispatch server, signs a phone
 * number in, picks Moscow and launches the screen. tearDown stops that server so the next test can
 * start its own. The request helper fills both fields and clicks the request button. One test
 * waits for three balance rows; the other waits for an alert dialog with the server's text and
 * checks that the balance list stays empty.
 */
package com.torvaren.app.client.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvaren.app.client.Host;
import com.torvaren.app.client.application.RutaxiOnlineApplication;
import com.torvaren.jto.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import dispatch.DispatchServer;

/**
 * The corporate balance as the profile opens it, in Moscow, for the stand-in's account acme.
 */
@RunWith(RobolectricTestRunner.class)
public class CorpBalanceActivityTest {

	private DispatchServer server;
	private CorpBalanceActivity screen;

	@Before
	public void setUp() throws Exception {
		server = Host.serve();
		Host.signIn(server, "9161234567");
		Host.inCity("msk");
		// The screen is launched only after sign-in and the city choice, so its request goes out
		// with that session and city.
		screen = Host.launch(CorpBalanceActivity.class, new Intent(RutaxiOnlineApplication.getInstance(), CorpBalanceActivity.class));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Both fields are set before the click, so the request button sees a full login and password.
	 */
	private void request(String login, String password) {
		((EditText) screen.findViewById(R.id.editText_corp_login)).setText(login);
		((EditText) screen.findViewById(R.id.editText_corp_password)).setText(password);
		screen.findViewById(R.id.button_request).performClick();
	}

	@Test
	public void listsTheAccountsBalances() {
		LinearLayout balances = screen.findViewById(R.id.layout_balances);
		request("acme", "acme2024");
		// The rows are read only after the await, because the balances arrive asynchronously; the
		// middle row, index 1, is not checked.
		Host.await(() -> balances.getChildCount() == 3);
		assertEquals("Main account", ((TextView) balances.getChildAt(0).findViewById(R.id.text_account)).getText().toString());
		assertEquals("1500.00", ((TextView) balances.getChildAt(0).findViewById(R.id.text_value)).getText().toString());
		assertEquals("Spent this month", ((TextView) balances.getChildAt(2).findViewById(R.id.text_account)).getText().toString());
	}

	@Test
	public void wrongLoginShowsTheServersText() {
		request("acme", "wrong");
		Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Wrong corporate login or password",
				Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// A refused login adds no rows to the balance layout.
		assertEquals(0, ((LinearLayout) screen.findViewById(R.id.layout_balances)).getChildCount());
	}
}
