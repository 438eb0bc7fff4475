/*
 * Robolectric tests of f() on an x built over an ed of the application context. Each case sets the
 * active network reported by the shadowed ConnectivityManager, then expects true for a connected
 * Wi-Fi network and false for a disconnected one or for none at all.
 */
package com.google.android.gms.measurement.a;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** x.f() answers from the connectivity state of the Context its host hands on. */
@RunWith(RobolectricTestRunner.class)
public class XTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * The shadow holds one active network for the application context, so code under test then
	 * sees info, or no active network at all when info is null.
	 */
	private void setActiveNetwork(NetworkInfo info) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(info);
	}

	@Test
	public void connectedNetworkIsReported() {
		setActiveNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(new x(new ed(context)).f());
	}

	@Test
	public void disconnectedOrMissingNetworkIsNot() {
		setActiveNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertFalse(new x(new ed(context)).f());
		setActiveNetwork(null);
		assertFalse(new x(new ed(context)).f());
	}
}
