package com.torvaren.app.client;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvaren.app.client.application.RutaxiOnlineApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start in its host (not a test; surefire's default patterns leave it out). Robolectric
 * reads the manifest and creates the Application; this launches the activity the manifest names for
 * the launcher (or for -Dstart.uri, a deep link), serves the dispatch stand-in as the app's
 * server, runs the main looper and the background work, brings up each activity the app starts
 * and hands back each one it finishes, and prints the screen the app stops on.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		RutaxiOnlineApplication app = RutaxiOnlineApplication.getInstance();
		Host.serve();
		String uri = System.getProperty("start.uri");
		Intent intent = uri == null ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
				: new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
		Activity top = Host.launch(Class.forName(target.activityInfo.name).asSubclass(Activity.class), intent);
		// Until the app has started or finished nothing for two seconds
		for (long quiet = System.currentTimeMillis(); System.currentTimeMillis() - quiet < 2000; Thread.sleep(10)) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			Activity next = top.isFinishing() ? Host.back(top) : Host.next(top);
			if (next != null) {
				top = next;
				quiet = System.currentTimeMillis();
			} else if (top.isFinishing()) {
				break;
			}
		}
		System.out.println("Screen: " + top.getClass().getName() + (top.isFinishing() ? " (finished)" : ""));
		System.out.println("Title: " + top.getTitle());
		print(top.getWindow().getDecorView());
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				System.out.println("Dialog:");
				print(dialog.getWindow().getDecorView());
			}
		}
	}

	private static void print(View view) {
		if (!view.isShown()) return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			if (text.length() > 0) System.out.println("  " + text.getText());
			else if (text.getHint() != null) System.out.println("  [" + text.getHint() + "]");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
		}
	}
}
