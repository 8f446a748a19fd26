package cn.mellerex.waiqin.android.workassistcommon.dto;

/**
 * A work order summary.
 */
public class Task {
	
	/**标识ID*/
	public String id;
	/**工单主题*/
	public String title;
	/**工单执行人*/
	public String executor;
	/**工单完成时间*/
	public String finishedTime;
	/**工单创建时间*/
	public String createTime;
	/**工单状态*/
	public String state;

}
