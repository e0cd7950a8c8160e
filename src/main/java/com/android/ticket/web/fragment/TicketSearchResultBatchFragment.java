/*
 * Shows one page of ticket search results per date in a ViewPager and keeps the selected page in
 * step with other screens through broadcasts. newInstance packs the date list, the start position
 * and the two station codes into the arguments, and onCreate reads them back. onViewCreated builds
 * an adapter that creates a TicketSearchResultFragment for each date. A swipe sends the new
 * position out on HOME_RECEIVED_ACTION, and a TICKET_RECEIVED_ACTION broadcast moves the pager to
 * the position it carries. The receiver is registered in onViewCreated and unregistered in
 * onDestroy.
 */
package com.android.ticket.web.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.ticket.web.R;
import com.android.ticket.web.bean.DateBean;
import com.android.ticket.web.ui.ApplicationController;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class TicketSearchResultBatchFragment extends Fragment {
	
	/*******************************广播服务相关*****************************/
	private MessageReceiver mMessageReceiver;
	/*******************************广播服务相关*****************************/
	
	public ViewPager content_pager;
	private FragmentPagerAdapter adapter;
	/**
	 * Replaced in onCreate by the list from the arguments; both the page count and each page's
	 * date come from it.
	 */
	private List<DateBean> dateBeanList = new ArrayList<DateBean>();
	private String startStation_code;
	private String endStation_code;
	private int currentDatePosition = 0;
	
	/**
	 * The list is cast to Serializable, so the caller must pass a serializable implementation such
	 * as ArrayList, or the cast throws ClassCastException.
	 */
	public static TicketSearchResultBatchFragment newInstance(List<DateBean> dateBeanList, int currentDatePosition,String startStation_code, String endStation_code) {
		TicketSearchResultBatchFragment curfragment = new TicketSearchResultBatchFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("dateBeanList", (Serializable) dateBeanList);
		bundle.putInt("currentDatePosition", currentDatePosition);
		bundle.putString("endStation_code", endStation_code);
		bundle.putString("startStation_code", startStation_code);
		curfragment.setArguments(bundle);// 添加数据
		return curfragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startStation_code = getArguments().getString("startStation_code");
		endStation_code = getArguments().getString("endStation_code");
		// Falls back to the first page when the argument is missing.
		currentDatePosition = getArguments().getInt("currentDatePosition", 0);
		dateBeanList = (List<DateBean>) getArguments().getSerializable("dateBeanList");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		View contentView = inflater.inflate(R.layout.ticket_home_search_result_batch_fragment, null);

		return contentView;
	}

	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// Priority only orders ordered broadcasts; it has no effect on delivery of a normal
		// sendBroadcast.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(getActivity().getPackageName() + ".TICKET_RECEIVED_ACTION");
		getActivity().registerReceiver(mMessageReceiver, filter);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		content_pager = (ViewPager) view.findViewById(R.id.content_pager);
		adapter = new FragmentPagerAdapter(getChildFragmentManager()) {

			@Override
			public Fragment getItem(final int position) {
				// Every page gets the same station pair plus the date of its own list entry; for
				// example, page 2 queries the date of dateBeanList.get(2).
				return TicketSearchResultFragment.newInstance(startStation_code, endStation_code,dateBeanList.get(position).getCurrentDate());// 生成fragment的代码
			}

			@Override
			public int getCount() {
				return dateBeanList.size();
			}

			@Override
			public int getItemPosition(Object object) { // 重要，不然调用
														// notifyDataSetChanged
														// 不起作用
				return POSITION_NONE;
			}

		};

		// Keeping as many off-screen pages as there are dates keeps each created page alive, so
		// swiping back to it does not rebuild its view.
		content_pager.setOffscreenPageLimit(dateBeanList.size());
		content_pager.setAdapter(adapter);

		// Called before the page listener is attached, so jumping to the initial position sends no
		// broadcast.
		content_pager.setCurrentItem(currentDatePosition);
		content_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(final int position) {

				// Reports the new page index on the home action with action change_current_date;
				// setPackage limits delivery to this app.
				Intent mIntent = new Intent(getActivity().getPackageName() + ".HOME_RECEIVED_ACTION");
				mIntent.setPackage(getActivity().getPackageName());
				mIntent.putExtra("action", "change_current_date");
				mIntent.putExtra("position", position);
				getActivity().sendBroadcast(mIntent);

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		if (mMessageReceiver == null) { // 视图重建时不重复注册
			registerMessageReceiver();
		}

		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onDestroy() {
		/**************************** 注销广播 ************************************/
		if (mMessageReceiver != null) {
			getActivity().unregisterReceiver(mMessageReceiver);
		}

		super.onDestroy();
	}

	/**************************** 广播内部类 ************************************/
	public class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the ticket action moves the pager. A missing position extra means page 0, and
			// the move is animated. Changing the page here also fires onPageSelected, which sends
			// the new position back out on the home action.
			if ((getActivity().getPackageName() + ".TICKET_RECEIVED_ACTION").equals(intent.getAction())) {
				int position = intent.getIntExtra("position", 0);
				content_pager.setCurrentItem(position, true);
			}
		}
	}

	// 获取全局初始化数据
	public ApplicationController getContext() {
		// The cast requires the app's Application class to be ApplicationController.
		return (ApplicationController) getActivity().getApplicationContext();
	}

	public String getStartStation_code() {
		return this.startStation_code;
	}

	public void setStartStation_code(String startStation_code) {
		this.startStation_code = startStation_code;
	}

	public String getEndStation_code() {
		return this.endStation_code;
	}

	public void setEndStation_code(String endStation_code) {
		this.endStation_code = endStation_code;
	}
}
