package cn.mellerex.waiqin.android.workassistcommon.dto;

/**
 * A leave type as id and title.
 */
public class LeaveType {
	/**请假类型ID*/
	public String id = "";
	/**请假类型名称*/
	public String title = "";
}
