/*
 * Shows a message as a toast with a custom view: a horizontal layout with the toast_bg background,
 * holding one white, vertically centred, medium-size line of text.
 */
package com.android.ticket.web.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.ticket.web.R;

/**
 * 一些公用消息提示列
 * 
 * 
 */

@SuppressLint("ResourceAsColor")
public class MsgTools {

	/**
	 * time goes straight to Toast.setDuration, so callers pass Toast.LENGTH_SHORT or
	 * Toast.LENGTH_LONG; msg is shown as given.
	 */
	public static void toast(Context mContext, String msg, int time) {
		// The toast gets its own view; the message goes in the TextView added below.
		Toast mToast = new Toast(mContext);
		
		LinearLayout mToastView = new LinearLayout(mContext);
		mToast.setView(mToastView);
		mToastView.setBackgroundResource(R.drawable.toast_bg);
		mToastView.setOrientation(LinearLayout.HORIZONTAL);
		mToastView.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mToastView.setLayoutParams(localLayoutParams);

		// The third argument serves as the default style attribute and supplies the medium text
		// appearance; the colour is then set to white.
		TextView mTextView = new TextView(mContext, null, android.R.attr.textAppearanceMedium);
		LinearLayout.LayoutParams localTextLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mTextView.setLayoutParams(localTextLayoutParams);
		mTextView.setGravity(Gravity.CENTER_VERTICAL);
		mTextView.setTextColor(Color.parseColor("#ffffff"));
		mTextView.setText(msg);
		mToastView.addView(mTextView);
		// time is passed as the toast duration.
		mToast.setDuration(time);
		// show() queues the toast with the system, so it appears after the caller returns and does
		// not block.
		mToast.show();
	}
	
	
}
