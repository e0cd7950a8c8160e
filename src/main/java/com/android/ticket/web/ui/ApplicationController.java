/*
 * Application subclass whose only addition reads the saved SESSIONID from the "userInfo"
 * preferences, with "" as the default.
 */
package com.android.ticket.web.ui;

import android.app.Application;
import android.content.Context;

/**
 * 全局Application
 */
public class ApplicationController extends Application {

	/**
	 * 登录时保存的SESSIONID,未登录为""
	 */
	public String getLoginUserCookie() {
		return getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("SESSIONID", "");
	}
}
