/*
 * Holds an id and type name for a notice category, both defaulting to empty.
 */
package cn.mellerex.waiqin.android.workassistcommon.dto;

public class NoticeType {
	/**类型ID*/
	public String id = "";
	/**类型名称*/
	public String typeName = "";
}
