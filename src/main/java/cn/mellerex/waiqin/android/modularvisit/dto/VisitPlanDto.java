/*
 * Holds one visit plan entry: the task, its customer and address, the visit title, the assigned
 * and creating users, the visit date, a remark, and the sign-in state and time. It is
 * Serializable, so it can travel inside the VisitManagementListDto that the plan fragment puts in
 * an Intent extra. toString joins most fields into one line.
 */
package cn.mellerex.waiqin.android.modularvisit.dto;

import java.io.Serializable;

public class VisitPlanDto implements Serializable {
	public int visitTaskId;
	public String customerId;
	public String cusName;
	public int visitTitleId;
	public String visitTitleName;
	public int userId;
	public int createUserId;
	public String userName;
	public String visitDate;
	public String remark;
	public int signState;
	public String signInTime;
	public int visitCustomerId;
	public String cusAddress;

	@Override
	public String toString() {
		return "VisitPlanDto [visitTaskId=" + visitTaskId + ", customerId=" + customerId + ", cusName=" + cusName
				+ ", visitTitleId=" + visitTitleId + ", visitTitleName=" + visitTitleName + ", userId=" + userId
				+ ", userName=" + userName + ", visitDate=" + visitDate + ", remark=" + remark + ", signState="
				+ signState + ", signInTime" + signInTime + ", visitCustomerId=" + visitCustomerId + ", cusAddress="
				+ cusAddress + "]";
	}

}
