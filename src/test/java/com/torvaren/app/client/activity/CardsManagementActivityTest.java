package com.torvaren.app.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.torvaren.app.client.Host;
import com.torvaren.app.client.application.RutaxiOnlineApplication;
import com.torvaren.jto.R;

import java.io.InputStream;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import dispatch.DispatchServer;

/**
 * The bank cards opened from the main screen's drawer in Moscow, where tariffs take cards.
 */
@RunWith(RobolectricTestRunner.class)
public class CardsManagementActivityTest {

	private DispatchServer server;
	private OrderMainActivity main;

	@Before
	public void setUp() throws Exception {
		server = Host.serve();
		Host.signIn(server, "9161234567");
		Host.inCity("msk");
		main = OrderMainActivityTest.open(new Intent());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private CardsManagementActivity open() {
		// Drawer position 5 is the item that opens CardsManagementActivity; the cast fails if the
		// drawer's order changes.
		Shadows.shadowOf((ListView) main.findViewById(R.id.list_navigation_drawer)).performItemClick(5);
		return (CardsManagementActivity) Host.next(main);
	}

	/** Adds a card: the bank's page the screen opens is fetched (a WebView loads nothing here), then left. */
	private static void addCard(CardsManagementActivity cards, String number) throws Exception {
		cards.findViewById(R.id.button_add_card).performClick();
		// The page can start later than the click, so the test waits until a started-for-result
		// activity is queued before bringing it up.
		Host.await(() -> Shadows.shadowOf(cards).peekNextStartedActivityForResult() != null);
		Activity page = Host.next(cards);
		// Fetching the page's URL with the number appended takes the place of the user filling in
		// the bank page, and is what makes the card appear in the list.
		try (InputStream in = new URL(page.getIntent().getStringExtra("url") + "&number=" + number).openStream()) {
			in.readAllBytes();
		}
		page.finish();
		// Finishing the page and handing it back gives the cards screen its result; the following
		// await then sees the longer list.
		Host.back(page);
	}

	@Test
	public void addsChoosesAndRemovesCards() throws Exception {
		CardsManagementActivity cards = open();
		// The card payment introduction it opens the first time is left aside.
		Host.next(cards);
		ListView list = cards.findViewById(R.id.listView_cards);
		addCard(cards, "4111111111111111");
		Host.await(() -> list.getAdapter().getCount() == 1);
		addCard(cards, "5500000000000004");
		Host.await(() -> list.getAdapter().getCount() == 2);
		assertEquals("4111********1111 VISA", list.getAdapter().getItem(0));
		assertEquals("5500********0004 MasterCard", list.getAdapter().getItem(1));
		// The first card added becomes the app's current card, and list positions follow the order
		// in which cards were added.
		assertEquals("4111********1111", RutaxiOnlineApplication.getInstance().getCard().getMask());

		Shadows.shadowOf(list).performItemClick(1);
		assertEquals("5500********0004", RutaxiOnlineApplication.getInstance().getCard().getMask());
		assertEquals(1, list.getCheckedItemPosition());

		// Removal acts on the checked card at position 1, so the first card is left and is the
		// current card again.
		cards.findViewById(R.id.button_remove_card).performClick();
		Host.await(() -> list.getAdapter().getCount() == 1);
		assertEquals("4111********1111 VISA", list.getAdapter().getItem(0));
		assertEquals("4111********1111", RutaxiOnlineApplication.getInstance().getCard().getMask());
	}

	@Test
	public void theCardPaymentIntroShowsOnceAndSkipOrDoneCloseIt() {
		CardsManagementActivity cards = open();
		Activity intro = Host.next(cards);
		assertTrue(intro instanceof CardPayIntroActivity);
		intro.getWindow().getDecorView().findViewWithTag("skip").performClick();
		assertTrue(intro.isFinishing());
		// Opening the screen a second time starts no activity, because the introduction is shown
		// only once.
		assertNull(Host.next(open()));

		intro = Host.launch(CardPayIntroActivity.class, new Intent(cards, CardPayIntroActivity.class));
		// Five next taps move to the page that carries the done control.
		for (int i = 0; i < 5; i++) {
			intro.getWindow().getDecorView().findViewWithTag("next").performClick();
		}
		intro.getWindow().getDecorView().findViewWithTag("done").performClick();
		assertTrue(intro.isFinishing());
	}
}
