/*
 * Checks the back key in several places. On the home screen it first pops a fragment page. On the
 * bare home screen it raises an exit confirmation, where cancelling keeps the app and confirming
 * finishes every open activity. On single-fragment and pay pages, both the key and the title bar's
 * back button finish the page.
 */
package com.android.ticket.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;

import com.android.ticket.web.ui.Constants;
import com.android.ticket.web.ui.MainActivity;
import com.android.ticket.web.ui.PayFragmentActivity;
import com.android.ticket.web.ui.SingleFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 17: back pops the top screen; on the home screen it asks, then closes every activity. */
@RunWith(RobolectricTestRunner.class)
public class BackTest {

	/** Back as the system sends it: key down, then key up. */
	private static void back(Activity activity) {
		// Both halves are sent because the activity reacts to a complete press, as the system
		// delivers it.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AppDriver.idle();
	}

	@Test
	public void backPopsTheStationPageThenAsksOnHomeAndConfirmingClosesEveryActivity() {
		MainActivity home = AppDriver.launch();
		FragmentManager screens = home.getSupportFragmentManager();
		// Tapping the destination station opens the station page as a fragment on the home screen,
		// which the first back must pop without any dialog.
		AppDriver.click(home.findViewById(R.id.endStationTv));
		assertNotNull(screens.findFragmentByTag("open_station"));
		back(home);
		assertNull(screens.findFragmentByTag("open_station"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(home.findViewById(R.id.btnSearch).isShown());

		// The second back, with nothing left to pop, must ask before leaving.
		back(home);
		assertEquals("确定要退出吗?", AppDriver.dialogMessage());
		assertTrue("the home screen stays behind the dialog", home.findViewById(R.id.btnSearch).isShown());
		AppDriver.press(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(home.isFinishing());

		AppDriver.click(home.findViewById(R.id.drawerSettingsTv));
		// A settings activity sits above home, so confirming the exit from home must finish it
		// too.
		SingleFragmentActivity settings = AppDriver.next(SingleFragmentActivity.class);
		back(home);
		AppDriver.press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(home.isFinishing());
		assertTrue(settings.isFinishing());
	}

	@Test
	public void backKeyAndTitleBackCloseSingleAndPayPagesOnTheirLastScreen() {
		MainActivity home = AppDriver.launch();
		// The first pass uses the back key and the second uses the title bar's back button, each
		// on a settings page and a pay page.
		for (int i = 0; i < 2; i++) {
			AppDriver.click(home.findViewById(R.id.drawerSettingsTv));
			SingleFragmentActivity settings = AppDriver.next(SingleFragmentActivity.class);
			if (i == 0) {
				back(settings);
			} else {
				AppDriver.click(settings.findViewById(R.id.backBtn));
			}
			assertTrue(settings.isFinishing());

			// The pay page is built straight from an intent carrying the action and payment path
			// it expects, not reached through a real order.
			Intent pay = new Intent(home, PayFragmentActivity.class).putExtra("action", "order_pay")
					.putExtra("urlPath", Constants.payServletAPI + "?orderno=1&payType=0");
			PayFragmentActivity page = Robolectric.buildActivity(PayFragmentActivity.class, pay).setup().get();
			if (i == 0) {
				back(page);
			} else {
				AppDriver.click(page.findViewById(R.id.backBtn));
			}
			assertTrue(page.isFinishing());
		}
		assertFalse(home.isFinishing());
	}
}
