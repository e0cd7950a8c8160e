/*
 * Groups a list of TicketBean entries under one morning-or-afternoon calendar label.
 */
package com.android.ticket.web.bean;

import java.io.Serializable;
import java.util.List;

public class TicketDateAmorPmBean implements Serializable {
	private String calendar_amorpm;// 日历上午或下午
	private List<TicketBean> ticketList;

	/**
	 * This is the only constructor, so there is no no-argument form, and the list is stored as
	 * passed rather than copied.
	 */
	public TicketDateAmorPmBean(String calendar_amorpm, List<TicketBean> ticketList) {
		super();
		this.calendar_amorpm = calendar_amorpm;
		this.ticketList = ticketList;
	}

	public String getCalendar_amorpm() {
		return calendar_amorpm;
	}

	public void setCalendar_amorpm(String calendar_amorpm) {
		this.calendar_amorpm = calendar_amorpm;
	}

	public List<TicketBean> getTicketList() {
		return ticketList;
	}

	public void setTicketList(List<TicketBean> ticketList) {
		this.ticketList = ticketList;
	}

}
