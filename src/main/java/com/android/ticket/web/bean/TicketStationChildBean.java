/*
 * Serializable description of one station, built in a single call from seven string values, of
 * which only the code and the name can be read back through getters.
 */
package com.android.ticket.web.bean;

import java.io.Serializable;

public class TicketStationChildBean implements Serializable {
	private String stationCode;// 站点编码
	private String stationName;// 站点名称
	private String column_2;// 备用字段
	private String column_3;// 区域编码,首位0区内/1跨区/2省际
	private String column_4;// 是否热门,1为热门
	private String initials;// 名称首字母
	private String column_5;// 备用字段

	/**
	 * Arguments are stored by position in declaration order, so swapping two string arguments at a
	 * call site compiles but silently mixes the fields.
	 */
	public TicketStationChildBean(String stationCode, String stationName, String column_2, String column_3, String column_4, String initials, String column_5) {
		super();
		this.stationCode = stationCode;
		this.stationName = stationName;
		this.column_2 = column_2;
		this.column_3 = column_3;
		this.column_4 = column_4;
		this.initials = initials;
		this.column_5 = column_5;
	}

	public String getStationCode() {
		return stationCode;
	}

	public String getStationName() {
		return stationName;
	}
}
