/*
 * Covers the start station choice dialog and the destination page. The first test picks the third
 * start station and checks that it survives a fresh launch as the checked item. It then checks
 * that a search from that station records it and shows the warning image. The second walks four
 * station tabs, each a grid on a pager page, then the fifth tab's search, which matches a name
 * part or a letter string such as BSX. It ends by choosing a station that becomes the destination
 * and stays so across launches.
 */
package com.android.ticket.web;

import static com.android.ticket.web.SearchTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.GridView;

import com.android.ticket.web.fragment.TicketSearchStationFragment;
import com.android.ticket.web.fragment.TicketStationSearchFragment;
import com.android.ticket.web.ui.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 2 and 3: the start station dialog and the destination page. */
@RunWith(RobolectricTestRunner.class)
public class StationTest {

	@Test
	public void startStationChoiceIsShownRememberedAndSearched() {
		MainActivity home = AppDriver.launch();
		AppDriver.click(home.findViewById(R.id.startStationTv));
		// With nothing stored yet, position 0 is checked.
		assertEquals(0, AppDriver.dialog().getListView().getCheckedItemPosition());
		AppDriver.choose(2);
		assertEquals("城南客运站", text(home.findViewById(R.id.startStationTv)));

		// A second launch must read the stored choice back, both on the field and as the dialog's
		// checked item.
		home = AppDriver.launch();
		assertEquals("城南客运站", text(home.findViewById(R.id.startStationTv)));
		AppDriver.click(home.findViewById(R.id.startStationTv));
		assertEquals(2, AppDriver.dialog().getListView().getCheckedItemPosition());
		AppDriver.choose(2);
		AppDriver.click(home.findViewById(R.id.btnSearch));
		assertEquals("城南客运站", text(home.findViewById(R.id.recordStartStationTv)));
		// the back end runs no coach from 城南客运站 and refuses the query
		assertEquals(R.drawable.img_empty_warning, SearchTest.image(SearchTest.page(home, 0)));
	}

	@Test
	public void destinationPageListsTabsFindsAndChoosesStation() {
		MainActivity home = AppDriver.launch();
		AppDriver.click(home.findViewById(R.id.endStationTv));
		TicketStationSearchFragment page = (TicketStationSearchFragment) home.getSupportFragmentManager().findFragmentByTag("open_station");
		String[][] tabs = { { "城西客运站", "江口镇", "临江市", "广州" }, { "城西客运站", "江口镇", "青山镇" }, { "临江市", "白石县" }, { "广州", "长沙" } };
		for (int i = 0; i < tabs.length; i++) {
			// Tab radio ids are reached by adding i to action_radio_1, which relies on the ids
			// being consecutive in R.
			AppDriver.click(home.findViewById(R.id.action_radio_1 + i));
			assertEquals(i, page.content_pager.getCurrentItem());
			// Each tab's grid is found through its pager fragment's FragmentPagerAdapter tag in
			// the page's child fragment manager.
			GridView grid = (GridView) page.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.content_pager + ":" + i).getView().findViewById(R.id.dateCustomGrid);
			AppDriver.waitUntil("the stations", () -> grid.getChildCount() > 0);
			assertEquals(Arrays.asList(tabs[i]), names(grid));
		}

		AppDriver.click(home.findViewById(R.id.action_radio_5));
		TicketSearchStationFragment search = (TicketSearchStationFragment) page.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.content_pager + ":4");
		// A name part finds one station, an unknown string finds none, and a letter string finds
		// another.
		assertEquals(Arrays.asList("江口镇"), find(search, "江口"));
		assertEquals(Arrays.asList(), find(search, "XYZ"));
		assertEquals(Arrays.asList("白石县"), find(search, "BSX"));
		search.searchTv.setText("");
		// An empty query must disable the search button.
		assertFalse(search.btnSearch.isEnabled());

		// Tapping the only result must close the destination page and set 白石县, which a new launch
		// still shows.
		search.dateCustomGrid.performItemClick(search.dateCustomGrid.getChildAt(0), 0, 0);
		AppDriver.idle();
		assertNull(home.getSupportFragmentManager().findFragmentByTag("open_station"));
		assertEquals("白石县", text(home.findViewById(R.id.endStationTv)));
		assertEquals("白石县", text(AppDriver.launch().findViewById(R.id.endStationTv)));
	}

	private static List<String> find(TicketSearchStationFragment search, String typed) {
		search.searchTv.setText(typed);
		AppDriver.click(search.btnSearch);
		// default_load_view turns GONE once the search answer is handled, so the grid is read only
		// after that.
		AppDriver.waitUntil("the search", () -> search.default_load_view.getVisibility() == View.GONE);
		return names(search.dateCustomGrid);
	}

	private static List<String> names(GridView grid) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			// Each grid child is itself the TextView holding a station name.
			names.add(text(grid.getChildAt(i)));
		}
		return names;
	}
}
