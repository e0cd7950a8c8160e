/*
 * Shows orders on three swipeable pages, one per entry of ORDER_STS, each a
 * TicketOrderResultFragment given that status string. It keeps the RadioGroup tabs and the
 * ViewPager in step, so swiping checks the matching tab and checking a tab moves the pager.
 */
package com.android.ticket.web.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.android.ticket.web.R;

/**
 * 我的订单:全部、未付款、已付款三个标签页
 */
@SuppressLint("NewApi")
public class TicketOrderResultBatchFragment extends Fragment {

	// 标签及对应的订单状态
	private static final int[] TAB_IDS = { R.id.orderTabAll, R.id.orderTabNoPay, R.id.orderTabPaid };
	/**
	 * Indexed in parallel with TAB_IDS, so the empty string goes to the all tab, "0" to the unpaid
	 * tab and "1" to the paid tab.
	 */
	private static final String[] ORDER_STS = { "", "0", "1" };

	public ViewPager content_pager;
	public RadioGroup orderTabs;
	private FragmentPagerAdapter adapter;

	public static TicketOrderResultBatchFragment newInstance() {
		TicketOrderResultBatchFragment f = new TicketOrderResultBatchFragment();
		f.setArguments(new Bundle());
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ticket_home_order_result_batch_fragment, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		orderTabs = (RadioGroup) view.findViewById(R.id.orderTabs);
		content_pager = (ViewPager) view.findViewById(R.id.content_pager);
		adapter = new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return TicketOrderResultFragment.newInstance(ORDER_STS[position]);
			}

			@Override
			public int getCount() {
				return ORDER_STS.length;
			}
		};
		// A limit of length minus one, here 2, keeps all three pages alive, so switching tabs does
		// not rebuild them.
		content_pager.setOffscreenPageLimit(ORDER_STS.length - 1);
		content_pager.setAdapter(adapter);
		content_pager.setCurrentItem(0);
		content_pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Checking the tab fires the listener below, which sets the pager to the page
				// already shown; neither RadioGroup nor ViewPager dispatches a change for an
				// unchanged value, so the two listeners do not loop.
				orderTabs.check(TAB_IDS[position]);
			}
		});
		orderTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for (int i = 0; i < TAB_IDS.length; i++) {
					if (TAB_IDS[i] == checkedId) {
						content_pager.setCurrentItem(i);
					}
				}
			}
		});
		super.onViewCreated(view, savedInstanceState);
	}
}
