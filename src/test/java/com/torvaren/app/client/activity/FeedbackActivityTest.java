/*
 * Rates an order twice from the order screen's menu. The first rating closes the feedback screen
 * with a thank-you toast. The second gets the server's "Already rated" alert and leaves the screen
 * open. Setup and teardown reuse OrdersStateActivity_v2Test's server start and stop, and sendOrder
 * returns the order id, which must match the feedback screen's intent extra.
 */
package com.torvaren.app.client.activity;

import static com.torvaren.app.client.activity.OrdersStateActivity_v2Test.openDetail;
import static com.torvaren.app.client.activity.OrdersStateActivity_v2Test.sendOrder;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;
import android.widget.RatingBar;

import com.torvaren.app.client.Host;
import com.torvaren.app.client.model.OrderState;
import com.torvaren.jto.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import dispatch.DispatchServer;

/**
 * Feedback on an order, opened from the order screen's menu after the order was sent.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

	private DispatchServer server;

	@Before
	public void setUp() throws Exception {
		server = OrdersStateActivity_v2Test.start();
	}

	@After
	public void tearDown() {
		OrdersStateActivity_v2Test.stop(server);
	}

	/** Opens the feedback screen from the order screen's menu, rates and comments, and sends. */
	private static Activity rate(Activity detail, int mark, String comment) {
		// The feedback screen is the activity the detail screen starts from this menu item.
		Shadows.shadowOf(detail).clickMenuItem(R.id.action_feedback);
		Activity feedback = Host.next(detail);
		((RatingBar) feedback.findViewById(R.id.rating_mark)).setRating(mark);
		((EditText) feedback.findViewById(R.id.edit_comment)).setText(comment);
		feedback.findViewById(R.id.button_send).performClick();
		return feedback;
	}

	@Test
	public void ratesTheOrderOnceAndShowsTheServersAnswers() {
		String id = sendOrder(0, OrderState.PaymentType.Cash);
		Activity detail = openDetail();
		// Rates 4 with a comment; the second rating below sends 5 with an empty comment.
		Activity feedback = rate(detail, 4, "Friendly driver");
		assertEquals(id, feedback.getIntent().getStringExtra("order_id"));
		Host.await(feedback::isFinishing);
		assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());

		Activity again = rate(detail, 5, "");
		// The message is part of the wait, so a dialog with some other text does not end it.
		Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Already rated".equals(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		// A refused rating leaves the feedback screen open.
		assertEquals(false, again.isFinishing());
	}
}
