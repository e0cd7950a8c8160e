/*
 * Follows an order from its confirmation page to payment, using BookTest to place the order. The
 * first test checks that the pay page loads payServletAPI for the order with payType 1. It also
 * checks that titleTv counts down and, once the main looper has run past four minutes, ends in a
 * timeout dialog that leaves the order unpaid. The second test recreates the confirmation activity
 * while the start-pay request is in flight and checks that pay still works. The third checks that
 * a paid order cannot start payment.
 */
package com.android.ticket.web;

import static com.android.ticket.web.SearchTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.webkit.WebView;

import com.android.ticket.web.fragment.TicketOrderFragment;
import com.android.ticket.web.ui.Constants;
import com.android.ticket.web.ui.MainActivity;
import com.android.ticket.web.ui.PayFragmentActivity;
import com.android.ticket.web.ui.SingleFragmentActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 10: from the order confirmation to the pay page and its countdown. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

	@Test
	public void payOpensPayPageWhoseCountdownEndsInTimeout() {
		MainActivity home = AppDriver.launch();
		String session = AppDriver.login(home, AppDriver.newUser(), AppDriver.PASSWORD);
		SingleFragmentActivity info = BookTest.submit(home, BookTest.orderPage(home));
		String orderNo = text(info.findViewById(R.id.orderIdTv));
		AppDriver.click(info.findViewById(R.id.btnPay));
		// The positive press confirms the dialog the pay button raises, and choose(1) then picks
		// payment type 1.
		AppDriver.press(AlertDialog.BUTTON_POSITIVE);
		AppDriver.choose(1);

		PayFragmentActivity pay = AppDriver.next(PayFragmentActivity.class);
		assertEquals(Constants.payServletAPI + "?orderno=" + orderNo + "&payType=1", shadowOf((WebView) pay.findViewById(R.id.webView)).getLastLoadedUrl());
		// Both 04:00 and 03:59 are accepted because a tick may already have run before the title
		// is read. The same slack applies after 60 seconds.
		assertTrue(text(pay.findViewById(R.id.titleTv)).matches("00:0(4:00|3:59)"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertTrue(text(pay.findViewById(R.id.titleTv)).matches("00:0(3:00|2:59)"));
		// Three more minutes bring the total to four, past the end of the countdown, so the
		// timeout dialog must be up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
		assertEquals("订单付款时间超时,订单已作废", AppDriver.dialogMessage());
		AppDriver.press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(pay.isFinishing());
		// getOrder with orderSts=0 lists the session's orders in that state, and the order number
		// must still be among them.
		assertTrue("the order stays unpaid", AppDriver.post("getOrder", "pageNo=1&orderSts=0&SESSIONID=" + session).contains(orderNo));
	}

	@Test
	public void pageRebuiltWhileStartPayRunsStaysUsable() {
		MainActivity home = AppDriver.launch();
		AppDriver.login(home, AppDriver.newUser(), AppDriver.PASSWORD);
		TicketOrderFragment order = BookTest.orderPage(home);
		order.isAgreeBox.setChecked(true);
		AppDriver.click(order.btnOrder);
		AppDriver.press(AlertDialog.BUTTON_POSITIVE);
		// Only the intent is waited for, and the activity is built from it by hand, so the test
		// holds an ActivityController it can recreate.
		AppDriver.waitUntil("the confirmation", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		ActivityController<SingleFragmentActivity> info = Robolectric.buildActivity(SingleFragmentActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		AppDriver.click(info.get().findViewById(R.id.btnPay));
		AppDriver.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// only the request's start runs before the page is rebuilt (turned); its answer comes after
		for (long end = System.currentTimeMillis() + 15000; !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog) && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		// recreate destroys and rebuilds the activity while the old instance's progress dialog is
		// still showing.
		info.recreate();
		// The answer must still dismiss the old instance's dialog, even though that activity has
		// been replaced.
		AppDriver.waitUntil("the answer", () -> !progress.isShowing());
		// info.get() now returns the rebuilt activity, whose pay button must still lead to the pay
		// page.
		AppDriver.click(info.get().findViewById(R.id.btnPay));
		AppDriver.press(AlertDialog.BUTTON_POSITIVE);
		AppDriver.choose(1);
		AppDriver.next(PayFragmentActivity.class);
	}

	@Test
	public void paidOrderCannotStartPayAgain() {
		MainActivity home = AppDriver.launch();
		AppDriver.login(home, AppDriver.newUser(), AppDriver.PASSWORD);
		SingleFragmentActivity info = BookTest.submit(home, BookTest.orderPage(home));
		AppDriver.SERVER.markPaid(text(info.findViewById(R.id.orderIdTv)));
		AppDriver.click(info.findViewById(R.id.btnPay));
		AppDriver.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("启动失败,请重试", AppDriver.dialogMessage());
		// No activity may start when start-pay fails.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
