/*
 * Holds one handling entry's time, record and note, each defaulting to empty.
 */
package cn.mellerex.waiqin.android.workassistcommon.dto;

public class ProcessTask {
	
	/**处理时间*/
	public String time = "";
	/**处理记录*/
	public String record = "";
	/**处理说明*/
	public String note = "";
}
