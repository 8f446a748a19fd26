/*
 * Builds a fixed 6×7 month grid for one displayed month. The constructor computes the displayed
 * month from today plus a year and month offset, then walks a Calendar forward from the Sunday
 * before the 1st to fill 42 dates and their keys. getView greys out days from the neighbouring
 * months and days that isSelectable rejects, and it highlights today. The start and end positions
 * add 7 to account for a header row of weekdays.
 */
package cn.mellerex.waiqin.android.workassistcommon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 类名称：CalendarAdapter<br>
 * 类描述：选择日期的月历，6行×7列共42格，每行从星期日开始，前后空格显示上月、下月的日期<br>
 */
public class CalendarAdapter extends BaseAdapter {
    private static final int CELL_COUNT = 42;

    private Context  context;
    /**
     * 每格的日期，格式为 "日.yyyy-MM-dd"，如 "5.2017-03-05"
     */
    private String[] dayNumber = new String[CELL_COUNT];
    private Date[]   dayDates  = new Date[CELL_COUNT];
    private int      dayOfWeek;                          // 当月第一天是星期几（0为星期日），即第一天所在的格
    private int      daysOfMonth;                        // 当月天数
    private String   showYear;
    private String   showMonth;
    private Date     today;
    private int      mType;                              // 0只能选今天及以前，1只能选今天及以后
    private Date     setDate;

    /**
     * month_c is 1-based, since 1 is subtracted before it goes into Calendar.
     */
    public CalendarAdapter(Context context, int jumpMonth, int jumpYear, int year_c, int month_c, int day_c,
            int mType, Date setDate) {
        this.context = context;
        this.mType = mType;
        this.setDate = setDate;

        Calendar c = Calendar.getInstance();
        // Clearing the Calendar drops the time of day, so today is at midnight and the equality
        // test in getView can compare getTime() exactly.
        c.clear();
        c.set(year_c, month_c - 1, day_c);
        today = c.getTime();

        // 显示的月份：当前年月加上偏移，月份越界时进位到年
        c.clear();
        // The lenient Calendar carries month overflow into the year, e.g. year_c 2017, month_c 12,
        // jumpMonth 1 gives set(2017, 12, 1), which is January 2018.
        c.set(year_c + jumpYear, month_c - 1 + jumpMonth, 1);
        showYear = String.valueOf(c.get(Calendar.YEAR));
        showMonth = String.valueOf(c.get(Calendar.MONTH) + 1);
        // Subtracting SUNDAY gives 0 to 6, which is also the grid cell that holds the 1st.
        dayOfWeek = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        daysOfMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Steps back to the Sunday that opens the grid, e.g. a month starting on Wednesday
        // (dayOfWeek 3) puts the 26th–28th of the previous month in cells 0–2.
        c.add(Calendar.DATE, -dayOfWeek);
        for (int i = 0; i < CELL_COUNT; i++) {
            dayDates[i] = c.getTime();
            dayNumber[i] = c.get(Calendar.DAY_OF_MONTH) + "." + sdf.format(dayDates[i]);
            c.add(Calendar.DATE, 1);
        }
    }

    @Override
    public int getCount() {
        return CELL_COUNT;
    }

    @Override
    public Object getItem(int position) {
        return dayNumber[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.calendar_item, parent, false);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.tv_calendar_day);
        // The part before the first dot is the day number shown in the cell.
        textView.setText(dayNumber[position].split("\\.")[0]);

        Date day = dayDates[position];
        int textColor;
        // Cells before the 1st or after the last day belong to the adjacent months and get their
        // colour before any range check.
        if (position < dayOfWeek || position >= dayOfWeek + daysOfMonth) {
            textColor = R.color.calendar_other_month_text; // 上月、下月
        } else if (!isSelectable(day)) {
            textColor = R.color.calendar_disabled_text; // 超出可选范围
        } else {
            textColor = R.color.calendar_day_text;
        }
        // Today's highlight overrides every colour chosen above.
        if (day.getTime() == today.getTime()) {
            textView.setBackgroundResource(R.color.calendar_today_background);
            textColor = R.color.calendar_today_text;
        } else {
            // The background is reset explicitly because convertView may be a recycled cell that
            // was highlighted earlier.
            textView.setBackgroundResource(0);
        }
        textView.setTextColor(context.getResources().getColor(textColor));
        return convertView;
    }

    /**
     * 与CalendarActivity点击时的判断一致：mType为0时今天以后不可选，mType为1时今天以前不可选；
     * setDate在今天以后为上限，在今天及以前为下限
     */
    private boolean isSelectable(Date day) {
        // For a future day: mType 0 rejects it, otherwise setDate acts as an upper bound. For
        // today or earlier: mType 1 rejects past days, and setDate acts as a lower bound. A null
        // setDate removes either bound.
        if (day.getTime() > today.getTime()) {
            if (mType == 0) {
                return false;
            }
            return setDate == null || setDate.getTime() >= day.getTime();
        }
        if (mType == 1 && day.getTime() < today.getTime()) {
            return false;
        }
        return setDate == null || setDate.getTime() <= day.getTime();
    }

    /**
     * 点击格子得到的日期，格式为 "日.yyyy-MM-dd"
     */
    public String getDateByClickItem(int position) {
        return dayNumber[position];
    }

    /**
     * 当月第一天所在的位置（含一行星期标题的7格）
     */
    public int getStartPositon() {
        // E.g. a 31-day month starting on Wednesday gives a start of 3+7=10 and an end of
        // 3+31+7-1=40.
        return dayOfWeek + 7;
    }

    /**
     * 当月最后一天所在的位置（含一行星期标题的7格）
     */
    public int getEndPosition() {
        return dayOfWeek + daysOfMonth + 7 - 1;
    }

    public String getShowYear() {
        return showYear;
    }

    public String getShowMonth() {
        return showMonth;
    }
}
