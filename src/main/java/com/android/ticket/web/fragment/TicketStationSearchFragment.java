/*
 * Shows station lists as five swipeable pages with a RadioGroup acting as the tab bar, and keeps
 * the two in step. onViewCreated binds the views and builds a FragmentPagerAdapter on the child
 * fragment manager. The adapter gives four TicketStationChildFragment pages, each created with its
 * own category key, plus a TicketSearchStationFragment page at index 4. Swiping checks the
 * matching radio button, and checking a button moves the pager, so each control drives the other.
 * setMenuVisibility hides the root view while the fragment's menu is hidden.
 */
package com.android.ticket.web.fragment;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.ticket.web.R;
import com.android.ticket.web.transformer.ZoomOutPageTransformer;
import com.android.ticket.web.ui.ApplicationController;

@SuppressLint("NewApi")
public class TicketStationSearchFragment extends Fragment {
	
	private FragmentPagerAdapter adapter;
	
	public ViewPager content_pager;
	
	public RadioGroup top_action_bar;
	public RadioButton action_radio_1;
	public RadioButton action_radio_2;
	public RadioButton action_radio_3;
	public RadioButton action_radio_4;
	public RadioButton action_radio_5;
	
	public static TicketStationSearchFragment newInstance() {
		TicketStationSearchFragment f = new TicketStationSearchFragment();
		Bundle args = new Bundle();
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView= inflater.inflate(R.layout.ticket_home_station_fragment, null);
		return contentView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		top_action_bar=(RadioGroup) view.findViewById(R.id.top_action_bar);
		action_radio_1=(RadioButton) view.findViewById(R.id.action_radio_1);
		action_radio_2=(RadioButton) view.findViewById(R.id.action_radio_2);
		action_radio_3=(RadioButton) view.findViewById(R.id.action_radio_3);
		action_radio_4=(RadioButton) view.findViewById(R.id.action_radio_4);
		action_radio_5=(RadioButton) view.findViewById(R.id.action_radio_5);
		content_pager=(ViewPager) view.findViewById(R.id.content_pager);
		
		// The child fragment manager is used so the pages are nested fragments owned by this
		// fragment rather than by the activity.
		adapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            // getCount comes from this array's length, so its five entries fix the page count;
            // getItem's switch covers positions 0 to 4 and returns null for any other position.
            private final String[] TITLES = { "热门", "区内", "跨区", "省际", "搜索" };

            @Override
            public Fragment getItem(int position) {
				Fragment fragment = null;
				switch (position) {
				case 0:
					fragment = TicketStationChildFragment.newInstance("hot");
					break;
				case 1:
					fragment = TicketStationChildFragment.newInstance("city_in");
					break;
				case 2:
					fragment = TicketStationChildFragment.newInstance("city_out");
					break;
				case 3:
					fragment = TicketStationChildFragment.newInstance("province_out");
					break;
				case 4:
					fragment = TicketSearchStationFragment.newInstance();
					break;
				}
				return fragment;
			}

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }

			@Override
			public int getItemPosition(Object object) {
				// POSITION_NONE makes the pager treat every existing page as removed when
				// notifyDataSetChanged runs, so pages are rebuilt through getItem instead of
				// reused.
				return POSITION_NONE;
			}
        };
        
        // With five pages, a limit of 4 keeps every page alive whichever one is current, so
        // switching tabs never destroys a page.
        content_pager.setOffscreenPageLimit(4);
        content_pager.setAdapter(adapter);
        content_pager.setCurrentItem(0);
        // Page transformers are only applied from API 11 onward, so older devices get the plain
        // slide.
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.HONEYCOMB){
        	content_pager.setPageTransformer(true, new ZoomOutPageTransformer());
        }
        content_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// radio button ids are consecutive, starting at action_radio_1
				top_action_bar.check(R.id.action_radio_1+position);
			}
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
        // The two listeners feed each other: checking a button calls setCurrentItem, which fires
        // onPageSelected, which checks the same id again; RadioGroup.check returns early when the
        // id is already checked, so this does not loop.
        top_action_bar.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.action_radio_1:
					content_pager.setCurrentItem(0);
					break;
				case R.id.action_radio_2:
					content_pager.setCurrentItem(1);
					break;
				case R.id.action_radio_3:
					content_pager.setCurrentItem(2);
					break;
				case R.id.action_radio_4:
					content_pager.setCurrentItem(3);
					break;
				case R.id.action_radio_5:
					content_pager.setCurrentItem(4);
					break;

				default:
					break;
				}
			}
		});
        
		super.onViewCreated(view, savedInstanceState);
	}
	
	/**
	 * Valid only while attached, because getActivity() is null otherwise, and the cast needs the
	 * application object to be an ApplicationController.
	 */
	public ApplicationController getContext() {
		return ((ApplicationController) getActivity().getApplicationContext());
	}
	
	/**
	 * The root view follows the menu-visibility flag, shown or set to GONE. Before the view exists
	 * only the flag is stored.
	 */
	@Override
	public void setMenuVisibility(final boolean visible) {
		super.setMenuVisibility(visible);
		if (getView() != null) {
			getView().setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
}
