/*
 * Holds one leave request with its period, cause, leave type, state, checker details and approval
 * log.
 */
package cn.mellerex.waiqin.android.workassistcommon.dto;

import java.io.Serializable;
import java.util.List;

public class LeaveApp implements Serializable {
	public String id;
	public String ower;
	public String beginTime;
	public String endTime;
	public String cause;
	public String remark;
	public String state;
	public String holidayType;
	public String holidayTypeId;
	
	public String checkDate;
	public String checker;
	/**
	 * Holds the approval steps, each with a node, an approver, a time, a state and a description.
	 */
	public List<ProcessLog> processList;
	/**
	 * true表示当前审批人是自己，false表示是最后审批人是自己
	 */
	public boolean ifLast;
	public boolean isCancel;
	
	/**
	 * 当前审批人id
	 */
	public String curCheckerID;
}
