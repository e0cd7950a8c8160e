/*
 * Changes the password through the drawer's page against the local back end. A wrong old password
 * is rejected and the correct one succeeds, after which only the new password logs in. An expired
 * session ends the page and brings up the login page on home.
 */
package com.android.ticket.web;

import static com.android.ticket.web.AppDriver.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.widget.EditText;

import com.android.ticket.web.ui.MainActivity;
import com.android.ticket.web.ui.SingleFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 14: change the password; an expired session offers the login. */
@RunWith(RobolectricTestRunner.class)
public class ChangePwdTest {

	@Test
	public void oldPasswordIsCheckedThenTheNewOneHolds() {
		MainActivity home = launch();
		String user = newUser();
		String session = login(home, user, PASSWORD);
		// The new and repeated passwords match, so only the wrong old password can cause the
		// rejection.
		SingleFragmentActivity page = open(home, "wrong", "newpw1");
		assertEquals("原密码错误", dialogMessage());
		press(AlertDialog.BUTTON_POSITIVE);
		((EditText) page.findViewById(R.id.oldpwdTv)).setText(PASSWORD);
		click(page.findViewById(R.id.btnSave));
		assertEquals("密码修改成功", dialogMessage());
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(page.isFinishing());
		// Requests the captcha for this session before the direct login, so captchaOf has one to
		// read.
		post("security/jcaptcha.jpg", "SESSIONID=" + session);
		assertTrue(post("loginUser", "loginName=" + user + "&password=newpw1&j_captcha=" + SERVER.captchaOf(session)
				+ "&SESSIONID=" + session).contains("\"success\":true"));
	}

	@Test
	public void expiredSessionOffersTheLogin() {
		// Uses launchHome so the test controls home's lifecycle while the password page is in
		// front.
		ActivityController<MainActivity> home = launchHome();
		String session = login(home.get(), newUser(), PASSWORD);
		SERVER.expireSession(session);
		click(home.get().findViewById(R.id.drawerPwdTv));
		// nextOver pauses and stops home beneath the page as on a phone, so back(home) later shows
		// what the page left there.
		SingleFragmentActivity page = save(nextOver(home, SingleFragmentActivity.class), PASSWORD, "newpw2");
		assertEquals("登录已失效,请重新登录", dialogMessage());
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue("the page gives way to the login", page.isFinishing());
		assertNotNull(back(home).getSupportFragmentManager().findFragmentByTag("login"));
	}

	private static SingleFragmentActivity open(MainActivity home, String old, String pwd) {
		click(home.findViewById(R.id.drawerPwdTv));
		return save(next(SingleFragmentActivity.class), old, pwd);
	}

	/**
	 * Fills the old password and the new one twice, then taps save.
	 */
	private static SingleFragmentActivity save(SingleFragmentActivity page, String old, String pwd) {
		((EditText) page.findViewById(R.id.oldpwdTv)).setText(old);
		((EditText) page.findViewById(R.id.pwdTv)).setText(pwd);
		((EditText) page.findViewById(R.id.repwdTv)).setText(pwd);
		click(page.findViewById(R.id.btnSave));
		return page;
	}
}
