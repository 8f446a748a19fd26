/*
 * Describes one customer level by id, display title and title code, each defaulting to empty.
 */
package cn.mellerex.waiqin.android.workassistcommon.dto;

public class CustomerLevel {
	/**等级ID*/
	public String id = "";
	/**等级名称*/
	public String title = "";
	/** 头衔编码 */
	public String titleCode = "";
}
