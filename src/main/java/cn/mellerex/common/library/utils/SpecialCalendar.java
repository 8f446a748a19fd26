/*
 * Finds which weekday the first of a month falls on.
 */
package cn.mellerex.common.library.utils;

import java.util.Calendar;

/**
 * 日历计算
 */
public class SpecialCalendar {

	/**
	 * 某月1号是星期几，0为星期日；month从1开始
	 */
	public int getWeekdayOfMonth(int year, int month) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(year, month - 1, 1);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 gives 0 to 6.
		return cal.get(Calendar.DAY_OF_WEEK) - 1;
	}
}
