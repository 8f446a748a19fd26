/*
 * Holds one reimbursement request: amount, receipt count, applicant, attachments, thumbnail and
 * large photo lists, approver, status and feedback. Amounts and counts are kept as strings.
 */
package cn.mellerex.waiqin.android.workassistcommon.dto;

import java.io.Serializable;
import java.util.List;

public class ReimApp implements Serializable {

	public String id;
	public String title;
	/**
	 * 费用金额
	 */
	public String money;
	/**
	 * 费用张数
	 */
	public String count;
	/**
	 * 备注
	 */
	public String remark;
	/**
	 * 申请时间
	 */
	public String applyTime;

	/**
	 * 申请人姓名
	 */
	public String name;

	/**
	 * 用户Id
	 */
	public String userId;

	/**
	 * The attachment and photo lists stay null until set.
	 */
	public List<String> attachments;

	public List<String> thumbPics;
	public List<String> bigPics;

	/** 反馈意见 */
	public String feedback;
	/**
	 * 审批人名称
	 */
	public String approver;
	/**
	 * 审批状态
	 */
	public String status;
	/**
	 * 备注短信提醒
	 */
	public String isNeedMsg;

	/**
	 * 申请时间
	 */
	public String appTime;

}
