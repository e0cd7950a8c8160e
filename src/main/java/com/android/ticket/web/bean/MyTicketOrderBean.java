/*
 * Read-only Serializable record of one ticket order, covering its identifiers, order and payment
 * state, route, ride time, pickup place, and ticket and price values, all kept as strings with
 * getters only.
 */
package com.android.ticket.web.bean;

import java.io.Serializable;

public class MyTicketOrderBean implements Serializable {
	/**
	 * Two separate identifiers are kept, and neither is derived from the other here.
	 */
	private String id;// 订单ID
	private String orderId;// 订单号
	private String orderTime;// 下单时间
	private String orderState;// 订单状态
	private String orderPayState;// 支付状态
	private String stationName;// 线路(起点-终点)
	private String stationTime;// 乘车时间
	private String getTicketAddress;// 取票地点
	private String stationTicket;// 车票
	/**
	 * Prices are strings, so any arithmetic on them needs parsing first.
	 */
	private String stationTicketPrice;// 票价
	private String stationTicketAmountPrice;// 总价

	public String getId() {
		return id;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public String getOrderState() {
		return orderState;
	}

	public String getOrderPayState() {
		return orderPayState;
	}

	public String getStationName() {
		return stationName;
	}

	public String getStationTime() {
		return stationTime;
	}

	public String getGetTicketAddress() {
		return getTicketAddress;
	}

	public String getStationTicket() {
		return stationTicket;
	}

	public String getStationTicketPrice() {
		return stationTicketPrice;
	}

	public String getStationTicketAmountPrice() {
		return stationTicketAmountPrice;
	}
}
