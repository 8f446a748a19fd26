/*
 * Describes a calendar of attendance times, where each day entry carries its date, weekday, a
 * remark code and a list of work start and end time pairs. Every level implements Serializable, so
 * the whole tree can be serialized together.
 */
package cn.mellerex.waiqin.android.workassistcommon.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AttTimeCount implements Serializable {

	// 日历集合
	public List<AttTimeInfo> attCalendarList;

	public static class AttTimeInfo implements Serializable {
		// 安排日期(号)
		public String calendarDate;
		// 星期
		public String calendarWeek;
		// 备注
		public String calendarRem; // 1:周末 2:工作日
		// 考勤时间集合
		public List<AttTime> attTime = new ArrayList<AttTime>();

		public static class AttTime implements Serializable {
			// 是否制定
			public int attAsk;
			// 上班时间
			public String attBeginTime;
			// 下班时间
			public String attEndTime;
		}
	}
}
