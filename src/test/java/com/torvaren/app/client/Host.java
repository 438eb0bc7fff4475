package com.torvaren.app.client;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.torvaren.app.client.application.RutaxiOnlineApplication;
import com.torvaren.app.client.exchange.status.RemoteLoader;
import com.torvaren.app.client.model.Address;
import com.torvaren.app.client.model.OrderState;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import dispatch.DispatchServer;

/**
 * The host's part for tests and the start: the dispatch stand-in in-process as the app's server,
 * the main looper and the background work run until something holds, and the activities the app
 * starts brought up as the system would, with their results handed back to the caller.
 */
public final class Host {

	private static final Map<Activity, ShadowActivity.IntentForResult> callers = new HashMap<>();
	private static final Map<Activity, Activity> parents = new HashMap<>();

	private Host() {
	}

	/** Starts a fresh dispatch stand-in and points the app's HTTP at it. */
	public static DispatchServer serve() {
		DispatchServer server = DispatchServer.start(0);
		DispatchServer.useAsProxy(server);
		return server;
	}

	/** Runs the main looper and lets the background work go on until done holds (10 s at most). */
	public static void await(BooleanSupplier done) {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertTrue("the app did not get there in time", done.getAsBoolean());
	}

	/** Launches an activity for the intent as the system would. */
	public static <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
		return Robolectric.buildActivity(activityClass, intent).setup().get();
	}

	/** Brings up the activity that from started last, or returns null if it started none. */
	public static Activity next(Activity from) {
		ShadowActivity shadow = Shadows.shadowOf(from);
		ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
		if (started == null) return null;
		Class<? extends Activity> activityClass;
		try {
			activityClass = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		Activity activity = launch(activityClass, started.intent);
		callers.put(activity, started);
		parents.put(activity, from);
		return activity;
	}

	/** Hands a finished activity's result back to the activity that started it for one. */
	public static Activity back(Activity finished) {
		assertTrue(finished.isFinishing());
		Activity parent = parents.remove(finished);
		ShadowActivity.IntentForResult started = callers.remove(finished);
		if (parent != null && started != null && started.requestCode >= 0) {
			ShadowActivity shadow = Shadows.shadowOf(finished);
			Shadows.shadowOf(parent).receiveResult(started.intent, shadow.getResultCode(), shadow.getResultIntent());
		}
		return parent;
	}

	/** Gets a password for the phone from the stand-in's SMS and keeps it as the app's session. */
	public static void signIn(DispatchServer server, String phone) throws Exception {
		try (InputStream in = new URL("http://service.example/a.php?&t=13&version=2&l=" + phone).openStream()) {
			in.readAllBytes();
		}
		String password = server.lastSms(phone).replaceAll("\\D", "");
		RutaxiOnlineApplication.getInstance().saveSession("7", phone, password);
	}

	/** Loads the town list from the stand-in and makes the town the current city. */
	public static void inCity(String townId) {
		RutaxiOnlineApplication app = RutaxiOnlineApplication.getInstance();
		app.setCities(RemoteLoader.loadTowns().towns);
		app.selectCity(townId);
	}

	/** Fills the order being built with the stops and, if it has none, the city's first tariff, as the main screen does. */
	public static OrderState order(Address... stops) {
		RutaxiOnlineApplication app = RutaxiOnlineApplication.getInstance();
		OrderState order = app.getRouteState();
		for (int i = 0; i < stops.length; i++) {
			if (i >= order.getStopCount()) order.addEmptyStop();
			order.setStop(i, stops[i]);
		}
		if (order.getEndIndex() < 0) order.setIndices(app.getSelectedCity().getStep(0).getId(), 0);
		return order;
	}
}
