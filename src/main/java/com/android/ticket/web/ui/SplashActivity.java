/*
 * Builds seven consecutive yyyy-MM-dd dates starting today and passes them as the ArrayList extra
 * "dateBeanList" to MainActivity. It then finishes, so the splash screen leaves the back stack.
 */
package com.android.ticket.web.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.ticket.web.bean.DateBean;
import com.android.ticket.web.sdk.DateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * 启动页:生成可预订的日期(今天起7天)后进入首页
 */
public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SimpleDateFormat format = new SimpleDateFormat(DateUtil.DAY_PATTERN, Locale.CHINA);
		Calendar calendar = Calendar.getInstance();
		ArrayList<DateBean> dateBeanList = new ArrayList<DateBean>();
		for (int i = 0; i < 7; i++) {
			dateBeanList.add(new DateBean(format.format(calendar.getTime())));
			// Adding to DAY_OF_MONTH rolls over month and year ends, so starting on 2014-12-30
			// gives 12-30, 12-31 and then 2015-01-01 onward.
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		Intent mIntent = new Intent(this, MainActivity.class);
		mIntent.putExtra("dateBeanList", dateBeanList);
		startActivity(mIntent);
		finish();
	}
}
