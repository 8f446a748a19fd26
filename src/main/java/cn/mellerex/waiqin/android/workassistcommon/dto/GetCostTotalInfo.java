/*
 * Holds one budget total, giving its title and amount and the cost type it belongs to.
 */
package cn.mellerex.waiqin.android.workassistcommon.dto;

public class GetCostTotalInfo {


	/**
	 * 标题
	 */
	public String totalBudgetTitle;
	/**
	 * 预算金额
	 */
	public String totalBudget;
	/**
	 * 申请类型id
	 */
	public String costTitleId;
	/**
	 * 申请类型
	 */
	public String costTitleName;
}
