/*
 * Exercises the my-messages list and the feedback form against SERVER. The paging test posts 21
 * feedback entries straight to saveFeedBack for a fresh session. It then opens the list and checks
 * that 20 arrive first, newest first, and that scrolling to the footer fetches the 21st. The
 * feedback test saves one entry through the form and finds it as the only row in the list. rows
 * subtracts footer views, so a loading footer is never counted as a message.
 */
package com.android.ticket.web;

import static com.android.ticket.web.AppDriver.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.ticket.web.ui.MainActivity;
import com.android.ticket.web.ui.SingleFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 12 and 13: my messages a page at a time; feedback saved and then listed. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	@Test
	public void messagesLoadAPageAtATime() {
		MainActivity home = launch();
		String session = login(home, newUser(), PASSWORD);
		// 21 entries is one more than the 20-row first page, so exactly one row must come from a
		// second request.
		for (int i = 1; i <= 21; i++) {
			assertTrue(post("saveFeedBack", "SESSIONID=" + session + "&phone=13900139000&message=m" + i).contains("\"success\":true"));
		}
		click(home.findViewById(R.id.drawerMessageTv));
		ListView list = (ListView) next(SingleFragmentActivity.class).findViewById(R.id.dateCustomList);
		waitUntil("the first page", () -> rows(list) == 20);
		// Row 0 holding m21, the last one posted, shows the list is newest first.
		assertEquals("m21", ((TextView) list.getChildAt(0).findViewById(R.id.messageTv)).getText().toString());
		// Each poll scrolls one list height. Bringing the footer into view is what starts the next
		// page, and the wait ends once 21 rows are loaded.
		waitUntil("the next page at the footer", () -> {
			list.scrollListBy(list.getHeight());
			return rows(list) == 21;
		});
		waitUntil("the last row in view", () -> {
			list.scrollListBy(list.getHeight());
			return list.getLastVisiblePosition() == list.getAdapter().getCount() - 1;
		});
		// With the last adapter position visible, the footer is the last child, so the child
		// before it is the oldest entry, m1.
		assertEquals("m1", ((TextView) list.getChildAt(list.getChildCount() - 2).findViewById(R.id.messageTv)).getText().toString());
	}

	@Test
	public void feedbackIsSavedAndListedInMyMessages() {
		MainActivity home = launch();
		login(home, newUser(), PASSWORD);
		click(home.findViewById(R.id.drawerFeedbackTv));
		SingleFragmentActivity form = next(SingleFragmentActivity.class);
		((EditText) form.findViewById(R.id.phoneTv)).setText("13900139000");
		click(form.findViewById(R.id.btnSave));
		// Saving with only the phone filled must raise no dialog at all.
		assertNull("an empty message sends nothing", ShadowAlertDialog.getLatestAlertDialog());
		((EditText) form.findViewById(R.id.messageTv)).setText("座位太挤");
		click(form.findViewById(R.id.btnSave));
		assertEquals("提交成功", dialogMessage());
		press(AlertDialog.BUTTON_POSITIVE);
		// Pressing OK on the success dialog finishes the form activity.
		assertTrue(form.isFinishing());

		click(home.findViewById(R.id.drawerMessageTv));
		ListView list = (ListView) next(SingleFragmentActivity.class).findViewById(R.id.dateCustomList);
		waitUntil("my messages", () -> rows(list) == 1);
		assertEquals("座位太挤", ((TextView) list.getChildAt(0).findViewById(R.id.messageTv)).getText().toString());
		assertEquals("13900139000", ((TextView) list.getChildAt(0).findViewById(R.id.phoneTv)).getText().toString());
	}

	private static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}
}
