package cn.mellerex.waiqin.android.workassistcommon.dto;

import java.io.Serializable;

/**
 * A cost application summary; money and dates are all kept as strings.
 */
public class CostApp implements Serializable{
	
	/**
	 * 申请记录id
	 */
	public String id;
	/**
	 * 申请人
	 */
	public String proposerName;
	/**
	 * 申请时间
	 */
	public String applyDate;
	/**
	 * 申请类型id
	 */
	public String costTitleId;
	/**
	 * 申请类型
	 */
	public String costTitle;
	/**
	 * 申请原因
	 */
	public String reason;	
	/**
	 * 申请地点标志 如10001：国内, 10002：国外
	 */
	public String zone;	
	/**
	 * 申请标题
	 */
	public String title;	
	/**
	 * 备注
	 */
	public String feedback;	
	/**
	 * 申请预算
	 */
	public String budget;	
	/**
	 * 摘要
	 */
	public String budgetRemark;	
	
	
	/**
	 * 审批人
	 */
	public String approver;	
	
	/**
	 * 审批时间
	 */
	public String approveDate;	
	
	/**
	 * 审核状态
	 */
	public String status;	
	/**
	 * 地点
	 */
	public String place;	
	/**
	 * 手机号
	 */
	public String mobile;	
	
	/**
	 * 摘要
	 */
	public String actualCostRemark;	
	/**
	 * 实际费用
	 */
	public String actualCost;	
}
