/*
 * Runs the home screen: a horizontal strip of dates, a left drawer and a container that stacks
 * fragments over the search page. Other components send broadcasts with the action
 * "<package>.HOME_RECEIVED_ACTION" and an "action" extra, and MessageReceiver turns each one into
 * adding a fragment, popping the back stack, moving the date selection or closing the drawer. The
 * date selection lives in currentDatePosition and dateAdapter. Taps on the strip update both and
 * announce the change through a "<package>.TICKET_RECEIVED_ACTION" broadcast. Broadcast date
 * changes come in through uiHandler and are not announced again. onCreate must build the adapter
 * and the home fragment before the receiver is registered, and onDestroy unregisters it.
 */
package com.android.ticket.web.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.ticket.web.R;
import com.android.ticket.web.adapter.DateAdapter;
import com.android.ticket.web.bean.DateBean;
import com.android.ticket.web.bean.TicketBean;
import com.android.ticket.web.fragment.TicketDrawerFragment;
import com.android.ticket.web.fragment.TicketLoginFragment;
import com.android.ticket.web.fragment.TicketOrderFragment;
import com.android.ticket.web.fragment.TicketRegisterFragment;
import com.android.ticket.web.fragment.TicketSearchFragment;
import com.android.ticket.web.fragment.TicketSearchResultBatchFragment;
import com.android.ticket.web.fragment.TicketStationSearchFragment;
import com.android.ticket.web.sdk.ApkVersionHelper;
import com.android.ticket.web.sdk.DateUtil;
import com.android.ticket.web.sdk.FinalFragmentActivity;
import com.android.ticket.web.widget.HorizontalListView;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.util.List;

@SuppressLint("NewApi")
public class MainActivity extends FinalFragmentActivity {

	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;
	/**
	 * Set once in onCreate as the tracker's "&cd" field, so every later hit, including the app
	 * view sent in onStart, carries this screen name.
	 */
	private static final String SCREEN_LABEL = "Home Screen";//谷歌统计

	private MessageReceiver mMessageReceiver;
	/**
	 * Fetched lazily by the helpers below. onCreate's first fragment add has already set it by the
	 * time onKeyDown reads it directly.
	 */
	private FragmentManager mFragmentManager = null;

	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	private ImageButton btn_list;

	private DateAdapter dateAdapter; 
	private HorizontalListView dateCustomList;
	/**
	 * Index into dateAdapter's date list. It starts at 0 to match the initial label, is changed by
	 * strip taps and by uiHandler, and is passed to the search results so they open on the
	 * selected date.
	 */
	private int currentDatePosition=0;
	private TextView currentDate;
	
	/**
	 * Dispatches on the "action" extra. Intents with another action string, or an "action" value
	 * not listed, fall through and do nothing.
	 */
	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// There are no braces, so the whole else-if chain below is the body of this check.
			if ((MainActivity.this.getPackageName() + ".HOME_RECEIVED_ACTION")
					.equals(intent.getAction()))
				if ("login".equals(intent.getStringExtra("action"))) {
					// addFragmentContent does nothing if a fragment with the tag is already
					// present. Repeated "login" broadcasts therefore never stack duplicate pages.
					addFragmentContent(TicketLoginFragment.newInstance(),
							"login");
				} else if ("order".equals(intent.getStringExtra("action"))) {
					// If the sender left out "ticketBean", null reaches the order fragment.
					TicketBean ticketBean = (TicketBean) intent
							.getSerializableExtra("ticketBean");System.out.println("------------------------------------");
					addFragmentContent(
							TicketOrderFragment.newInstance(ticketBean), "order");
				} else if ("search".equals(intent.getStringExtra("action"))) {
					String startStation_code = intent
							.getStringExtra("startStation_code");
					String endStation_code = intent
							.getStringExtra("endStation_code");
					// Hands over the full date list and the current index, so the results page can
					// offer the same dates the strip shows.
					addFragmentContent(
							TicketSearchResultBatchFragment.newInstance(dateAdapter.getDateBeanList(),currentDatePosition,
									startStation_code, endStation_code),
							"search");
				} else if ("fragment_close".equals(intent
						.getStringExtra("action"))) {
					removeFragment();
				} else if ("open_station".equals(intent
						.getStringExtra("action"))) {
					addFragmentContent(TicketStationSearchFragment.newInstance(),
							"open_station");
				} else if ("change_current_date".equals(intent
						.getStringExtra("action"))) {
					// A missing "position" extra means 0. The value goes to uiHandler as message
					// 0, which moves the label and selection without broadcasting back.
					int position=intent
					.getIntExtra("position",0);
					Message message = uiHandler.obtainMessage();
					message.what = 0;
					message.obj = position;
					uiHandler.sendMessage(message);
				}else if ("open_register".equals(intent
						.getStringExtra("action"))) {
					addFragmentContent(TicketRegisterFragment.newInstance(),
							"open_register");
				}else if ("close_drawer".equals(intent
						.getStringExtra("action"))) {
					// Gravity.LEFT matches the drawer the button at btn_list opens and closes.
					mDrawerLayout.closeDrawer(Gravity.LEFT);
				}
		}
	}

	/**
	 * Bound to the thread that builds the activity. Only what == 0, a date change, is handled;
	 * anything else is ignored.
	 */
	Handler uiHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// obj holds a boxed Integer, read back through its string form. A position outside
				// the date list makes the get() below throw.
				int position=Integer.valueOf(msg.obj.toString());
				currentDatePosition=position;
				MainActivity.this.currentDate.setText(dateAdapter.getDateBeanList().get(position).getCurrentDate());
				dateCustomList.setSelection(position);
				dateAdapter.setSelection(position);
				break;
	
			default:
				break;
			}
		}
	};
	
	@Override
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ticket_home);
		AppManager.getAppManager().addActivity(this);

		btn_list=(ImageButton)findViewById(R.id.btn_list);
		currentDate=(TextView)findViewById(R.id.currentDate);
		currentDate.setText(DateUtil.getCurrentDay());
		dateCustomList=(HorizontalListView)findViewById(R.id.dateCustomList);
		// The date list must come from the launching intent under "dateBeanList". Both the adapter
		// and every later date lookup index into it.
		List<DateBean> dateBeanList=(List<DateBean>) getIntent().getSerializableExtra("dateBeanList");
		dateAdapter=new DateAdapter(MainActivity.this,dateBeanList);
		dateCustomList.setAdapter(dateAdapter);
		// Unlike the broadcast path, a tap also sends TICKET_RECEIVED_ACTION with the index, so
		// other screens can follow the chosen date.
		dateCustomList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				DateBean dateBean=(DateBean)parent.getItemAtPosition(position);
				dateAdapter.setSelection(position);
				currentDate.setText(dateBean.getCurrentDate());
				currentDatePosition=position;
				Intent mIntent = new Intent(getPackageName() + ".TICKET_RECEIVED_ACTION");
				mIntent.putExtra("position", position);
				sendBroadcast(mIntent);
			}
		});

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);
		// Alpha 100 of 255 dims the content behind an open drawer to about 39% black.
		mDrawerLayout.setScrimColor(Color.argb(100, 0, 0, 0));
		// The open and close callbacks are empty. The toggle is kept only for the drawer listener,
		// syncState and configuration changes.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.drawable.ic_drawer_white, R.string.drawer_open,
				R.string.drawer_close) {

			public void onDrawerClosed(View view) {
			}

			public void onDrawerOpened(View drawerView) {
			}
		};

		mDrawerLayout.setDrawerListener(mDrawerToggle);
		btn_list.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
					mDrawerLayout.closeDrawer(Gravity.LEFT);
				} else {
					mDrawerLayout.openDrawer(Gravity.LEFT);
				}
			}
		});
		
		mGaInstance = GoogleAnalytics.getInstance(this);
		mGaTracker = mGaInstance.getTracker(
				MainActivity.this.getString(R.string.ga_trackingId));
		// This screen name value will remain set on the tracker and sent with
		// hits until it is set to a new value or to null.
		mGaTracker.set("&cd",SCREEN_LABEL);
		
		// The home page is added first, with no animation but still pushed on the back stack, so
		// the count is 1 while only home is shown. onKeyDown relies on this when it tests for more
		// than 1.
		addFragmentContent(TicketSearchFragment.newInstance(), "index");
		// The drawer content goes through the three-argument overload. It is replaced in place and
		// never pushed, so it does not count toward the back stack.
		addFragmentContent(TicketDrawerFragment.newInstance(), "drawer",
				R.id.left_drawer);

		// Registered only after dateAdapter exists, because the "search" and "change_current_date"
		// actions read it.
		registerMessageReceiver();
		checkNewVersion();
	}

	/**
	 * Adds the fragment over whatever is in R.id.container rather than replacing it, so the home
	 * page stays underneath. Every page but "index" slides in from the bottom. Each add pushes one
	 * back-stack entry that removeFragment later pops.
	 */
	private void addFragmentContent(Fragment fragment, String tag) {
		if (mFragmentManager == null) {
			mFragmentManager = getSupportFragmentManager();
		}
		// A tag already in use turns the call into a no-op. Each tag can appear at most once in
		// the stack.
		if (mFragmentManager.findFragmentByTag(tag) == null) {
			FragmentTransaction fragmentTransaction = mFragmentManager
					.beginTransaction();
			if (!"index".equals(tag)) {
				fragmentTransaction
						.setCustomAnimations(R.anim.anim_slide_in_bottom,
								R.anim.anim_slide_out_bottom,
								R.anim.anim_slide_in_bottom_linear,
								R.anim.anim_slide_out_bottom);
			}
			fragmentTransaction.add(R.id.container, fragment, tag);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commitAllowingStateLoss();// 页面盖在首页上时也要加上(如登录)
		}
	}

	/**
	 * Swaps the content of the given layout with no back-stack entry and a normal commit, which
	 * throws if called after the state has been saved.
	 */
	private void addFragmentContent(Fragment fragment, String tag, int layout) {
		FragmentTransaction fragmentTransaction = MainActivity.this
				.getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(layout, fragment, tag);
		fragmentTransaction.commit();
	}

	public void checkNewVersion() {
		// Runs on the main thread 1.5 seconds after onCreate, off the startup path. The helper is
		// built with this activity before its static check is called.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				new ApkVersionHelper(MainActivity.this);
				ApkVersionHelper.checkInstalledApkVersion(false);
			}
		}, 1500);
	}

	/**
	 * popBackStack is asynchronous, so the top page leaves on the next pass of the main loop, not
	 * inside this call.
	 */
	private void removeFragment() {
		if (mFragmentManager == null) {
			mFragmentManager = getSupportFragmentManager();
		}
		mFragmentManager.popBackStack();
	}

	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// Priority affects only ordered broadcasts. The action includes the package name, so it is
		// set apart from other apps' actions.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(getPackageName() + ".HOME_RECEIVED_ACTION");
		registerReceiver(mMessageReceiver, filter);
	}

	public DrawerLayout getmDrawerLayout() {
		return mDrawerLayout;
	}

	public void setmDrawerLayout(DrawerLayout mDrawerLayout) {
		this.mDrawerLayout = mDrawerLayout;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Called after onCreate has run, so the drawer indicator matches the drawer's restored
		// open or closed state.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	public ApplicationController getContext() {
		return (ApplicationController) getApplicationContext();
	}

	@Override
	protected void onStart() {
		EasyTracker.getInstance(this).activityStart(this);
		// Sends an app-view hit tagged with the screen name set on the tracker in onCreate.
		mGaTracker.send(MapBuilder.createAppView().build());
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		// The receiver exists only if onCreate reached registerMessageReceiver, so the check
		// avoids unregistering one that was never registered.
		if (mMessageReceiver != null) {
			unregisterReceiver(mMessageReceiver);
		}
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		EasyTracker.getInstance(this).activityStop(this);
		super.onStop();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// More than one entry means a page sits above home, so back pops it. With only home
			// left, back asks whether to exit.
			if (mFragmentManager.getBackStackEntryCount() > 1) {
				removeFragment();
				return false;
			} else {
				AlertDialog isExit = new AlertDialog.Builder(this,
						AlertDialog.THEME_HOLO_LIGHT)
						.setIcon(null)
						.setMessage(R.string.alert_dialog_exit)
						.setTitle(R.string.prompt)
						.setPositiveButton(R.string.alert_dialog_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// The exit itself is left to AppManager, which registered
										// this activity in onCreate.
										AppManager.AppExit(MainActivity.this);
										dialog.dismiss();
									}
								})
						.setNegativeButton(R.string.alert_dialog_contiue,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
									}
								}).create();// 创建对话框
				isExit.show();// 显示对话框
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
