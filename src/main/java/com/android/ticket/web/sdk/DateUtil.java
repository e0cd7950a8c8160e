/*
 * Formats and parses dates with the yyyy-MM-dd pattern and splits a Date into year, month and day
 * through a default-zone Calendar. Each call builds its own SimpleDateFormat, so no formatter
 * instance is shared.
 */
package com.android.ticket.web.sdk;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具类
 */
public class DateUtil {

	public static final String DAY_PATTERN = "yyyy-MM-dd";// 日期格式

	/**
	 * 今天,如2014-12-17
	 */
	public static String getCurrentDay() {
		return new SimpleDateFormat(DAY_PATTERN, Locale.CHINA).format(new Date());
	}

	/**
	 * 当前时间,如2014-12-17 08:30:00
	 */
	public static String getNowTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}

	/**
	 * 按yyyy-MM-dd解析开头的日期,其后的时间被忽略
	 */
	public static Date string2Date(String str) throws ParseException {
		// parse throws ParseException when the text does not start with a matching date, and it is
		// lenient by default, so "2014-13-01" rolls over to January 2015.
		return new SimpleDateFormat(DAY_PATTERN, Locale.CHINA).parse(str);
	}

	public static int getYearOfDate(Date date) {
		return toCalendar(date).get(Calendar.YEAR);
	}

	/**
	 * 月份,1-12
	 */
	public static int getMonthOfDate(Date date) {
		return toCalendar(date).get(Calendar.MONTH) + 1;
	}

	public static int getDayOfDate(Date date) {
		return toCalendar(date).get(Calendar.DAY_OF_MONTH);
	}

	private static Calendar toCalendar(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar;
	}
}
