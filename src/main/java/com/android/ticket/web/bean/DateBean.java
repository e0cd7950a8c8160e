/*
 * Serializable holder for one day as a yyyy-MM-dd string, so a list of them can be put into an
 * Intent extra.
 */
package com.android.ticket.web.bean;

import java.io.Serializable;

public class DateBean implements Serializable {
	private String currentDate;// 日期,yyyy-MM-dd

	public DateBean(String currentDate) {
		super();
		this.currentDate = currentDate;
	}

	public String getCurrentDate() {
		return currentDate;
	}

	public void setCurrentDate(String currentDate) {
		this.currentDate = currentDate;
	}
}
