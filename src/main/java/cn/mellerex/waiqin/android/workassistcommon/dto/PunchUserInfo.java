package cn.mellerex.waiqin.android.workassistcommon.dto;

/**
 * 销售部门营销员查询接口
 */
public class PunchUserInfo {

	/**
	 * 用户id
	 */
	public String id;
	
	/**
	 * 姓名
	 */
	public String fullName;
	
	/**
	 * 工号
	 */
	public String workCardNum;
	
	/**
	 * 手机号
	 */
	public String mobileNumber;
	
	/**
	 * 所属门店名称
	 */
	public String storeName;
	
	/**
	 * 所属门店id
	 */
	public String storeId;
}
