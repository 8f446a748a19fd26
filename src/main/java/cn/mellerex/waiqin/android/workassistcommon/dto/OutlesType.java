/*
 * Holds an id and title for an outlet type, both defaulting to empty.
 */
package cn.mellerex.waiqin.android.workassistcommon.dto;

public class OutlesType {
	/**类型ID*/
	public String id = "";
	/**类型名称*/
	public String title = "";
}
