/*
 * Date helpers built on SimpleDateFormat and Calendar: string formatting and parsing, comparisons
 * and day differences, ranges for this week, month, year or the last x months, and a
 * DatePickerDialog that writes its choice back into a TextView. Formatters are created per call,
 * so no instance is shared between threads. Parse failures surface as null from toDate, which the
 * other methods turn into false or 0.
 */
package cn.mellerex.common.library.utils;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具类
 */
public class DateUtils {

	private static final String DATE_PATTERN = "yyyy-MM-dd";

	private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	private static final String[] WEEK_DAYS = { "星期日", "星期一", "星期二",
			"星期三", "星期四", "星期五", "星期六" };

	public static String toTime(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	public static String toTime(long time, String pattern) {
		return toTime(new Date(time), pattern);
	}

	public static String toTime(long time) {
		return toTime(time, DATE_TIME_PATTERN);
	}

	/**
	 * 解析失败返回null
	 */
	public static Date toDate(String date, String pattern) {
		try {
			return new SimpleDateFormat(pattern).parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * a早于b返回true；格式"yyyy-MM-dd HH:mm"
	 */
	public static boolean compareDate(String a, String b) {
		return compareDate(a, b, "yyyy-MM-dd HH:mm");
	}

	/**
	 * a早于b返回true；任一日期无法解析返回false
	 */
	public static boolean compareDate(String a, String b, String pattern) {
		Date dateA = toDate(a, pattern);
		Date dateB = toDate(b, pattern);
		// Unparseable input gives false, and equal dates also give false because before is strict.
		if (dateA == null || dateB == null) {
			return false;
		}
		return dateA.before(dateB);
	}

	/**
	 * 从begin到end相隔的天数(yyyy-MM-dd)，end早于begin为负数
	 */
	public static long getDaySub(String begin, String end) {
		Date beginDate = toDate(begin, DATE_PATTERN);
		Date endDate = toDate(end, DATE_PATTERN);
		if (beginDate == null || endDate == null) {
			return 0;
		}
		// Rounding rather than truncating keeps a day of 23 or 25 hours counting as one: the 1st
		// to the 5th of a month gives 4. Unparseable input returns 0, the same as for equal days.
		return Math.round((endDate.getTime() - beginDate.getTime())
				/ (24 * 60 * 60 * 1000.0));
	}

	public static String getWeekOfDate(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, matching the array order after
		// subtracting 1.
		return WEEK_DAYS[cal.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/**
	 * 本周(周一至周日)的起止日期
	 */
	public static String[] getThisWeekStartDayAndStopDay() {
		Calendar cal = Calendar.getInstance();
		// With Monday as the first day, setting Monday on a Sunday moves back six days instead of
		// forward one.
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		String start = toTime(cal.getTime(), DATE_PATTERN);
		cal.add(Calendar.DAY_OF_MONTH, 6);
		String stop = toTime(cal.getTime(), DATE_PATTERN);
		return new String[] { start, stop };
	}

	/**
	 * 本月的起止日期
	 */
	public static String[] getThisMoothStartDayAndStopDay() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DAY_OF_MONTH, 1);
		String start = toTime(cal.getTime(), DATE_PATTERN);
		// getActualMaximum gives the real length of this month, 28 to 31.
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		String stop = toTime(cal.getTime(), DATE_PATTERN);
		return new String[] { start, stop };
	}

	/**
	 * 本年的起止日期
	 */
	public static String[] getThisYearStartDayAndStopDay() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DAY_OF_YEAR, 1);
		String start = toTime(cal.getTime(), DATE_PATTERN);
		cal.set(Calendar.DAY_OF_YEAR, cal.getActualMaximum(Calendar.DAY_OF_YEAR));
		String stop = toTime(cal.getTime(), DATE_PATTERN);
		return new String[] { start, stop };
	}

	/**
	 * 最近x个月：x个月前的今天至今天
	 */
	public static String[] getLastXMooth(int x) {
		Calendar cal = Calendar.getInstance();
		// stop is read before add because cal is changed in place; add clamps the day, so on a
		// 31st with a 30-day previous month and x = 1 the start is the 30th.
		String stop = toTime(cal.getTime(), DATE_PATTERN);
		cal.add(Calendar.MONTH, -x);
		String start = toTime(cal.getTime(), DATE_PATTERN);
		return new String[] { start, stop };
	}

	/**
	 * 选择日期填入textView，并显示清除按钮
	 */
	public static void createDateDialog(final TextView textView,
			final Button clearButton, Activity activity) {
		Calendar c = Calendar.getInstance();
		// Text that doesn't parse as yyyy-MM-dd opens the picker on today.
		Date current = toDate(textView.getText().toString(), DATE_PATTERN);
		if (current != null) {
			c.setTime(current);
		}
		new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				textView.setText(formatDate(year, monthOfYear, dayOfMonth));
				if (clearButton != null) {
					clearButton.setVisibility(View.VISIBLE);
				}
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH)).show();
	}

	public static void createDateDialog(TextView textView, Activity activity) {
		createDateDialog(textView, null, activity);
	}

	private static String formatDate(int year, int monthOfYear, int dayOfMonth) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		// monthOfYear arrives zero-based, matching Calendar.MONTH, so it is passed on unchanged;
		// clear() drops the current time fields first.
		cal.set(year, monthOfYear, dayOfMonth);
		return toTime(cal.getTime(), DATE_PATTERN);
	}
}
