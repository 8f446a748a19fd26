/*
 * Holds one planned visit: customer, contact, creating user, visit topic, start and end times, and
 * remark. Each id is stored next to its display name.
 */
package cn.mellerex.waiqin.android.workassistcommon.dto;

import java.io.Serializable;

public class DailyPlan implements Serializable {

	/**
	 * Fixed serial version for compatibility with earlier serialized plans.
	 */
	private static final long serialVersionUID = 20120807001L;

	/**
	 * 客户主键Id
	 */
	public String id = "";
	/**
	 * 客户名称
	 */
	public String customerId = "";
	public String cusName = "";
	/**
	 * 联系人
	 */
	public String contacterId = "";
	public String contacterName = "";
	/**
	 * 创建用户名
	 */
	public String userid = "";
	public String userRealName = "";	
	/**
	 * 拜访主题Id
	 */
	public String visittitleId = "";
	public String visitTitleName = "";	
	/**
	 * 拜访开始时间
	 */
	public String visitTime = "";	
	/**
	 * 拜访结束时间
	 */
	public String visitEndTime = "";	
	/**
	 * 备注
	 */
	public String remark = "";	
	
	/**
	 * Returns the customer name, which is empty until it is assigned.
	 */
	@Override
	public String toString() {
		return cusName;
	}

}
