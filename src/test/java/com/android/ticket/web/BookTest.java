/*
 * Books a coach from the search results against the local back end. The tests walk the order
 * page's ticket count, ticket type, children and seat choices, and check each change in the total.
 * They also cover the login and expired-session detours and the agreement check. They finish with
 * the confirmation page and the order as the back end lists it. List-dialog indexes map to counts:
 * ticket index n means n+1 tickets, and child index n means n children.
 */
package com.android.ticket.web;

import static com.android.ticket.web.SearchTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.android.ticket.web.fragment.TicketOrderFragment;
import com.android.ticket.web.ui.MainActivity;
import com.android.ticket.web.ui.SingleFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 9: booking a schedule from the result page. */
@RunWith(RobolectricTestRunner.class)
public class BookTest {

	@Test
	public void bookingPicksTypeCountChildrenAndSeatsThenOpensConfirmation() {
		MainActivity home = AppDriver.launch();
		String session = AppDriver.login(home, AppDriver.newUser(), AppDriver.PASSWORD);
		TicketOrderFragment order = orderPage(home);
		// One ticket on the default 09:00 coach shows 15.0, and index 1 means two tickets, giving
		// 30.0.
		assertEquals("15.0", text(order.totalCount));
		AppDriver.click(order.ticketsTv);
		AppDriver.choose(1);
		assertEquals("30.0", text(order.totalCount));
		AppDriver.click(order.ticketTypeIdTv);
		// Ticket type index 1 brings the total back to 15.0 and hides the children row; index 0
		// restores it.
		AppDriver.choose(1);
		assertEquals("15.0", text(order.totalCount));
		assertEquals(View.GONE, order.childNumLinear.getVisibility());
		AppDriver.click(order.ticketTypeIdTv);
		AppDriver.choose(0);
		AppDriver.click(order.childNumTv);
		AppDriver.choose(1);
		// One child among the two tickets leaves the total at 30.0.
		assertEquals("30.0", text(order.totalCount));

		AppDriver.click(order.autoCheck);
		// Index 1 of the seat mode opens a multi-choice list of the free seats.
		AppDriver.choose(1);
		AlertDialog seats = AppDriver.dialog();
		// Reads the free seats straight from the back end by pulling the comma-separated data
		// string out of the JSON answer; the dialog must offer exactly that many.
		String[] free = AppDriver.post("schedule/getSeatNos.jhtml", "scheduleId=102&ridedate=" + order.ticketBean.getRidedaten())
				.replaceAll(".*\"data\":\"([0-9,]*)\".*", "$1").split(",");
		assertEquals(free.length, seats.getListView().getCount());
		shadowOf(seats).clickOnItem(0);
		shadowOf(seats).clickOnItem(1);
		AppDriver.press(AlertDialog.BUTTON_POSITIVE);
		String picked = free[0] + "," + free[1];
		// The two checked seats are shown joined by a comma after the 座位: label.
		assertEquals("座位:" + picked, text(order.autoCheck));

		AppDriver.click(order.licenseBtn);
		// The agreement opens in a dialog whose WebView loads the bundled license page; the
		// neutral button closes it.
		assertEquals("file:///android_asset/license.html", shadowOf((WebView) shadowOf(AppDriver.dialog()).getView()).getLastLoadedUrl());
		AppDriver.press(AlertDialog.BUTTON_NEUTRAL);
		AppDriver.click(order.btnOrder);
		// Ordering before ticking the agreement stops with a toast.
		assertEquals("请同意通达网上购票协议", AppDriver.toast());

		SingleFragmentActivity info = submit(home, order);
		assertEquals("订单确认", text(info.findViewById(R.id.titleTv)));
		assertEquals(picked, text(info.findViewById(R.id.seatsTv)));
		assertEquals("2张-1携童", text(info.findViewById(R.id.ticketAmountTv)));
		assertEquals("30.0", text(info.findViewById(R.id.priceAmountTv)));
		String orderNo = text(info.findViewById(R.id.orderIdTv));
		// The order number on the confirmation must appear in the back end's order list for this
		// session.
		assertTrue(AppDriver.post("getOrder", "pageNo=1&orderSts=0&SESSIONID=" + session).contains("\"orderId\":\"" + orderNo + "\""));
	}

	@Test
	public void bookingAsksForLoginAndKeepsOrderRules() {
		MainActivity home = AppDriver.launch();
		// Without a session, tapping a coach opens the login page instead of the order page.
		tapSchedule(home);
		assertNotNull("no session: the login page", home.getSupportFragmentManager().findFragmentByTag("login"));
		String user = AppDriver.newUser();
		// The login succeeds, then the back end drops that session, so the next tap must report
		// the expiry and offer the login again.
		AppDriver.SERVER.expireSession(AppDriver.login(home, user, AppDriver.PASSWORD));
		tapSchedule(home);
		assertEquals("登录已失效,请重新登录", AppDriver.dialogMessage());
		AppDriver.press(AlertDialog.BUTTON_POSITIVE);
		assertNotNull(home.getSupportFragmentManager().findFragmentByTag("login"));

		AppDriver.login(home, user, AppDriver.PASSWORD);
		TicketOrderFragment order = orderPage(home);
		AppDriver.click(order.childNumTv);
		// Two children with one ticket is refused with a toast, and the count stays 0.
		AppDriver.choose(2);
		assertEquals("携童数不该大于购票数!", AppDriver.toast());
		assertEquals("0", text(order.childNumTv));
		AppDriver.click(order.ticketsTv);
		AppDriver.choose(1);
		AppDriver.click(order.autoCheck);
		// Picking one seat for two tickets is refused, and the choice reverts to automatic
		// allocation.
		AppDriver.choose(1);
		shadowOf(AppDriver.dialog()).clickOnItem(0);
		AppDriver.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("请在选择1张座位号", AppDriver.toast());
		assertEquals("自动分配", text(order.autoCheck));
		// the seats left as 自动分配 are the back end's choice
		assertTrue(text(submit(home, order).findViewById(R.id.seatsTv)).matches("\\d+,\\d+"));
	}

	@Test
	public void childrenStayWithinFullTicketsAndTotalsKeepToCents() {
		MainActivity home = AppDriver.launch();
		AppDriver.login(home, AppDriver.newUser(), AppDriver.PASSWORD);
		// Sends a station choice of code 2001, 江口镇, by broadcast before searching, which gives a
		// fare of 25.1.
		home.sendBroadcast(new Intent(home.getPackageName() + ".STATION_RECEIVED_ACTION").putExtra("stationCode", "2001").putExtra("stationName", "江口镇"));
		AppDriver.idle();
		AppDriver.click(home.findViewById(R.id.btnSearch));
		ListView tomorrow = (ListView) SearchTest.page(home, 1).findViewById(R.id.dateCustomList);
		tomorrow.performItemClick(tomorrow.getChildAt(1), 1, 0);
		AppDriver.waitUntil("the order page", () -> home.getSupportFragmentManager().findFragmentByTag("order") != null);
		TicketOrderFragment order = (TicketOrderFragment) home.getSupportFragmentManager().findFragmentByTag("order");
		AppDriver.click(order.ticketsTv);
		AppDriver.choose(2);
		// In double arithmetic 25.1 * 3 is 75.30000000000001, so this checks that the total is
		// shown to cents.
		assertEquals("25.1 x 3", "75.3", text(order.totalCount));
		AppDriver.click(order.childNumTv);
		AppDriver.choose(3);
		AppDriver.click(order.ticketsTv);
		AppDriver.choose(1);
		// Cutting three tickets down to two also cuts three children to two.
		assertEquals("no more children than tickets", "2", text(order.childNumTv));
		AppDriver.click(order.ticketTypeIdTv);
		AppDriver.choose(1);
		// Switching to ticket type index 1 leaves no children on the confirmed order.
		assertEquals("2张-0携童", text(submit(home, order).findViewById(R.id.ticketAmountTv)));
	}

	private static void tapSchedule(MainActivity home) {
		// Runs the search only when the result page is not already open, so the helper can be
		// called again after a login detour.
		if (home.getSupportFragmentManager().findFragmentByTag("search") == null) {
			AppDriver.click(home.findViewById(R.id.btnSearch));
		}
		ListView tomorrow = (ListView) SearchTest.page(home, 1).findViewById(R.id.dateCustomList);
		// Row 2 of tomorrow's result list is the coach being booked.
		tomorrow.performItemClick(tomorrow.getChildAt(2), 2, 0);
		AppDriver.idle();
	}

	/** Searches 城东客运站 → 城西客运站 and taps tomorrow's 09:00 coach; returns the order page. */
	static TicketOrderFragment orderPage(MainActivity home) {
		tapSchedule(home);
		// The order page appears only after the back end answers, so the test waits for its
		// fragment.
		AppDriver.waitUntil("the order page", () -> home.getSupportFragmentManager().findFragmentByTag("order") != null);
		return (TicketOrderFragment) home.getSupportFragmentManager().findFragmentByTag("order");
	}

	/** Agrees, submits and confirms the order; returns the confirmation page. */
	static SingleFragmentActivity submit(MainActivity home, TicketOrderFragment order) {
		// Ticks the agreement directly, then confirms the dialog and waits until the app asks to
		// start the confirmation activity.
		order.isAgreeBox.setChecked(true);
		AppDriver.click(order.btnOrder);
		AppDriver.press(AlertDialog.BUTTON_POSITIVE);
		AppDriver.waitUntil("the confirmation", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return AppDriver.next(SingleFragmentActivity.class);
	}
}
