/*
 * Read-only Serializable record of one message, with phone, text, send time and type kept as
 * strings and exposed only through getters.
 */
package com.android.ticket.web.bean;

import java.io.Serializable;

public class MyMessageBean implements Serializable {
	private String phone;// 手机号
	private String message;// 留言内容
	private String send_time;// 发送时间
	private String type;// 类型

	public String getPhone() {
		return phone;
	}

	public String getMessage() {
		return message;
	}

	public String getSend_time() {
		return send_time;
	}

	public String getType() {
		return type;
	}
}
