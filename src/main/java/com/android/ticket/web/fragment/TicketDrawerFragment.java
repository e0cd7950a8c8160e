/*
 * Drives the side drawer, showing the saved username when a session id exists and the login and
 * register entries otherwise. Each tap becomes a broadcast to the home screen or a launch of
 * SingleFragmentActivity. Login state is read fresh on every check from the "userInfo" preferences
 * through ApplicationController. A receiver registered in onViewCreated and unregistered in
 * onDestroy reruns refresh when a menu broadcast arrives.
 */
package com.android.ticket.web.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.ticket.web.R;
import com.android.ticket.web.sdk.StringUtils;
import com.android.ticket.web.ui.ApplicationController;
import com.android.ticket.web.ui.SingleFragmentActivity;

/**
 * 侧滑菜单:用户信息(未登录时为登录、注册)及各功能入口
 */
public class TicketDrawerFragment extends Fragment implements View.OnClickListener {

	// 菜单项及对应的SingleFragmentActivity action
	private static final int[] ENTRY_IDS = { R.id.drawerOrderTv, R.id.drawerMessageTv, R.id.drawerInfoTv,
			R.id.drawerPwdTv, R.id.drawerFeedbackTv, R.id.drawerSettingsTv };
	/**
	 * Parallel to ENTRY_IDS: index i of both arrays describes the same menu entry, so both must
	 * keep the same length and order.
	 */
	private static final String[] ENTRY_ACTIONS = { "order_search", "message", "info", "change_pwd", "feedback", "settings" };

	private TextView drawerUserTv, drawerLoginTv, drawerRegisterTv;
	private MessageReceiver mMessageReceiver;

	public static TicketDrawerFragment newInstance() {
		TicketDrawerFragment fragment = new TicketDrawerFragment();
		fragment.setArguments(new Bundle());
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ticket_home_drawer_fragment, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		drawerUserTv = (TextView) view.findViewById(R.id.drawerUserTv);
		drawerLoginTv = (TextView) view.findViewById(R.id.drawerLoginTv);
		drawerRegisterTv = (TextView) view.findViewById(R.id.drawerRegisterTv);
		drawerLoginTv.setOnClickListener(this);
		drawerRegisterTv.setOnClickListener(this);
		for (int id : ENTRY_IDS) {
			view.findViewById(id).setOnClickListener(this);
		}
		// refresh dereferences the three TextViews, so it must follow the findViewById calls
		// above.
		refresh();
		registerMessageReceiver();
		super.onViewCreated(view, savedInstanceState);
	}

	private boolean isLogin() {
		// The user counts as logged in when the stored SESSIONID is non-empty; the cast requires
		// the app's Application class to be ApplicationController.
		return !StringUtils.isEmpty(((ApplicationController) getActivity().getApplicationContext()).getLoginUserCookie());
	}

	/**
	 * 按登录状态显示用户名或登录、注册
	 */
	private void refresh() {
		boolean login = isLogin();
		// The username is set even while hidden, so it is already current when a login makes the
		// view visible.
		drawerUserTv.setText(getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("username", ""));
		drawerUserTv.setVisibility(login ? View.VISIBLE : View.GONE);
		drawerLoginTv.setVisibility(login ? View.GONE : View.VISIBLE);
		drawerRegisterTv.setVisibility(login ? View.GONE : View.VISIBLE);
	}

	private void sendHomeAction(String action) {
		// The action is the package name plus ".HOME_RECEIVED_ACTION", and setPackage limits
		// delivery to receivers inside this app.
		Intent mIntent = new Intent(getActivity().getPackageName() + ".HOME_RECEIVED_ACTION");
		mIntent.setPackage(getActivity().getPackageName());
		mIntent.putExtra("action", action);
		getActivity().sendBroadcast(mIntent);
	}

	@Override
	public void onClick(View v) {
		// Sent for every click, so the drawer closes whichever entry was chosen, before that
		// entry's own action.
		sendHomeAction("close_drawer");
		if (v.getId() == R.id.drawerLoginTv) {
			sendHomeAction("login");
		} else if (v.getId() == R.id.drawerRegisterTv) {
			sendHomeAction("open_register");
		} else {
			for (int i = 0; i < ENTRY_IDS.length; i++) {
				if (v.getId() != ENTRY_IDS[i]) {
					continue;
				}
				// 未登录时除设置外都先登录
				if (!isLogin() && !"settings".equals(ENTRY_ACTIONS[i])) {
					// For a tap on, say, the message entry while logged out, only "login" is
					// broadcast and no activity starts; "settings" alone opens without a login.
					sendHomeAction("login");
				} else {
					Intent mIntent = new Intent(getActivity(), SingleFragmentActivity.class);
					mIntent.putExtra("action", ENTRY_ACTIONS[i]);
					startActivity(mIntent);
				}
			}
		}
	}

	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(getActivity().getPackageName() + ".MENU_RECEIVED_ACTION");
		// Registration goes through the activity, so when the host extends FinalFragmentActivity
		// its override adds the not-exported flag or the permission check.
		getActivity().registerReceiver(mMessageReceiver, filter);
	}

	/**
	 * 登录成功后刷新菜单
	 */
	public class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ((getActivity().getPackageName() + ".MENU_RECEIVED_ACTION").equals(intent.getAction())) {
				refresh();
			}
		}
	}

	@Override
	public void onDestroy() {
		// The null check covers the case where onViewCreated never ran, so no receiver was
		// registered.
		if (mMessageReceiver != null) {
			getActivity().unregisterReceiver(mMessageReceiver);
		}
		super.onDestroy();
	}
}
