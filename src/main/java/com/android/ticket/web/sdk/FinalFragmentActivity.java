/*
 * Base activity that sends every two-argument registerReceiver call to an overload that limits who
 * may deliver to the receiver, choosing the method by platform level.
 */
package com.android.ticket.web.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.app.FragmentActivity;

/**
 * 应用内Activity的基类
 */
public class FinalFragmentActivity extends FragmentActivity {

	/**
	 * 页面间的广播只收本应用发出的:Android 13起注册为不导出,更早的系统要求发送方持有本应用的签名权限
	 */
	@Override
	public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			return super.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		// The permission is the package name plus ".permission.APP_BROADCAST"; the null scheduler
		// makes the receiver run on the main thread.
		return super.registerReceiver(receiver, filter, getPackageName() + ".permission.APP_BROADCAST", null);
	}
}
