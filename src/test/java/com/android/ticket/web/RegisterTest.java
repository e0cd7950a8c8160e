/*
 * Covers registration from two places: from the drawer, where the form is the open_register
 * fragment in the home activity, and from the login page, where it has its own
 * SingleFragmentActivity. fill writes all seven form fields, so each case can break a single field
 * before pressing register. The first test sends four faulty forms (empty name, mismatched
 * passwords, ten-digit phone, bad e-mail) and relies on the first dialog being the success one.
 * The second checks a taken name, then a successful register that fills the login form and logs
 * in.
 */
package com.android.ticket.web;

import static com.android.ticket.web.AppDriver.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.android.ticket.web.ui.MainActivity;
import com.android.ticket.web.ui.SingleFragmentActivity;
import com.loopj.android.http.PersistentCookieStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 7: register from the drawer and from the login page. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	@Test
	public void fromDrawerFaultyFormsSendNothingAndSuccessCloses() {
		MainActivity home = launch();
		click(home.findViewById(R.id.drawerRegisterTv));
		assertNotNull(home.getSupportFragmentManager().findFragmentByTag("open_register"));
		// The nanoTime suffix keeps this name distinct from names other tests register.
		String name = "reg" + System.nanoTime();
		fill(home, name, "pw1", "pw1", "13900139000");
		((EditText) home.findViewById(R.id.nameTv)).setText("");
		click(home.findViewById(R.id.btnRegister));
		fill(home, name, "pw1", "pw2", "13900139000");
		click(home.findViewById(R.id.btnRegister));
		// Ten digits, one short of the eleven in the valid number.
		fill(home, name, "pw1", "pw1", "1390013900");
		click(home.findViewById(R.id.btnRegister));
		fill(home, name, "pw1", "pw1", "13900139000");
		((EditText) home.findViewById(R.id.emailTv)).setText("a@");
		click(home.findViewById(R.id.btnRegister));
		fill(home, name, "pw1", "pw1", "13900139000");
		click(home.findViewById(R.id.btnRegister));
		// No dialog may appear for the faulty forms, so the only message is the success one from
		// the last, valid form.
		assertEquals("none of the faulty forms was sent", "注册成功", dialogMessage());
		press(AlertDialog.BUTTON_POSITIVE);
		waitUntil("the form to close", () -> home.getSupportFragmentManager().findFragmentByTag("open_register") == null);
	}

	@Test
	public void fromLoginPageTakenNameShowsMessageThenSuccessFillsLogin() throws Exception {
		// The name newUser gives back is expected to be taken when this form submits it.
		String taken = newUser();
		MainActivity home = launch();
		click(home.findViewById(R.id.drawerLoginTv));
		click(home.findViewById(R.id.register));
		SingleFragmentActivity page = next(SingleFragmentActivity.class);
		fill(page, taken, "pw2", "pw2", "13900139000");
		click(page.findViewById(R.id.btnRegister));
		assertEquals("用户名已存在", dialogMessage());
		press(AlertDialog.BUTTON_POSITIVE);
		String name = "reg" + System.nanoTime();
		((EditText) page.findViewById(R.id.userTv)).setText(name);
		// The card type picker is a choice dialog, and option 1 must show 军官证 and be saved as
		// licensetype 1.
		click(page.findViewById(R.id.cardIdTv));
		choose(1);
		assertEquals("军官证", ((TextView) page.findViewById(R.id.cardIdTv)).getText().toString());
		click(page.findViewById(R.id.btnRegister));
		assertEquals("注册成功", dialogMessage());
		press(AlertDialog.BUTTON_POSITIVE);
		// Success finishes the register activity and returns to the login fragment with the new
		// name and password typed in.
		assertTrue(page.isFinishing());
		assertNotNull(home.getSupportFragmentManager().findFragmentByTag("login"));
		assertEquals(name, ((TextView) home.findViewById(R.id.userTv)).getText().toString());
		assertEquals("pw2", ((TextView) home.findViewById(R.id.pwdTv)).getText().toString());
		// The session cookie keys the captcha, which is the only field still left to fill.
		String session = new PersistentCookieStore(home).getCookies().get(0).getValue();
		((EditText) home.findViewById(R.id.codeTv)).setText(SERVER.captchaOf(session));
		click(home.findViewById(R.id.btnLogin));
		assertEquals("登录成功", dialogMessage());
		// getMyInfo confirms the chosen card type reached the back end as licensetype 1.
		assertEquals(1, new JSONObject(post("getMyInfo", "SESSIONID=" + session)).getInt("licensetype"));
	}

	private static void fill(Activity a, String user, String pwd, String rePwd, String phone) {
		// ids and texts are parallel arrays, so a field and its value share an index.
		int[] ids = { R.id.userTv, R.id.pwdTv, R.id.rePwdTv, R.id.nameTv, R.id.cardNoTv, R.id.emailTv, R.id.phoneTv };
		String[] texts = { user, pwd, rePwd, "张三", "110101199001011234", "a@example.com", phone };
		for (int i = 0; i < ids.length; i++) {
			((EditText) a.findViewById(ids[i])).setText(texts[i]);
		}
	}
}
