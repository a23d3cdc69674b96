/*
 * Plain holder for the ticket fields that TicketsInfoSP saves and loads: a name, a seat-exists
 * flag, seats, a show-info status and a show id. All are text and start empty, so an unsaved bean
 * reads as empty strings rather than null.
 */
package com.obvitec.juyantickets.bean;

/**
 * 出票信息（各项为逗号分隔的列表）
 */
public class TicketsInfoBean {
	private String ticketsName = "";
	private String isSeatExist = "";
	private String seats = "";
	private String isShowInfoStatus = "";
	private String showId = "";

	public String getTicketsName() {
		return ticketsName;
	}

	public void setTicketsName(String ticketsName) {
		this.ticketsName = ticketsName;
	}

	public String getIsSeatExist() {
		return isSeatExist;
	}

	public void setIsSeatExist(String isSeatExist) {
		this.isSeatExist = isSeatExist;
	}

	public String getSeats() {
		return seats;
	}

	public void setSeats(String seats) {
		this.seats = seats;
	}

	public String getIsShowInfoStatus() {
		return isShowInfoStatus;
	}

	public void setIsShowInfoStatus(String isShowInfoStatus) {
		this.isShowInfoStatus = isShowInfoStatus;
	}

	public String getShowId() {
		return showId;
	}

	public void setShowId(String showId) {
		this.showId = showId;
	}
}
