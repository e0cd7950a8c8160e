/*
 * Checks the ticket search. Pressing search opens the results fragment tagged search: a view pager
 * with one page per day, kept in step with the date strip above it. The search also stores the
 * start and end pair in the history list. page moves the pager and waits until a day's page shows
 * either rows or the empty image, and image reports which drawable that image was made from. The
 * h800dp qualifier gives a tall screen, which the tests rely on to read each day's rows as
 * laid-out children.
 */
package com.android.ticket.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.ticket.web.bean.DateBean;
import com.android.ticket.web.fragment.TicketSearchResultBatchFragment;
import com.android.ticket.web.ui.MainActivity;

import java.time.LocalTime;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Jobs 4 and 5: the search, its result pages by day, and the search history. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class SearchTest {

	@Test
	public void searchStoresPairOnceAndListsEachDayInStepWithTheStrip() {
		MainActivity home = AppDriver.launch();
		AppDriver.click(home.findViewById(R.id.btnSearch));
		ListView today = (ListView) page(home, 0).findViewById(R.id.dateCustomList);
		// Expected rows in order are a header counting the morning coaches, its two times, an
		// afternoon header, and then its three times. A header's text is its name plus its amount.
		String[] rows = { "上午2个班车", "07:30", "09:00", "午后3个班车", "13:30", "18:00", "23:59" };
		for (int i = 0; i < rows.length; i++) {
			View row = today.getChildAt(i);
			if (rows[i].endsWith("班车")) {
				assertEquals(rows[i], text(row.findViewById(R.id.headerNameTv)) + text(row.findViewById(R.id.headerAmountTv)));
			} else {
				assertEquals(rows[i], text(row.findViewById(R.id.ridetime)));
				assertEquals("￥15.0", text(row.findViewById(R.id.fullprice)));
				assertTrue(text(row.findViewById(R.id.leaveseats)).matches("\\d+张"));
				assertTrue(text(row.findViewById(R.id.childAmount)).matches("\\(\\d\\)"));
				// A coach whose time has already passed today must show the stop notice, so this
				// expectation depends on the clock when the test runs.
				boolean departed = LocalTime.now().isAfter(LocalTime.parse(rows[i]));
				assertEquals(departed ? View.VISIBLE : View.GONE, row.findViewById(R.id.stopNoticeTv).getVisibility());
			}
		}

		AdapterView<?> strip = (AdapterView<?>) home.findViewById(R.id.dateCustomList);
		// Clicking the third strip cell must move the pager to day 2, which holds the same seven
		// rows.
		strip.performItemClick(strip.getChildAt(2), 2, 2);
		AppDriver.idle();
		assertEquals(2, results(home).content_pager.getCurrentItem());
		assertEquals(7, ((ListView) page(home, 2).findViewById(R.id.dateCustomList)).getChildCount());
		// Moving the pager to day 4 must update the date label and turn that day's strip cell
		// white.
		page(home, 4);
		String day4 = ((DateBean) strip.getAdapter().getItem(4)).getCurrentDate();
		assertEquals(day4, text(home.findViewById(R.id.currentDate)));
		assertEquals(Color.WHITE, ((TextView) cell(strip, day4)).getCurrentTextColor());

		// Back closes the results. The next search must reopen on day 4, the day still
		// highlighted, and the repeated pair is stored only once.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppDriver.idle();
		AppDriver.click(home.findViewById(R.id.btnSearch));
		assertEquals("a new search opens the highlighted day", 4, results(home).content_pager.getCurrentItem());
		assertEquals(1, ((ListView) home.findViewById(R.id.recordCustomList)).getCount());
	}

	@Test
	public void dayWithoutSchedulesShowsEmptyImage() {
		MainActivity home = AppDriver.launch();
		// Station 2002 has no schedules, so day 0 shows the empty-feed image.
		chooseDestination(home, "2002", "青山镇");
		AppDriver.click(home.findViewById(R.id.btnSearch));
		assertEquals(R.drawable.img_empty_feed, image(page(home, 0)));
	}

	@Test
	public void tappingStoredPairSearchesItAgain() {
		MainActivity home = AppDriver.launch();
		chooseDestination(home, "2001", "江口镇");
		AppDriver.click(home.findViewById(R.id.btnSearch));
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		chooseDestination(home, "2002", "青山镇");

		ListView history = (ListView) home.findViewById(R.id.recordCustomList);
		// Tapping the stored pair must set 江口镇 back as the destination and search again, without
		// adding a second record.
		history.performItemClick(history.getChildAt(0), 0, 0);
		AppDriver.idle();
		assertEquals("江口镇", text(home.findViewById(R.id.endStationTv)));
		View row = ((ListView) page(home, 0).findViewById(R.id.dateCustomList)).getChildAt(1);
		assertEquals("江口镇", text(row.findViewById(R.id.endstation)));
		assertEquals(1, history.getCount());
	}

	/** The broadcast the station page sends for a chosen station. */
	private static void chooseDestination(MainActivity home, String code, String name) {
		// The action is the package name plus .STATION_RECEIVED_ACTION. idle lets the receiver
		// update the home screen before the caller goes on.
		home.sendBroadcast(new Intent(home.getPackageName() + ".STATION_RECEIVED_ACTION").putExtra("stationCode", code).putExtra("stationName", name));
		AppDriver.idle();
	}

	private static TicketSearchResultBatchFragment results(MainActivity home) {
		return (TicketSearchResultBatchFragment) home.getSupportFragmentManager().findFragmentByTag("search");
	}

	/** Moves the open results to a day's page and returns it once the back end's answer shows. */
	static View page(MainActivity home, int day) {
		results(home).content_pager.setCurrentItem(day);
		// setCurrentItem makes the pager create the day's fragment, which is then looked up by the
		// FragmentPagerAdapter tag for its position.
		View page = results(home).getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.content_pager + ":" + day).getView();
		// The wait ends as soon as rows exist or the empty image is visible, whichever the answer
		// brings.
		AppDriver.waitUntil("the schedules", () -> ((ListView) page.findViewById(R.id.dateCustomList)).getChildCount() > 0
				|| page.findViewById(R.id.img_empty_feed).getVisibility() == View.VISIBLE);
		return page;
	}

	/** The resource a result page's image shows (0 while hidden). */
	static int image(View page) {
		View image = page.findViewById(R.id.img_empty_feed);
		// Robolectric's shadow records the resource id a drawable was created from, which the
		// callers compare with R.drawable ids.
		return image.getVisibility() == View.VISIBLE ? shadowOf(image.getBackground()).getCreatedFromResId() : 0;
	}

	private static View cell(AdapterView<?> strip, String day) {
		for (int i = 0; i < strip.getChildCount(); i++) {
			View cell = strip.getChildAt(i).findViewById(R.id.dateTv);
			// Strip cells show the date without its first five characters, so the cell is matched
			// on what follows them.
			if (text(cell).startsWith(day.substring(5))) {
				return cell;
			}
		}
		// An AssertionError reports a missing day the same way as a failed check.
		throw new AssertionError("no cell for " + day);
	}

	static String text(View view) {
		// The cast is unchecked, so a view that is not a TextView throws ClassCastException.
		return ((TextView) view).getText().toString();
	}
}
