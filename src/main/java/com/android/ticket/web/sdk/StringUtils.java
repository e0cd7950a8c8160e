/*
 * isEmpty checks only a String, while isNullOrEmpty also accepts any CharSequence or Collection
 * and reports every other non-null object as not empty.
 */
package com.android.ticket.web.sdk;

import java.util.Collection;

/**
 * 字符串工具类
 */
public class StringUtils {

	/**
	 * null或""
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * null、空字符序列或空集合
	 */
	public static boolean isNullOrEmpty(Object obj) {
		if (obj == null) {
			return true;
		}
		if (obj instanceof CharSequence) {
			return ((CharSequence) obj).length() == 0;
		}
		if (obj instanceof Collection) {
			return ((Collection<?>) obj).isEmpty();
		}
		return false;
	}
}
