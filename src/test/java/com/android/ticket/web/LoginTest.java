/*
 * Drives login end to end against SERVER. It opens login from the drawer, reads the session
 * cookie, and submits three times in order: a wrong password, a wrong captcha, then the right
 * pair. After each failure, retry dismisses the dialog and waits for a new captcha image, and for
 * SERVER to hold a captcha for the session again. The last part checks that the same session is
 * stored under SESSIONID and that the drawer swaps its login link for the user name.
 */
package com.android.ticket.web;

import static com.android.ticket.web.AppDriver.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.ticket.web.ui.MainActivity;
import com.loopj.android.http.PersistentCookieStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 6: login with the captcha from the back end. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void wrongCaptchaOrPasswordOffersRetryThenLoginFillsDrawer() {
		String user = newUser();
		MainActivity home = launch();
		click(home.findViewById(R.id.drawerLoginTv));
		ImageView code = (ImageView) home.findViewById(R.id.codeImage);
		waitUntil("the captcha", () -> code.getDrawable() != null);
		// The first cookie in the store is taken as the session. The same value must later turn up
		// under SESSIONID in the userInfo preferences.
		String session = new PersistentCookieStore(home).getCookies().get(0).getValue();
		String first = SERVER.captchaOf(session);
		assertNotNull(first);

		click(home.findViewById(R.id.btnLogin));
		type(home, R.id.userTv, user);
		type(home, R.id.pwdTv, "wrong");
		type(home, R.id.codeTv, first);
		click(home.findViewById(R.id.btnLogin));
		// Per the assertion message, the earlier click with empty fields raised nothing, so the
		// first dialog seen is the wrong-password one and the captcha typed in was still valid.
		assertEquals("empty fields sent nothing: the captcha still held", "用户名或密码错误", dialogMessage());
		retry(code, session);
		// A failed login must clear the captcha field, so the next try starts empty.
		assertEquals("", ((TextView) home.findViewById(R.id.codeTv)).getText().toString());

		type(home, R.id.pwdTv, PASSWORD);
		type(home, R.id.codeTv, "x");
		click(home.findViewById(R.id.btnLogin));
		assertEquals("验证码错误", dialogMessage());
		retry(code, session);

		type(home, R.id.pwdTv, PASSWORD);
		// The captcha is read again here rather than reusing first, because each retry waited for
		// a new image.
		type(home, R.id.codeTv, SERVER.captchaOf(session));
		click(home.findViewById(R.id.btnLogin));
		assertEquals("登录成功", dialogMessage());
		press(AlertDialog.BUTTON_POSITIVE);
		waitUntil("the login page to close", () -> home.getSupportFragmentManager().findFragmentByTag("login") == null);
		// The session from the cookie store must be the value saved in preferences after success.
		assertEquals(session, home.getSharedPreferences("userInfo", 0).getString("SESSIONID", ""));
		TextView drawerUser = (TextView) home.findViewById(R.id.drawerUserTv);
		assertEquals(user, drawerUser.getText().toString());
		assertEquals(View.VISIBLE, drawerUser.getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.drawerLoginTv).getVisibility());
	}

	/**
	 * Holds the current drawable before pressing OK, so the wait can tell a reloaded image by
	 * reference inequality.
	 */
	private static void retry(ImageView code, String session) {
		Drawable old = code.getDrawable();
		press(AlertDialog.BUTTON_POSITIVE);
		waitUntil("a new captcha", () -> code.getDrawable() != old && SERVER.captchaOf(session) != null);
	}

	private static void type(MainActivity home, int id, String text) {
		((EditText) home.findViewById(id)).setText(text);
	}
}
