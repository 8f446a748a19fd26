package cn.mellerex.waiqin.android.workassistcommon.dto;

import java.util.List;

/**
 * One day's attendance view: the recorded punches, the scheduled calendar slots, the day of month
 * and the weekday text.
 */
public class AttDetailDto {
	/**
	 * 具体考情信息对象的集合 日期,起始时间,结束时间,考勤开始类型(0：迟到 1：正常2：表示没有考勤)，考勤结束类型(0：早退1：正常 2：表示没有考勤),(上下班 1,2 ,外出 3,4)
	 */
	public List<AttendanceDto> attInfoList;
	/**
	 * 日历日期详细情况
	 */
	public List<CalendarTime> calendarTimes;
	/**
	 * 日期（号）
	 */
	public int day;
	/**
	 * 星期几
	 */
	public String dayInfo;

	/**
	 * Non-static inner class, so an instance can only be created through an enclosing
	 * AttDetailDto.
	 */
	public class CalendarTime {
		/**考勤开始类型 0 :无异常 1:迟到*/
		public int startType;
		/**考勤结束类型 0:无异常 1:早退*/
		public int endType;
		/**考勤开始时间*/
		public String startTime;
		/**考勤结束时间*/
		public String endTime;
	}
}
