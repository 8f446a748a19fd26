/*
 * Serializable bean for one expense record's full details: the applicant, amount, type, date and
 * reason, the monthly totals, the approver, and lists of images, attachments and approval log
 * entries. It only stores what it is given, since every accessor is a plain get or set with no
 * checks, so fields that are never filled in stay null.
 */
package cn.mellerex.waiqin.android.modularcost.dto;

import cn.mellerex.common.library.common.ImageDataCard;
import cn.mellerex.common.library.dto.AttachmentInfo;
import cn.mellerex.waiqin.android.modularleave.dto.LeaveDetailLogDto;
import java.io.Serializable;
import java.util.List;

/**
 * 费用详情
 */
public class CostDetailDto implements Serializable {

	/**
	 * A fixed id means serialization does not compute one from the class layout, so adding a field
	 * does not by itself make older serialized copies unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String id; // 费用主键id
	private String ownerName; // 申请人
	/**
	 * status and statusName are separate values, and nothing here keeps the description in step
	 * with the code.
	 */
	private String status; // 状态
	private String statusName; // 状态描述
	/**
	 * Amounts are kept as text, so sums and comparisons need parsing by the caller.
	 */
	private String budget; // 申请金额
	private String title; // 费用类型
	private String costTitleId; // 费用类型id
	private String planTime; // 发生日期
	private String cause; // 申请原因
	private String remark; // 备注
	private String countBudget; // 当月费用总额
	private String countTitleBudget; // 当月此类费用总额
	private String approverId; // 审批人id
	private String approverName; // 审批人
	/**
	 * These lists are stored by reference and must hold serializable elements for the whole record
	 * to serialize; the approval log reuses the leave module's log type.
	 */
	private List<ImageDataCard> snapshots; // 图片
	private List<AttachmentInfo> attachments; // 附件
	private List<LeaveDetailLogDto> costRecordLogList; // 审批日志

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatusName() {
		return statusName;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}

	public String getBudget() {
		return budget;
	}

	public void setBudget(String budget) {
		this.budget = budget;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCostTitleId() {
		return costTitleId;
	}

	public void setCostTitleId(String costTitleId) {
		this.costTitleId = costTitleId;
	}

	public String getPlanTime() {
		return planTime;
	}

	public void setPlanTime(String planTime) {
		this.planTime = planTime;
	}

	public String getCause() {
		return cause;
	}

	public void setCause(String cause) {
		this.cause = cause;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getCountBudget() {
		return countBudget;
	}

	public void setCountBudget(String countBudget) {
		this.countBudget = countBudget;
	}

	public String getCountTitleBudget() {
		return countTitleBudget;
	}

	public void setCountTitleBudget(String countTitleBudget) {
		this.countTitleBudget = countTitleBudget;
	}

	public String getApproverId() {
		return approverId;
	}

	public void setApproverId(String approverId) {
		this.approverId = approverId;
	}

	public String getApproverName() {
		return approverName;
	}

	public void setApproverName(String approverName) {
		this.approverName = approverName;
	}

	public List<ImageDataCard> getSnapshots() {
		return snapshots;
	}

	public void setSnapshots(List<ImageDataCard> snapshots) {
		// Replaces the list reference, so later edits to the passed list show through this object.
		this.snapshots = snapshots;
	}

	public List<AttachmentInfo> getAttachments() {
		return attachments;
	}

	public void setAttachments(List<AttachmentInfo> attachments) {
		this.attachments = attachments;
	}

	public List<LeaveDetailLogDto> getCostRecordLogList() {
		return costRecordLogList;
	}

	public void setCostRecordLogList(List<LeaveDetailLogDto> costRecordLogList) {
		this.costRecordLogList = costRecordLogList;
	}


}
