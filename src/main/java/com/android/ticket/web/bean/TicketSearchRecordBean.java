/*
 * Stores one past station search as a start station name and code plus an end station name and
 * code, keyed by an int id.
 */
package com.android.ticket.web.bean;

import java.io.Serializable;

public class TicketSearchRecordBean implements Serializable {

	/**
	 * A primitive int, so it reads 0 rather than null until setId is called.
	 */
	private int id;
	/**
	 * Each station is kept as a name and code pair, and nothing keeps the two in step, so both
	 * must be set.
	 */
	private String recordStartStationName;
	private String recordStartStationCode;
	private String recordEndStationName;
	private String recordEndStationCode;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getRecordStartStationName() {
		return recordStartStationName;
	}

	public void setRecordStartStationName(String recordStartStationName) {
		this.recordStartStationName = recordStartStationName;
	}

	public String getRecordStartStationCode() {
		return recordStartStationCode;
	}

	public void setRecordStartStationCode(String recordStartStationCode) {
		this.recordStartStationCode = recordStartStationCode;
	}

	public String getRecordEndStationName() {
		return recordEndStationName;
	}

	public void setRecordEndStationName(String recordEndStationName) {
		this.recordEndStationName = recordEndStationName;
	}

	public String getRecordEndStationCode() {
		return recordEndStationCode;
	}

	public void setRecordEndStationCode(String recordEndStationCode) {
		this.recordEndStationCode = recordEndStationCode;
	}

}
