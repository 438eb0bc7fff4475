/*
 * Checks the profile screen that the main screen's navigation drawer opens, against a local
 * DispatchServer with a signed-in user in Moscow. Each test starts from the same setUp: the server
 * is up, the user is signed in, the city is chosen, the main screen is open and its third drawer
 * row has been tapped. The profile's start is therefore already queued on the main screen when a
 * test body runs. One test takes that queued screen through Host.next. The other builds the
 * profile itself from the queued intent, so it can follow the new instance a language change
 * creates.
 */
package com.torvaren.app.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.torvaren.app.client.Host;
import com.torvaren.app.client.application.RutaxiOnlineApplication;
import com.torvaren.app.client.service.WorkJobIntentService;
import com.torvaren.jto.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import dispatch.DispatchServer;

/**
 * The profile opened from the main screen's drawer, signed in with 9161234567 in Moscow.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

	/**
	 * Started in setUp and stopped in tearDown, so each test gets its own server.
	 */
	private DispatchServer server;
	private RutaxiOnlineApplication app;
	/**
	 * The screen whose drawer opens the profile; in the log-off test it also receives the
	 * profile's result.
	 */
	private OrderMainActivity main;

	@Before
	public void setUp() throws Exception {
		server = Host.serve();
		Host.signIn(server, "9161234567");
		Host.inCity("msk");
		app = RutaxiOnlineApplication.getInstance();
		main = OrderMainActivityTest.open(new Intent());
		// The tap only starts the profile; each test then brings it up in its own way.
		Shadows.shadowOf((ListView) main.findViewById(R.id.list_navigation_drawer)).performItemClick(2);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void showsThePhoneKeepsTheSettingsAndOpensTheAccountScreens() {
		ProfileActivity profile = (ProfileActivity) Host.next(main);
		assertEquals("9161234567", ((TextView) profile.findViewById(R.id.text_phone)).getText().toString());

		((CheckBox) profile.findViewById(R.id.checkBox_prefer_foreigner)).setChecked(true);
		((CheckBox) profile.findViewById(R.id.checkBox_city_autodetection)).setChecked(false);
		assertTrue(app.getRouteState().isReady());
		// A fresh instance reads the two settings back, so the ticks above must have been stored
		// beyond the first screen's own check boxes.
		ProfileActivity again = Host.launch(ProfileActivity.class, new Intent(app, ProfileActivity.class));
		assertTrue(((CheckBox) again.findViewById(R.id.checkBox_prefer_foreigner)).isChecked());
		assertFalse(((CheckBox) again.findViewById(R.id.checkBox_city_autodetection)).isChecked());

		// Each panel starts its own screen, and Host.next takes the one just started, so each
		// click is checked before the next.
		profile.findViewById(R.id.corp_balance).performClick();
		assertTrue(Host.next(profile) instanceof CorpBalanceActivity);
		profile.findViewById(R.id.panel_perm_expl).performClick();
		assertTrue(Host.next(profile) instanceof ExplainPermissionsActivity);
	}

	@Test
	public void languageGoesWithTheRequestsAndLogOffStillReturnsToSignIn() {
		// Brought up by hand to follow the instance the language change recreates.
		Intent started = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
		// setup() takes the activity through create, start and resume; the await below relies on
		// the controller returning a different instance once the screen is recreated.
		ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class, started).setup();
		ProfileActivity first = controller.get();
		((Spinner) first.findViewById(R.id.spinner_language)).setSelection(1);
		// Picking the second language recreates the screen; without this wait the checks below
		// would read the old instance.
		Host.await(() -> controller.get() != first);
		ProfileActivity profile = controller.get();
		// Spinner position 1 is Russian: the new instance runs with locale "ru" and still shows
		// that choice.
		assertEquals("ru", profile.getResources().getConfiguration().locale.getLanguage());
		assertEquals(1, ((Spinner) profile.findViewById(R.id.spinner_language)).getSelectedItemPosition());

		// The next request, the corporate balance from here, carries the language.
		List<String> sent = new ArrayList<>();
		// The listener sees every request the requester sends; keeping only queries that start
		// with t=corp leaves just the balance requests in sent.
		app.getServiceRequester().addListener((id, request, code, data) -> {
			String query = request.getStringExtra(WorkJobIntentService.REQUEST);
			if (query != null && query.startsWith("t=corp")) sent.add(query);
		});
		profile.findViewById(R.id.corp_balance).performClick();
		CorpBalanceActivity corp = (CorpBalanceActivity) Host.next(profile);
		((EditText) corp.findViewById(R.id.editText_corp_login)).setText("acme");
		((EditText) corp.findViewById(R.id.editText_corp_password)).setText("acme2024");
		corp.findViewById(R.id.button_request).performClick();
		// Waiting for exactly one request keeps the check on the first balance request after the
		// language change.
		Host.await(() -> sent.size() == 1);
		// The whole query is the failure message, so a missing language parameter shows what was
		// sent instead.
		assertTrue(sent.get(0), sent.get(0).contains("&lang=ru"));

		// Log-off asks for confirmation first; only the positive button ends the session and
		// finishes the profile.
		profile.findViewById(R.id.button_logoff).performClick();
		Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.await(profile::isFinishing);
		assertTrue(app.getSession().isIncomplete());
		// The profile was built by hand, so its result is handed to the main screen explicitly,
		// with the intent it was started for; otherwise the main screen never sees the log-off.
		Shadows.shadowOf(main).receiveResult(started, Shadows.shadowOf(profile).getResultCode(), Shadows.shadowOf(profile).getResultIntent());
		assertTrue(main.isFinishing());
		// After the log-off result the main screen finishes and starts the splash screen.
		assertEquals(SplashActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
