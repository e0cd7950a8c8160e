/*
 * Validates email and phone strings with whole-string regex matches, so null is rejected before
 * matching and any extra character fails.
 */
package com.android.ticket.web.sdk;

import java.util.regex.Pattern;

/**
 * 正则校验工具类
 */
public class RegexUtils {

	/**
	 * 校验邮箱
	 */
	public static boolean checkEmail(String email) {
		return email != null && Pattern.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+", email);
	}

	/**
	 * 校验手机号(11位,1[3-9]开头)
	 */
	public static boolean checkPhone(String phone) {
		return phone != null && Pattern.matches("1[3-9]\\d{9}", phone);
	}
}
