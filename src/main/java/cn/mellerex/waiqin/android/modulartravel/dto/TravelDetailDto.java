/*
 * Holds the detail of one business-trip request: applicant, department, state code and its
 * description, departure and return dates, day count, reason, start point, destination, images and
 * an approval log. The log reuses LeaveDetailLogDto from the leave module, so both modules share
 * one log entry type and the code that shows it.
 */
package cn.mellerex.waiqin.android.modulartravel.dto;

import cn.mellerex.common.library.common.ImageDataCard;
import cn.mellerex.waiqin.android.modularleave.dto.LeaveDetailLogDto;
import java.io.Serializable;
import java.util.List;

/**
 * 出差详情
 */
public class TravelDetailDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ownerName; // 申请人
	/**
	 * state and stateName are set independently; nothing here derives one from the other.
	 */
	private String stateName; // 状态描述
	private String state; // 状态
	private String groupName; // 所属部门
	private String beginTime; // 出发日期
	private String endTime; // 返回日期
	/**
	 * The day count is stored as text and is not computed from beginTime and endTime, so a caller
	 * that edits the dates must update it as well.
	 */
	private String leaveDays; // 出差天数
	private String cause; // 出差事由
	private String startPoint; // 出发地
	private String destination; // 目的地
	/**
	 * Both lists start as null and their setters store the given reference; readers should check
	 * for null before use.
	 */
	private List<ImageDataCard> snapshots; // 图片
	private List<LeaveDetailLogDto> travelRecordLogList; // 审批日志

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public String getStateName() {
		return stateName;
	}

	public void setStateName(String stateName) {
		this.stateName = stateName;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getLeaveDays() {
		return leaveDays;
	}

	public void setLeaveDays(String leaveDays) {
		this.leaveDays = leaveDays;
	}

	public String getCause() {
		return cause;
	}

	public void setCause(String cause) {
		this.cause = cause;
	}

	public String getStartPoint() {
		return startPoint;
	}

	public void setStartPoint(String startPoint) {
		this.startPoint = startPoint;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public List<ImageDataCard> getSnapshots() {
		return snapshots;
	}

	public void setSnapshots(List<ImageDataCard> snapshots) {
		this.snapshots = snapshots;
	}

	public List<LeaveDetailLogDto> getTravelRecordLogList() {
		return travelRecordLogList;
	}

	public void setTravelRecordLogList(List<LeaveDetailLogDto> travelRecordLogList) {
		this.travelRecordLogList = travelRecordLogList;
	}


}
