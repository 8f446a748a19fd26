/*
 * The record-list response: a leave list and a travel list of LeaveDto, filled from the server
 * reply.
 */
package cn.mellerex.waiqin.android.modularleave.dto;

import java.util.List;

/**
 * 所外请假记录列表
 */
public class LeaveListDto {

	private List<LeaveDto> holidayList; // 请假列表
	private List<LeaveDto> travleList; // 差旅列表

	public List<LeaveDto> getHolidayList() {
		return holidayList;
	}

	public void setHolidayList(List<LeaveDto> holidayList) {
		this.holidayList = holidayList;
	}

	public List<LeaveDto> getTravleList() {
		return travleList;
	}

	public void setTravleList(List<LeaveDto> travleList) {
		this.travleList = travleList;
	}

}
