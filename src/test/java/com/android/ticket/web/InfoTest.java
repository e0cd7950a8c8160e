/*
 * Loads the logged-in user's profile into a form, changes it, saves it and reads it back from the
 * back end. A second test expires the session after loading, so only the save fails and the page
 * gives way to the login page on home.
 */
package com.android.ticket.web;

import static com.android.ticket.web.AppDriver.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.android.ticket.web.ui.MainActivity;
import com.android.ticket.web.ui.SingleFragmentActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 15: my info from the back end, changed and saved. */
@RunWith(RobolectricTestRunner.class)
public class InfoTest {

	@Test
	public void profileFillsFormAndSavedChangesAreKept() throws Exception {
		MainActivity home = launch();
		String user = newUser();
		String session = login(home, user, PASSWORD);
		click(home.findViewById(R.id.drawerInfoTv));
		SingleFragmentActivity page = next(SingleFragmentActivity.class);
		// The profile arrives from the back end after the page opens, so the test waits for the
		// user name to be filled.
		waitUntil("the profile", () -> text(page, R.id.userTv).equals(user));
		assertEquals(user + "@example.com", text(page, R.id.emailTv));
		assertEquals("13900139000", text(page, R.id.phoneTv));
		// Registration used license type 0, shown as 身份证, and index 2 is saved as license type 2.
		assertEquals("身份证", text(page, R.id.cardIdTv));

		click(page.findViewById(R.id.cardIdTv));
		choose(2);
		assertEquals("学生证", text(page, R.id.cardIdTv));
		((EditText) page.findViewById(R.id.phoneTv)).setText("13700137000");
		((EditText) page.findViewById(R.id.addressTv)).setText("城西路2号");
		click(page.findViewById(R.id.btnSave));
		assertEquals("修改成功", dialogMessage());
		// The success answer keeps the page open; it closes only after both dialogs are dismissed.
		assertFalse("the page stays while the answer shows", page.isFinishing());
		press(AlertDialog.BUTTON_POSITIVE);
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(page.isFinishing());

		// Reads the saved profile back with the test's own request for the same session.
		JSONObject info = new JSONObject(post("getMyInfo", "SESSIONID=" + session));
		assertEquals(2, info.getInt("licensetype"));
		assertEquals("13700137000", info.getString("phone"));
		assertEquals("城西路2号", info.getString("adress"));
	}

	@Test
	public void sessionExpiredBeforeSavingOffersTheLogin() {
		ActivityController<MainActivity> home = launchHome();
		String user = newUser();
		String session = login(home.get(), user, PASSWORD);
		click(home.get().findViewById(R.id.drawerInfoTv));
		SingleFragmentActivity page = nextOver(home, SingleFragmentActivity.class);
		waitUntil("the profile", () -> text(page, R.id.userTv).equals(user));
		// Expires the session only after the profile has loaded, so the save is the first request
		// to fail.
		SERVER.expireSession(session);
		click(page.findViewById(R.id.btnSave));
		assertEquals("登录已失效,请重新登录", dialogMessage());
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue("the page gives way to the login", page.isFinishing());
		assertNotNull(back(home).getSupportFragmentManager().findFragmentByTag("login"));
	}

	private static String text(SingleFragmentActivity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}
}
