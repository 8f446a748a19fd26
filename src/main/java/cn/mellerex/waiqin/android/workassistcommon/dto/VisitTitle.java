/*
 * Pairs an id with a title, both defaulting to empty strings.
 */
package cn.mellerex.waiqin.android.workassistcommon.dto;

public class VisitTitle {
	public String id = "";
	public String title = "";
}
