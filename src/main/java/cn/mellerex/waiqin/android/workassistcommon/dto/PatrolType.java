/*
 * Holds an id and name for a patrol type, both defaulting to empty.
 */
package cn.mellerex.waiqin.android.workassistcommon.dto;

public class PatrolType {
	/**类型ID*/
	public String id = "";
	/**类型名称*/
	public String name = "";
}
