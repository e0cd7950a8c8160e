/*
 * Carries three order counts as strings: tickets not yet issued, orders awaiting payment and
 * tickets not yet refunded. Each is null until set and must be parsed before it can be used as a
 * number.
 */
package com.android.ticket.web.bean;

import java.io.Serializable;

public class TicketOrderWarmBean implements Serializable {
	private String abnormalnum;// 未出票数量
	private String nopaynum;// 待支付数量
	private String noreturnnum;// 未退票数量

	public String getAbnormalnum() {
		return abnormalnum;
	}

	public void setAbnormalnum(String abnormalnum) {
		this.abnormalnum = abnormalnum;
	}

	public String getNopaynum() {
		return nopaynum;
	}

	public void setNopaynum(String nopaynum) {
		this.nopaynum = nopaynum;
	}

	public String getNoreturnnum() {
		return noreturnnum;
	}

	public void setNoreturnnum(String noreturnnum) {
		this.noreturnnum = noreturnnum;
	}
}
