/*
 * Keeps a static stack of the activities that callers add, so AppExit can finish them all at once,
 * while finishActivity removes and finishes a single one. The stack holds strong references until
 * an entry is removed or the stack is cleared.
 */
package com.android.ticket.web.ui;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

/**
 * Activity管理类:用于退出时关闭所有Activity
 */
public class AppManager {

	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static AppManager instance;

	private AppManager() {
	}

	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * 结束并移除指定的Activity
	 */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			activity.finish();
		}
	}

	/**
	 * 退出应用程序:结束所有Activity
	 */
	public static void AppExit(Context context) {
		for (Activity activity : activityStack) {
			activity.finish();
		}
		// Cleared after the loop so the finished activities are no longer held.
		activityStack.clear();
	}
}
