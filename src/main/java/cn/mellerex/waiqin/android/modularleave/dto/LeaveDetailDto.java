/*
 * Serializable detail of one leave request: applicant, department, leave type, start and end
 * times, day count, reason, images and an approval log. Status is held twice, as a raw state and a
 * display name, through independent setters. All scalars are strings, and nothing is derived: for
 * example, leaveDays is not computed from the two times.
 */
package cn.mellerex.waiqin.android.modularleave.dto;

import cn.mellerex.common.library.common.ImageDataCard;
import java.io.Serializable;
import java.util.List;

/**
 * 请假详情
 */
public class LeaveDetailDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ownerName; // 申请人
	private String stateName; // 状态描述
	private String state; // 状态
	private String groupName; // 所属部门
	private String title; // 请假类型
	private String beginTime; // 开始时间
	private String endTime; // 结束时间
	private String leaveDays; // 请假天数
	private String cause; // 请假原因
	/**
	 * Both lists stay null until set, and the getters hand back the stored lists themselves.
	 */
	private List<ImageDataCard> snapshots; // 图片
	/**
	 * Entries keep the order they were given; nothing here sorts them.
	 */
	private List<LeaveDetailLogDto> holidayRecordLogList; // 审批日志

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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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

	public List<ImageDataCard> getSnapshots() {
		return snapshots;
	}

	public void setSnapshots(List<ImageDataCard> snapshots) {
		this.snapshots = snapshots;
	}

	public List<LeaveDetailLogDto> getHolidayRecordLogList() {
		return holidayRecordLogList;
	}

	public void setHolidayRecordLogList(List<LeaveDetailLogDto> holidayRecordLogList) {
		this.holidayRecordLogList = holidayRecordLogList;
	}


}
