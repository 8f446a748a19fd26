/*
 * Holds one change-log entry: software id, version number, change text and date.
 */
package cn.mellerex.waiqin.android.workassistcommon.dto;

public class ChangeLog {
	public String id;

	public String softId;

	public String versionNo;

	public String changeLog;

	public String createDate;
}
