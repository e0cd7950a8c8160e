/*
 * Recovers a password from the login page's forgot link. The radio buttons switch the one input
 * between phone and e-mail, and the back end checks the value against the account registered by
 * newUser.
 */
package com.android.ticket.web;

import static com.android.ticket.web.AppDriver.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.RadioButton;

import com.android.ticket.web.ui.MainActivity;
import com.android.ticket.web.ui.SingleFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 8: find the password by phone or e-mail. */
@RunWith(RobolectricTestRunner.class)
public class FindPwdTest {

	@Test
	public void radioChoiceSwitchesFieldAndServerChecksIt() {
		// Registers the account before launching, so the back end already knows its phone number
		// and e-mail.
		String user = newUser();
		MainActivity home = launch();
		click(home.findViewById(R.id.drawerLoginTv));
		click(home.findViewById(R.id.forget_pwd));
		SingleFragmentActivity page = next(SingleFragmentActivity.class);
		EditText validate = (EditText) page.findViewById(R.id.validateTv);
		assertEquals("手机号码", validate.getHint().toString());
		((EditText) page.findViewById(R.id.usernameTv)).setText(user);

		// Choosing e-mail changes the field's hint, and an address not on the account is rejected.
		click(page.findViewById(R.id.isAgreeEmail));
		assertEquals("电子邮箱", validate.getHint().toString());
		validate.setText("other@example.com");
		click(page.findViewById(R.id.btnSave));
		assertEquals("邮箱与用户不符", dialogMessage());
		press(AlertDialog.BUTTON_POSITIVE);

		click(page.findViewById(R.id.isAgreePhone));
		assertEquals("手机号码", validate.getHint().toString());
		// The number used at registration, so this request succeeds and the page finishes.
		validate.setText("13900139000");
		click(page.findViewById(R.id.btnSave));
		assertEquals("新密码已发送至您的手机", dialogMessage());
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(page.isFinishing());
	}
}
