/*
 * Tests the settings activity opened from the drawer while MainActivity stays alive, so changes
 * made there must reach the home screen's history list and the database. The first test clears
 * search history after a confirm dialog and opens two tips that show HTML assets in a WebView. It
 * then asks for an update check that reports up to date, and contacts support by mail only when a
 * mailto activity exists. The second sets SERVER to a newer version, expects the offer both at
 * start and on asking, and restores the version in finally so other tests see the earlier one.
 */
package com.android.ticket.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.ticket.web.bean.TicketSearchRecordBean;
import com.android.ticket.web.ui.MainActivity;
import com.android.ticket.web.ui.SingleFragmentActivity;

import java.io.IOException;
import java.time.Duration;

import net.tsz.afinal.FinalDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 16: the settings page, opened from the drawer while the home screen stays alive. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * The update dialog text for version 2.0, expected both at start and from the settings button.
	 */
	private static final String OFFER = "发现新版本2.0,是否下载更新?";

	private static SingleFragmentActivity openSettings(MainActivity home) {
		AppDriver.click(home.findViewById(R.id.drawerSettingsTv));
		return AppDriver.next(SingleFragmentActivity.class);
	}

	/**
	 * Opens a tip and checks its title and the asset URL its WebView loaded. It checks that the
	 * asset exists and has at least one byte, then closes with the neutral button so the next tip
	 * starts with no dialog open.
	 */
	private static void assertTip(SingleFragmentActivity settings, int button, String title, String asset) throws IOException {
		AppDriver.click(settings.findViewById(button));
		AlertDialog tip = AppDriver.dialog();
		assertEquals(title, shadowOf(tip).getTitle().toString());
		assertEquals("file:///android_asset/" + asset, shadowOf((WebView) shadowOf(tip).getView()).getLastLoadedUrl());
		assertTrue(settings.getAssets().open(asset).read() >= 0);
		AppDriver.press(AlertDialog.BUTTON_NEUTRAL);
	}

	@Test
	public void settingsClearHistoryAfterAskingShowTipsSayUpToDateAndWriteMail() throws Exception {
		MainActivity home = AppDriver.launch();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500)); // the silent check at start
		AppDriver.click(home.findViewById(R.id.btnSearch));
		ListView records = (ListView) home.findViewById(R.id.recordCustomList);
		assertEquals(1, records.getAdapter().getCount());
		// FinalDb opens the app's database so the test can read the stored search records
		// directly.
		FinalDb db = FinalDb.create(home, true);

		SingleFragmentActivity settings = openSettings(home);
		assertEquals("设置", ((TextView) settings.findViewById(R.id.titleTv)).getText().toString());
		AppDriver.click(settings.findViewById(R.id.clearBtn));
		assertEquals("确定要清除记录?", AppDriver.dialogMessage());
		// The negative button must keep the record, which is then checked in the database.
		AppDriver.press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(1, db.findAll(TicketSearchRecordBean.class).size());
		AppDriver.click(settings.findViewById(R.id.clearBtn));
		AppDriver.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("查询记录已清除", AppDriver.toast());
		// The home screen's list, still open behind settings, must empty at once.
		assertEquals(0, records.getAdapter().getCount());
		assertTrue(db.findAll(TicketSearchRecordBean.class).isEmpty());

		assertTip(settings, R.id.orderTipBtn, "贴心提示", "tip.html");
		assertTip(settings, R.id.tipBtn, "购票提示", "tip2.html");

		// the server's version equals the installed one: asked, it says so; at start it said nothing
		AppDriver.click(settings.findViewById(R.id.versionBtn));
		AppDriver.waitUntil("the up-to-date toast", () -> "已是最新版本".equals(AppDriver.toast()));
		// Two toasts in all, the clear message and the up-to-date one. The check at start showed
		// no toast and raised no dialog.
		assertEquals(2, ShadowToast.shownToastCount());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// checkActivities(true) makes Robolectric reject an intent that no activity resolves, and
		// the contact button must then start nothing.
		shadowOf(home.getApplication()).checkActivities(true);
		AppDriver.click(settings.findViewById(R.id.contactBtn));
		assertNull("no mail app: nothing opens", shadowOf(home.getApplication()).getNextStartedActivity());
		// A fake mail app with an ACTION_SENDTO mailto filter in the default category lets the
		// intent resolve.
		ComponentName mailApp = new ComponentName("com.example.mail", "com.example.mail.Compose");
		IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
		mailto.addCategory(Intent.CATEGORY_DEFAULT);
		mailto.addDataScheme("mailto");
		shadowOf(home.getPackageManager()).addActivityIfNotPresent(mailApp);
		shadowOf(home.getPackageManager()).addIntentFilterForActivity(mailApp, mailto);
		AppDriver.click(settings.findViewById(R.id.contactBtn));
		Intent mail = shadowOf(home.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		// The address is the mailto URI's scheme-specific part, and the subject is the app name.
		assertEquals("support@contact.example", mail.getData().getSchemeSpecificPart());
		assertEquals(home.getString(R.string.app_name), mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void newerVersionIsOfferedAtStartAndOnAskingAndItsButtonOpensTheDownload() {
		// Version 2, named 2.0, is above the version the first test treats as installed, so an
		// offer is expected.
		AppDriver.SERVER.setVersion(2, "2.0", "http://127.0.0.1/ticket2.apk");
		try {
			MainActivity home = AppDriver.launch();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
			assertEquals(OFFER, AppDriver.dialogMessage());
			// Negative dismisses the start-up offer without opening anything.
			AppDriver.press(AlertDialog.BUTTON_NEGATIVE);

			SingleFragmentActivity settings = openSettings(home);
			AppDriver.click(settings.findViewById(R.id.versionBtn));
			assertEquals(OFFER, AppDriver.dialogMessage());
			AppDriver.press(AlertDialog.BUTTON_POSITIVE);
			// Positive must open the download URL with ACTION_VIEW.
			Intent download = shadowOf(home.getApplication()).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, download.getAction());
			assertEquals("http://127.0.0.1/ticket2.apk", download.getDataString());
		} finally {
			AppDriver.SERVER.setVersion(1, "1.0", "http://127.0.0.1/ticket.apk");
		}
	}
}
