package com.torvaren.app.client.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;

import com.torvaren.app.client.Host;
import com.torvaren.app.client.activity.RemindPasswordActivity;
import com.torvaren.jto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProgressDialogFragmentTest {

	/** The password request shows its progress text until the answer comes. */
	@Test
	public void showsTheRequestUntilItsAnswer() {
		Host.serve();
		Activity remind = Host.launch(RemindPasswordActivity.class, new Intent().putExtra("login", "9001234567").putExtra("tel_pref", "7"));
		remind.findViewById(R.id.button_remind).performClick();
		Host.await(() -> ShadowDialog.getLatestDialog() != null);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertEquals(remind.getString(R.string.progress_dialog_text_07), Shadows.shadowOf((ProgressDialog) progress).getMessage());

		Host.await(() -> ShadowToast.getTextOfLatestToast() != null && !progress.isShowing());
	}
}
