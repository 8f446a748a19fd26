package cn.mellerex.waiqin.android.workassistcommon.dto;

/**
 * One scheduled calendar entry; calendarDate and day are both ints holding the day of month.
 */
public class AttSchedulDto {

	/**
	 * 日程安排ID
	 */
	public String calendarId;
	/**
	 * 安排日期(号)
	 */
	public int calendarDate;
	/**
	 * 安排日期(号)
	 */
	public int day;
	/**
	 * 备注 calendarWeek: 星期
	 */
	public String calendarWeek;

	/**
	 * 安排日期星期几
	 */
	public String calendarRem;
}
