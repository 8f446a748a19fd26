/*
 * Holds a person's name and read flag, both defaulting to empty strings.
 */
package cn.mellerex.waiqin.android.workassistcommon.dto;

public class Persion {
	/**姓名*/
	public String name = "";
	/**是否已读*/
	public String isRead = "";
}
