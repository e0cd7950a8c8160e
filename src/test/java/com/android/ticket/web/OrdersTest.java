/*
 * Checks the my-orders page, whose three tabs each hold a list in a view pager, paged 20 rows at a
 * time and backed by SERVER orders. The first test places 21 orders through viewOrder and marks
 * the oldest paid. It then checks that the all tab pages to 21, that the paid tab holds that one
 * order with no pay button, and that the unpaid tab opens the newest order and starts payment in a
 * WebView. The second test checks the empty and warning images. tab finds each tab's fragment by
 * the tag FragmentPagerAdapter gives it.
 */
package com.android.ticket.web;

import static com.android.ticket.web.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.ticket.web.ui.MainActivity;
import com.android.ticket.web.ui.PayFragmentActivity;
import com.android.ticket.web.ui.SingleFragmentActivity;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 11: my orders by state, a page at a time; details; paying an unpaid one. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

	@Test
	public void tabsListOrdersByPageAndAnUnpaidOneCanBePaid() throws Exception {
		MainActivity home = launch();
		String session = login(home, newUser(), PASSWORD);
		List<String> nos = new ArrayList<>();
		for (int i = 0; i < 21; i++) {
			// Schedule ids cycle through 101 to 117 (i % 17), all for tomorrow, one ticket each.
			// The order number comes from data.sendOrderId in the JSON answer.
			String answer = post("viewOrder", "SESSIONID=" + session + "&scheduleid=" + (101 + i % 17) + "&ridedate="
					+ LocalDate.now().plusDays(1) + "&tickets=1&ticketType=0&childNum=0&autoSeat=true");
			nos.add(new JSONObject(answer).getJSONObject("data").getString("sendOrderId"));
		}
		// Only the first order is paid, leaving 20 unpaid, which is exactly one full page on the
		// unpaid tab.
		SERVER.markPaid(nos.get(0));
		click(home.findViewById(R.id.drawerOrderTv));
		SingleFragmentActivity page = next(SingleFragmentActivity.class);

		ListView all = list(page, 0);
		waitUntil("the first page", () -> rows(all) == 20);
		// The top row's priceTv is compared with the last order number placed, nos index 20, so
		// the list is newest first.
		assertEquals(nos.get(20), text(all.getChildAt(0), R.id.priceTv));
		waitUntil("the next page at the footer", () -> {
			all.scrollListBy(all.getHeight());
			return rows(all) == 21;
		});

		click(page.findViewById(R.id.orderTabPaid));
		// Tab positions used here are 0 for all, 1 for unpaid and 2 for paid, matching the pager
		// page each tab click selects.
		ListView paid = list(page, 2);
		waitUntil("the paid tab", () -> rows(paid) == 1);
		// performItemClick with a null view still fires the item listener for position 0.
		paid.performItemClick(null, 0, 0);
		PayFragmentActivity details = next(PayFragmentActivity.class);
		assertEquals("已付款", text(details.getWindow().getDecorView(), R.id.orderStateTv));
		assertEquals(View.GONE, details.findViewById(R.id.btnPay).getVisibility());

		click(page.findViewById(R.id.orderTabNoPay));
		ListView unpaid = list(page, 1);
		waitUntil("the unpaid tab", () -> rows(unpaid) == 20);
		unpaid.performItemClick(null, 0, 0);
		details = next(PayFragmentActivity.class);
		assertEquals(nos.get(20), text(details.getWindow().getDecorView(), R.id.orderIdTv));
		click(details.findViewById(R.id.btnPay));
		// choose(1) picks the second payment option, and the URL checked below expects payType=1.
		choose(1);
		PayFragmentActivity pay = next(PayFragmentActivity.class);
		assertEquals(SERVER.getBaseUrl() + "/ticket-web/chinapay/payServlet.do?orderno=" + nos.get(20) + "&payType=1",
				shadowOf((WebView) pay.findViewById(R.id.webView)).getLastLoadedUrl());

		// Marking the same order paid, then pressing pay on the still-open details page, must make
		// start-pay fail with the retry message.
		SERVER.markPaid(nos.get(20));
		click(details.findViewById(R.id.btnPay));
		assertEquals("a paid order can't be paid again", "启动失败,请重试", dialogMessage());
	}

	@Test
	public void noOrdersShowTheEmptyImageAndAnExpiredSessionTheWarning() {
		MainActivity home = launch();
		String session = login(home, newUser(), PASSWORD);
		click(home.findViewById(R.id.drawerOrderTv));
		SingleFragmentActivity page = next(SingleFragmentActivity.class);
		waitUntil("the empty image", () -> image(tab(page, 0)) == R.drawable.img_empty_feed);
		// Expiring the session makes the next tab's fetch fail, which the paid tab shows with the
		// warning image instead of the empty one.
		SERVER.expireSession(session);
		click(page.findViewById(R.id.orderTabPaid));
		waitUntil("the warning image", () -> image(tab(page, 2)) == R.drawable.img_empty_warning);
	}

	private static View tab(SingleFragmentActivity page, int tab) {
		Fragment batch = page.getSupportFragmentManager().findFragmentById(R.id.container);
		// Pager fragments sit in the child fragment manager of the container fragment, under the
		// tag android:switcher:<pager id>:<position>.
		return batch.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.content_pager + ":" + tab).getView();
	}

	private static ListView list(SingleFragmentActivity page, int tab) {
		return (ListView) tab(page, tab).findViewById(R.id.dateCustomList);
	}

	private static int image(View tab) {
		View image = tab.findViewById(R.id.img_empty_feed);
		// Returns the resource id the visible image was created from, or 0 when it is hidden, so
		// the waits can compare it with drawable ids.
		return image.getVisibility() == View.VISIBLE ? shadowOf(image.getBackground()).getCreatedFromResId() : 0;
	}

	private static int rows(ListView list) {
		// Footers are subtracted so the paging footer is not counted as an order.
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
