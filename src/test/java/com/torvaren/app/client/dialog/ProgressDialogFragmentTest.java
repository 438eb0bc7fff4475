package com.torvaren.app.client.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;

import com.torvaren.app.client.Host;
import com.torvaren.app.client.activity.RemindPasswordActivity;
import com.torvaren.jto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import dispatch.DispatchServer;

@RunWith(RobolectricTestRunner.class)
public class ProgressDialogFragmentTest {

	/** The password request shows its progress text until the answer comes. */
	@Test
	public void showsTheRequestUntilItsAnswer() {
		DispatchServer server = Host.serve();
		Activity remind = Host.launch(RemindPasswordActivity.class, new Intent().putExtra("login", "9001234567").putExtra("tel_pref", "7"));
		Dialog progress;
		// Held, so that the answer does not come before the progress is shown.
		synchronized (server) {
			remind.findViewById(R.id.button_remind).performClick();
			Host.await(() -> ShadowDialog.getLatestDialog() != null);
			progress = ShadowDialog.getLatestDialog();
		}
		assertEquals(remind.getString(R.string.progress_dialog_text_07), Shadows.shadowOf((ProgressDialog) progress).getMessage());

		Host.await(() -> ShadowToast.getTextOfLatestToast() != null && !progress.isShowing());
	}

	/** A second tap while the first answer is awaited replaces its progress, so none stays once the answer comes. */
	@Test
	public void secondRequestReplacesTheShownProgress() {
		DispatchServer server = Host.serve();
		Activity remind = Host.launch(RemindPasswordActivity.class, new Intent().putExtra("login", "9001234567").putExtra("tel_pref", "7"));
		View button = remind.findViewById(R.id.button_remind);
		Dialog first;
		// The stand-in answers nothing while it is held.
		synchronized (server) {
			button.performClick();
			ShadowLooper.idleMainLooper();
			first = ShadowDialog.getLatestDialog();
			assertTrue(first.isShowing());
			button.performClick();
			ShadowLooper.idleMainLooper();
		}

		Host.await(() -> ShadowToast.getTextOfLatestToast() != null && !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(first.isShowing());
	}
}
