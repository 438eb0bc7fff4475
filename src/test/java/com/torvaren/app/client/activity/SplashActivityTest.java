/*
 * Drives the splash screen through each way it can start: the first start with its permissions
 * explanation and request, a later start with a saved session that is either accepted or rejected,
 * and a deep link that survives a screen rotation during sign-in. laterStart stores the
 * first-start flag as false before it launches. awaitStarted waits until the activity has started
 * another one and returns that intent. RetryDialogTest reuses laterStart.
 */
package com.torvaren.app.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.torvaren.app.client.Host;
import com.torvaren.app.client.application.RutaxiOnlineApplication;
import com.torvaren.app.client.model.DeepLinkParams;
import com.torvaren.jto.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import dispatch.DispatchServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	/**
	 * The shared application instance that every test here reads and writes through.
	 */
	private final RutaxiOnlineApplication app = RutaxiOnlineApplication.getInstance();

	/**
	 * Same as the one-argument form, with an empty intent and so no deep link.
	 */
	public static SplashActivity laterStart() {
		return laterStart(new Intent());
	}

	/** Starts the app as after its first start (permissions explained and asked already). */
	public static SplashActivity laterStart(Intent intent) {
		// commit writes synchronously, so the flag is stored before the launch reads it.
		PreferenceManager.getDefaultSharedPreferences(RutaxiOnlineApplication.getInstance()).edit()
				.putBoolean("is_need_show_permissions_explanation_v0", false).commit();
		return Host.launch(SplashActivity.class, intent);
	}

	/**
	 * The intent is peeked, not taken, so it stays queued on the shadow for later checks.
	 */
	static Intent awaitStarted(Activity from) {
		ShadowActivity shadow = Shadows.shadowOf(from);
		Host.await(() -> shadow.peekNextStartedActivity() != null);
		return shadow.peekNextStartedActivity();
	}

	@Test
	public void firstStartExplainsAsksForPermissionsAndOpensSignIn() {
		// The first-start flag is not set here, so the explanation screen comes first.
		SplashActivity splash = Host.launch(SplashActivity.class, new Intent());
		Activity explain = Host.next(splash);
		assertTrue(explain instanceof ExplainPermissionsActivity);
		explain.findViewById(R.id.button_close).performClick();
		Host.back(explain);

		ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(splash).getLastRequestedPermission();
		assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.CALL_PHONE));
		// A new int array is all zeros, and zero is PERMISSION_GRANTED, so every requested
		// permission counts as granted.
		splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
		assertTrue(Host.next(splash) instanceof AuthActivity);

		// once per install
		Activity again = Host.launch(SplashActivity.class, new Intent());
		// The second launch must open sign-in directly, with no explanation screen in between.
		assertEquals(AuthActivity.class.getName(), awaitStarted(again).getComponent().getClassName());
	}

	@Test
	public void savedSessionIsValidatedAndCityDetectionOpens() throws Exception {
		Host.signIn(Host.serve(), "9001234567");
		Intent next = awaitStarted(laterStart());
		assertEquals(DetectCityActivity.class.getName(), next.getComponent().getClassName());
		// The default of true makes a missing extra fail, so this proves the extra was sent as
		// false.
		assertFalse(next.getBooleanExtra("is_deep_links", true));
	}

	@Test
	public void invalidSessionGoesBackToSignIn() throws Exception {
		DispatchServer server = Host.serve();
		Host.signIn(server, "9001234567");
		// Replaces the signed-in password with "0", which the served dispatch server rejects, so
		// the session check fails.
		app.saveSession("7", "9001234567", "0");
		assertEquals(AuthActivity.class.getName(), awaitStarted(laterStart()).getComponent().getClassName());
	}

	@Test
	public void aDeepLinkIsKeptWhenTheScreenTurnsDuringSignIn() {
		// Set by hand because this test builds its own controller instead of using laterStart.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("is_need_show_permissions_explanation_v0", false).commit();
		ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("rto://order?ob1=s1&title1=Tverskaya%20street&city=spb"))).setup();
		Intent auth = Shadows.shadowOf(controller.get()).getNextStartedActivityForResult().intent;
		// recreate destroys the activity and builds a new one, as a rotation does. The sign-in
		// result must therefore reach the new instance, which has to have kept the deep link in
		// its saved state.
		controller.recreate();
		Shadows.shadowOf(controller.get()).receiveResult(auth, Activity.RESULT_OK, new Intent());

		Intent detect = awaitStarted(controller.get());
		assertEquals(DetectCityActivity.class.getName(), detect.getComponent().getClassName());
		// city=spb from the link arrives as external_city, and ob1=s1 arrives as object 1 of the
		// parcelled parameters.
		assertEquals("spb", detect.getStringExtra("external_city"));
		assertTrue(detect.getBooleanExtra("is_deep_links", false));
		assertEquals("s1", ((DeepLinkParams) detect.getParcelableExtra("deep_links_parameters")).getObject1());
	}
}
