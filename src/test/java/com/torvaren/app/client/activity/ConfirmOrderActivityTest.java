package com.torvaren.app.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvaren.app.client.Host;
import com.torvaren.app.client.application.RutaxiOnlineApplication;
import com.torvaren.app.client.model.Address;
import com.torvaren.jto.R;

import java.io.InputStream;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import dispatch.DispatchServer;

/**
 * The confirm screen opened by the main screen's order button, for a priced ride from Tverskaya
 * street 12 to Sheremetyevo airport in Moscow.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfirmOrderActivityTest {

	/** The contacts' phone numbers as the picker hands them back: one row, one number. */
	public static class Phones extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every query, whatever the uri, projection or selection, answers one row holding only
			// the number column, so any picked contact gives the same number.
			MatrixCursor cursor = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER});
			cursor.addRow(new Object[] {"+7 (912) 345-67-89"});
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private final RutaxiOnlineApplication app = RutaxiOnlineApplication.getInstance();
	private DispatchServer server;
	private OrderMainActivity main;
	private String price;

	@Before
	public void setUp() throws Exception {
		server = Host.serve();
		Host.signIn(server, "9991234567");
		Host.inCity("msk");
		Host.order(new Address(1, "s1", "Tverskaya street", "12", ""), new Address(3, "a1", "Sheremetyevo airport"));
		main = Host.launch(OrderMainActivity.class, new Intent(app, OrderMainActivity.class));
		// The price text is read only after the progress panel is no longer visible, so it is the
		// finished price that later checks compare against.
		Host.await(() -> main.findViewById(R.id.panel_progress_bar).getVisibility() != View.VISIBLE);
		price = ((TextView) main.findViewById(R.id.textView_price)).getText().toString();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private Activity open() {
		main.findViewById(R.id.button_order).performClick();
		return Host.next(main);
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	@Test
	public void sentOrderIsHeldByTheStandIn() {
		Activity confirm = open();
		LinearLayout route = (LinearLayout) confirm.findViewById(R.id.panel_route);
		assertEquals("Street Tverskaya street, house 12", text(route.getChildAt(0).findViewById(R.id.text_point)));
		assertEquals("Sheremetyevo airport", text(route.getChildAt(1).findViewById(R.id.text_point)));
		assertEquals("Cash", text(confirm.findViewById(R.id.text_pay_type)));
		assertEquals("Economy", text(confirm.findViewById(R.id.text_tariff)));
		assertEquals(price + " RUB", text(confirm.findViewById(R.id.text_price)));
		assertEquals(View.GONE, confirm.findViewById(R.id.panel_preferences).getVisibility());
		// The phone field starts as country code 7 followed by the login 9991234567.
		assertEquals("79991234567", text(confirm.findViewById(R.id.edit_phone)));

		confirm.findViewById(R.id.button_search_contact).performClick();
		// The first tap only requests READ_CONTACTS; after the grant and with the provider
		// registered under the "contacts" authority, the second tap starts the picker.
		assertEquals(Manifest.permission.READ_CONTACTS, Shadows.shadowOf(confirm).getLastRequestedPermission().requestedPermissions[0]);
		Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
		Robolectric.setupContentProvider(Phones.class, "contacts");
		confirm.findViewById(R.id.button_search_contact).performClick();
		Intent pick = Shadows.shadowOf(confirm).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// This plays the picker's answer; the contact URI is resolved through the Phones provider
		// registered above.
		Shadows.shadowOf(confirm).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://contacts/phones/1")));
		// The picked "+7 (912) 345-67-89" must show as 9123456789, with the leading 7 and every
		// non-digit dropped.
		assertEquals("9123456789", text(confirm.findViewById(R.id.edit_phone)));
		((EditText) confirm.findViewById(R.id.edit_comment)).setText("Gate 4");

		confirm.findViewById(R.id.button_go).performClick();
		Host.await(confirm::isFinishing);
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(confirm).getResultCode());
		assertTrue(Shadows.shadowOf(confirm).getResultIntent().getBooleanExtra("put_order_ok", false));
		Host.back(confirm);
		// The main screen fills the pending offer after the result comes back, so the test waits
		// for a route before comparing its price with the one read in setUp.
		Host.await(() -> !app.getPendingOffer().getRoutes().isEmpty());
		assertEquals(price, app.getPendingOffer().getRoutes().get(0).getPrice());
	}

	@Test
	public void refusedOrderShowsTheServersText() throws Exception {
		try (InputStream in = new URL("http://service.example/a.php?&t=13&version=2&l=9991234567").openStream()) {
			in.readAllBytes();
		}
		Activity confirm = open();
		confirm.findViewById(R.id.button_go).performClick();

		// ProgressDialog is itself an AlertDialog, so the wait leaves it out in order to catch the
		// error dialog rather than the sending progress.
		Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		assertEquals("Wrong password", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(confirm.isFinishing());
	}

	@Test
	public void anOrderWithNoTariffOpensWithTheTariffEmpty() {
		// With the order state reset no tariff is chosen, and the screen launched straight away
		// must show an empty tariff text.
		app.getRouteState().reset();
		Activity confirm = Host.launch(ConfirmOrderActivity.class, new Intent(app, ConfirmOrderActivity.class));
		assertEquals("", text(confirm.findViewById(R.id.text_tariff)));
	}
}
