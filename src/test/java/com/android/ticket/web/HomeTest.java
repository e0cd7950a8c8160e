/*
 * Checks the home screen a fresh launch opens: today's date, a seven-day strip with today marked,
 * the default start and end stations, an empty history, the drawer with its login entry, and the
 * first analytics hit.
 */
package com.android.ticket.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.ticket.web.fragment.TicketDrawerFragment;
import com.android.ticket.web.sdk.DateUtil;
import com.android.ticket.web.ui.MainActivity;
import com.android.ticket.web.widget.HorizontalListView;
import com.google.analytics.tracking.android.GoogleAnalytics;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the launcher opens the home screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Test
	public void launcherOpensHomeScreenWithDaysStationsHistoryAndDrawer() {
		MainActivity home = AppDriver.launch();

		assertEquals(DateUtil.getCurrentDay(), ((TextView) home.findViewById(R.id.currentDate)).getText().toString());
		HorizontalListView days = (HorizontalListView) home.findViewById(R.id.dateCustomList);
		// The date strip offers seven days starting with today.
		assertEquals(7, days.getAdapter().getCount());
		assertTrue("the strip shows day cells", days.getChildCount() > 0);
		View today = days.getChildAt(0);
		// Today is marked only by a text color that differs from tomorrow's cell.
		assertTrue("today is highlighted", ((TextView) today.findViewById(R.id.dateTv)).getCurrentTextColor() != ((TextView) days.getChildAt(1).findViewById(R.id.dateTv)).getCurrentTextColor());

		assertEquals("城东客运站", ((TextView) home.findViewById(R.id.startStationTv)).getText().toString());
		assertEquals("城西客运站", ((TextView) home.findViewById(R.id.endStationTv)).getText().toString());
		// A fresh install has no search history.
		assertEquals(0, ((ListView) home.findViewById(R.id.recordCustomList)).getAdapter().getCount());

		Fragment drawer = home.getSupportFragmentManager().findFragmentByTag("drawer");
		assertTrue(drawer instanceof TicketDrawerFragment);
		assertEquals(View.VISIBLE, home.findViewById(R.id.drawerLoginTv).getVisibility());

		// The first tracked hit names the home screen, and its hit type is set.
		Map<String, String> hit = GoogleAnalytics.getInstance(home).getTracker(home.getString(R.string.ga_trackingId)).getSentHits().get(0);
		assertEquals("Home Screen", hit.get("&cd"));
		assertNotNull(hit.get("&t"));
	}
}
