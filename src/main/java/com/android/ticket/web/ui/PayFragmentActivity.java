/*
 * Shows one payment-related page, chosen by the launching intent's "action" extra. "order_pay"
 * loads the given URL in a web view and starts a four-minute countdown in the title.
 * "order_result" shows the passed order's details. Both the back button and the system back key
 * pop a stacked page if there is more than one, and otherwise close the screen. When the countdown
 * runs out, a dialog declares the order void and closes the activity.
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
import com.android.ticket.web.fragment.TicketOrderResultInfoFragment;
import com.android.ticket.web.fragment.TicketWebViewFragment;
import com.android.ticket.web.sdk.FinalFragmentActivity;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class PayFragmentActivity extends FinalFragmentActivity {

	private ImageButton backBtn;
	private TextView titleTv;
	private FragmentManager mFragmentManager = null;
	/**
	 * Created only for "order_pay" and null otherwise. It is cancelled both when the timeout
	 * dialog is closed and in onDestroy.
	 */
	private MyCount mc;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_frame);
		AppManager.getAppManager().addActivity(this);
		backBtn = (ImageButton) findViewById(R.id.backBtn);
		titleTv = (TextView) findViewById(R.id.titleTv);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first page is itself on the back stack, so a count above 1 means a further
				// page was pushed on top.
				if (mFragmentManager.getBackStackEntryCount() > 1) {
					removeFragment();
				} else {
					PayFragmentActivity.this.finish();
				}
			}
		});
		if ("order_pay".equals(getIntent().getStringExtra("action"))) {
			titleTv.setText("订单支付");
			addFragmentContent(TicketWebViewFragment.newInstance(getIntent()
					.getStringExtra("urlPath")));
			// Lasts 4 × 60 × 1000 = 240000 ms with a tick each second. Building it sets the title
			// to "00:04:00", overwriting the text set just above.
			mc = new MyCount(4 * 60 * 1000, 1000);
			mc.start();
		} else if ("order_result".equals(getIntent().getStringExtra("action"))) {
			titleTv.setText("订单详情");
			MyTicketOrderBean ticketOrderBean = (MyTicketOrderBean) getIntent()
					.getSerializableExtra("ticketOrderBean");
			addFragmentContent(TicketOrderResultInfoFragment
					.newInstance(ticketOrderBean));
		}
	}

	private void addFragmentContent(Fragment fragment) {
		if (mFragmentManager == null) {
			mFragmentManager = getSupportFragmentManager();
		}
		FragmentTransaction fragmentTransaction = mFragmentManager
				.beginTransaction();
		// Replaces the container's content but still records a back-stack entry, which is why the
		// first page already counts as 1.
		fragmentTransaction.replace(R.id.container, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	private void removeFragment() {
		if (mFragmentManager == null) {
			mFragmentManager = getSupportFragmentManager();
		}
		mFragmentManager.popBackStack();
	}

	@SuppressLint("NewApi")
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			// Shows the full four minutes at once, before the first tick arrives.
			titleTv.setText("00:04:00");
		}

		@Override
		public void onFinish() {
			titleTv.setText("00:00:00");
			AlertDialog isExit = new AlertDialog.Builder(
					PayFragmentActivity.this, AlertDialog.THEME_HOLO_DARK)
					.setIcon(null).setMessage("订单付款时间超时,订单已作废")
					.setTitle("提示").setCancelable(false)
					.setPositiveButton(R.string.alert_dialog_close,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									if (mc != null)
										mc.cancel();
									AppManager.getAppManager().finishActivity(
											PayFragmentActivity.this);
									dialog.dismiss();
								}
							}).create();// 创建对话框
			isExit.show();// 显示对话框
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public void onTick(long millisUntilFinished) {
			// The remaining milliseconds are formatted as a clock time in GMT, so 239000 ms shows
			// as "00:03:59". Any time under 24 hours prints correctly this way.
			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
			formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
			titleTv.setText(formatter.format(millisUntilFinished));
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops ticks and the finish callback from touching this activity's views after it is
		// destroyed.
		if (mc != null)
			mc.cancel();
	}

	@Override
	public void onBackPressed() {
		// Uses the same rule as backBtn, but ends the screen through AppManager rather than a
		// plain finish().
		if (mFragmentManager.getBackStackEntryCount() > 1) {
			removeFragment();
		} else {
			AppManager.getAppManager().finishActivity(this);
		}
	}
}
