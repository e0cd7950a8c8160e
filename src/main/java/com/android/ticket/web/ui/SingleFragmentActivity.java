/*
 * Hosts one of several screens, chosen by the intent's "action" extra, under a shared title bar
 * with a back button. onCreate sets the title and hands the chosen fragment to addFragmentContent,
 * which records it on the back stack. The back button and the system back key both pop that stack
 * while it holds more than one entry, and otherwise close the activity. MyCount is a countdown
 * that writes the remaining time into the title and, at zero, shows a blocking dialog before
 * closing the activity.
 */
package com.android.ticket.web.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.ticket.web.R;
import com.android.ticket.web.bean.MyTicketOrderBean;
import com.android.ticket.web.bean.TicketBean;
import com.android.ticket.web.bean.TicketOrderBean;
import com.android.ticket.web.fragment.TicketChangePwdFragment;
import com.android.ticket.web.fragment.TicketFeedBackFragment;
import com.android.ticket.web.fragment.TicketFindPwdFragment;
import com.android.ticket.web.fragment.TicketMessageResultFragment;
import com.android.ticket.web.fragment.TicketOrderInfoFragment;
import com.android.ticket.web.fragment.TicketOrderResultBatchFragment;
import com.android.ticket.web.fragment.TicketOrderResultInfoFragment;
import com.android.ticket.web.fragment.TicketRegisterFragment;
import com.android.ticket.web.fragment.TicketSettingsFragment;
import com.android.ticket.web.fragment.TicketUpdateInfoFragment;
import com.android.ticket.web.fragment.TicketWebViewFragment;
import com.android.ticket.web.sdk.FinalFragmentActivity;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * 一般单页Activity
 * 
 * 
 */
public class SingleFragmentActivity extends FinalFragmentActivity {

	private ImageButton backBtn;
	private TextView titleTv;
	/**
	 * Countdown whose callbacks write to titleTv; onDestroy cancels it whenever it is set.
	 */
	private MyCount mc;
	/**
	 * Stays null until the first fragment is added, so the back checks treat a null manager as an
	 * empty stack.
	 */
	private FragmentManager mFragmentManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_frame);
		// Registers with AppManager, whose finishActivity is what onBackPressed and the timeout
		// dialog use to close this screen.
		AppManager.getAppManager().addActivity(this);
		backBtn = (ImageButton) findViewById(R.id.backBtn);
		titleTv = (TextView) findViewById(R.id.titleTv);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// onCreate adds exactly one entry, so popping it would leave an empty container;
				// with one entry, or none for an unknown action, the activity closes instead.
				if (mFragmentManager != null && mFragmentManager.getBackStackEntryCount() > 1) {
					removeFragment();
				} else {
					finish();
				}
			}
		});
		// Each branch reads "action" again; a missing or unmatched value adds no fragment and
		// leaves the title as laid out.
		if ("order_info".equals(getIntent().getStringExtra("action"))) {//车票详情
			titleTv.setText("订单确认");
			// The casts assume the sender stored these classes under these keys; a missing extra
			// gives null, which is passed on as is.
			TicketBean ticketBean = (TicketBean) getIntent().getSerializableExtra("ticketBean");
			TicketOrderBean ticketOrderBean = (TicketOrderBean) getIntent()
					.getSerializableExtra("ticketOrderBean");
			String orderId = getIntent().getStringExtra("orderId");
			addFragmentContent(TicketOrderInfoFragment.newInstance(orderId,
					ticketBean, ticketOrderBean));
		} else if ("order_search".equals(getIntent().getStringExtra("action"))) {//订单查询
			titleTv.setText("我的订单");
			addFragmentContent(TicketOrderResultBatchFragment.newInstance());
		} else if ("message".equals(getIntent().getStringExtra("action"))) {//我的信息
			titleTv.setText("我的信息");
			addFragmentContent(TicketMessageResultFragment.newInstance());
		} else if ("change_pwd".equals(getIntent().getStringExtra("action"))) {//修改密码
			titleTv.setText("修改密码");
			addFragmentContent(TicketChangePwdFragment.newInstance());
		} else if ("find_pwd".equals(getIntent().getStringExtra("action"))) {//找回密码
			titleTv.setText("找回密码");
			addFragmentContent(TicketFindPwdFragment.newInstance());
		} else if ("info".equals(getIntent().getStringExtra("action"))) {//我的资料
			titleTv.setText("我的资料");
			addFragmentContent(TicketUpdateInfoFragment.newInstance());
		} else if ("feedback".equals(getIntent().getStringExtra("action"))) {//反馈
			titleTv.setText("反馈");
			addFragmentContent(TicketFeedBackFragment.newInstance());
		} else if ("order_result".equals(getIntent().getStringExtra("action"))) {//订单详情
			titleTv.setText("订单详情");
			MyTicketOrderBean ticketOrderBean = (MyTicketOrderBean) getIntent()
					.getSerializableExtra("ticketOrderBean");
			addFragmentContent(TicketOrderResultInfoFragment.newInstance(ticketOrderBean));
		} else if ("order_pay".equals(getIntent().getStringExtra("action"))) {//订单支付
			titleTv.setText("订单支付");
			addFragmentContent(TicketWebViewFragment
					.newInstance(getIntent().getStringExtra("urlPath")));
		} else if ("settings".equals(getIntent().getStringExtra("action"))) {//设置
			titleTv.setText("设置");
			addFragmentContent(TicketSettingsFragment.newInstance());
		} else if ("register".equals(getIntent().getStringExtra("action"))) {//注册
			titleTv.setText("注册");
			addFragmentContent(TicketRegisterFragment.newInstance());
		}
	}

	/**
	 * Fetches the support fragment manager on first use, then swaps the container's content and
	 * records the swap as one back-stack entry.
	 */
	private void addFragmentContent(Fragment fragment) {

		if (mFragmentManager == null)
			mFragmentManager = getSupportFragmentManager();
		// ask the fragment manager to start a transaction which could add fragment
		FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.container, fragment);
		// Without this entry the back-stack count would stay at zero, and back would always close
		// the activity instead of returning to the previous fragment.
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	private void removeFragment() {
		if (mFragmentManager == null) {
			mFragmentManager = getSupportFragmentManager();
		}
		// The pop runs asynchronously, so the previous fragment comes back after the transaction
		// executes, not when this call returns.
		mFragmentManager.popBackStack();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops further onTick and onFinish calls, so they can't change the title or show the
		// dialog after the activity is gone.
		if (mc != null) {
			mc.cancel();
		}
	}

	@Override
	public void onBackPressed() {
		if (mFragmentManager != null && mFragmentManager.getBackStackEntryCount() > 1) {
			removeFragment();
		} else {
			// The title-bar button calls finish() directly, but this path closes the activity
			// through AppManager.
			AppManager.getAppManager().finishActivity(this);
		}
	}
	
	@SuppressLint({ "NewApi", "SimpleDateFormat" })
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			// Shows a fixed start text, whatever millisInFuture is given.
			titleTv.setText("00:04:00");
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			titleTv.setText("00:00:00");
			
			// The dialog can't be cancelled, so the only way out is the close button, which
			// cancels the timer and finishes the activity through AppManager.
			new AlertDialog.Builder(SingleFragmentActivity.this, AlertDialog.THEME_HOLO_DARK).setIcon(null)
					.setMessage("订单付款时间超时,订单已作废")
					.setTitle("提示")
					.setCancelable(false)
					.setPositiveButton(R.string.alert_dialog_close, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							if (mc != null) {
								mc.cancel();
							}
							AppManager.getAppManager().finishActivity(SingleFragmentActivity.this);
							dialog.dismiss();
						}
					}).create()
					.show();
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Formatting the remaining milliseconds as a time of day in GMT gives a plain
			// duration, so 125000 ms prints "00:02:05"; with the local zone its offset would be
			// added. HH wraps after 24 hours.
			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
			formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
			titleTv.setText(formatter.format(millisUntilFinished));
		}
	}
}
