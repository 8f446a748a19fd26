/*
 * Serializable record of one patrol point: id, name, sign-in status, and the finish time, user and
 * remark.
 */
package cn.mellerex.waiqin.android.modular.nfcpatrol.dto;

import java.io.Serializable;

public class VisitingLineDetailDto implements Serializable {
	public String patrolPointId; //巡逻点ID
	public String patrolPointName; //巡逻点名称
	public String patrolPointStatus; //签到状态
	public String patrolPointFinishDate; 
	public String patrolPointFinishUserName;
	public String patrolPointRemark;
}
