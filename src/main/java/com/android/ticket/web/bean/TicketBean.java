/*
 * Holds one bus schedule entry as plain strings: route, stations and their IDs, date, time, fares
 * and remaining seats. Prices and counts are strings, so any sum or comparison needs the caller to
 * parse them first. An entry can carry further TicketBean entries in stationTimeTables, which
 * makes the data a tree of one type. Because it is Serializable, an instance and its nested list
 * can go through Java serialization only if the list object it holds is serializable as well.
 */
package com.android.ticket.web.bean;

import java.io.Serializable;
import java.util.List;

public class TicketBean implements Serializable {
	private String bustypename;// 车类型
	private String endstation;// 终点站名称
	/**
	 * Fares are stored exactly as set, with no numeric check, and like every field here they stay
	 * null until their setter is called.
	 */
	private String fullprice;// 成人票价
	private String halfprice;// 儿童票价
	/**
	 * Seat and child-ticket counts are strings too, so a value such as "0" must be parsed before a
	 * caller can test for sold out.
	 */
	private String leaveseats;// 剩余座位数
	private String passdepots;// 途经站点
	private String ptrScheduleId;// 线路ID
	private String reachstation;// 到达站
	private String reachstationId;// 到达站ID
	private String remainchildren;// 剩余儿童票数
	private String ridedaten;// 乘车日期
	private String ridetime;// 乘车时间
	private String routeName;// 乘车线路
	private String schedule;// 班次
	private String startstation;// 起点站
	private String startstationId;// 起点站ID
	/**
	 * This is a string rather than a boolean, so which values mean stopped is decided by whoever
	 * fills the bean.
	 */
	private String stopSale;// 是否是停售时间
	private String studentprice;// 学生票价
	/**
	 * Self-referential: each child is another TicketBean and may hold children of its own, and the
	 * list is null until set.
	 */
	private List<TicketBean> stationTimeTables;// 子项

	public String getBustypename() {
		return bustypename;
	}

	public void setBustypename(String bustypename) {
		this.bustypename = bustypename;
	}

	public String getEndstation() {
		return endstation;
	}

	public void setEndstation(String endstation) {
		this.endstation = endstation;
	}

	public String getFullprice() {
		return fullprice;
	}

	public void setFullprice(String fullprice) {
		this.fullprice = fullprice;
	}

	public String getHalfprice() {
		return halfprice;
	}

	public void setHalfprice(String halfprice) {
		this.halfprice = halfprice;
	}

	public String getLeaveseats() {
		return leaveseats;
	}

	public void setLeaveseats(String leaveseats) {
		this.leaveseats = leaveseats;
	}

	public String getPassdepots() {
		return passdepots;
	}

	public void setPassdepots(String passdepots) {
		this.passdepots = passdepots;
	}

	public String getPtrScheduleId() {
		return ptrScheduleId;
	}

	public void setPtrScheduleId(String ptrScheduleId) {
		this.ptrScheduleId = ptrScheduleId;
	}

	public String getReachstation() {
		return reachstation;
	}

	public void setReachstation(String reachstation) {
		this.reachstation = reachstation;
	}

	public String getReachstationId() {
		return reachstationId;
	}

	public void setReachstationId(String reachstationId) {
		this.reachstationId = reachstationId;
	}

	public String getRemainchildren() {
		return remainchildren;
	}

	public void setRemainchildren(String remainchildren) {
		this.remainchildren = remainchildren;
	}

	public String getRidedaten() {
		return ridedaten;
	}

	public void setRidedaten(String ridedaten) {
		this.ridedaten = ridedaten;
	}

	public String getRidetime() {
		return ridetime;
	}

	public void setRidetime(String ridetime) {
		this.ridetime = ridetime;
	}

	public String getRouteName() {
		return routeName;
	}

	public void setRouteName(String routeName) {
		this.routeName = routeName;
	}

	public String getSchedule() {
		return schedule;
	}

	public void setSchedule(String schedule) {
		this.schedule = schedule;
	}

	public String getStartstation() {
		return startstation;
	}

	public void setStartstation(String startstation) {
		this.startstation = startstation;
	}

	public String getStartstationId() {
		return startstationId;
	}

	public void setStartstationId(String startstationId) {
		this.startstationId = startstationId;
	}

	public String getStopSale() {
		return stopSale;
	}

	public void setStopSale(String stopSale) {
		this.stopSale = stopSale;
	}

	public String getStudentprice() {
		return studentprice;
	}

	public void setStudentprice(String studentprice) {
		this.studentprice = studentprice;
	}

	public List<TicketBean> getStationTimeTables() {
		// Returns the stored list itself, so any change the caller makes to it shows up in this
		// bean.
		return stationTimeTables;
	}

	public void setStationTimeTables(List<TicketBean> stationTimeTables) {
		this.stationTimeTables = stationTimeTables;
	}

}
