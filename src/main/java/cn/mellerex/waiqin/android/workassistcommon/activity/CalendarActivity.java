/*
 * Shows a month grid where the user picks one day, then returns it to the caller as a yyyy-MM-dd
 * string under the DATE result extra. init reads the limits from the launching intent (CREATEDATE,
 * ENDDATE, TYPE, setDate) and builds a CalendarAdapter from today's year, month and day plus the
 * month offset jumpMonth. The arrow buttons and horizontal flings move jumpMonth by one, replace
 * the adapter and refresh the title, unless the date in the first or last cell has reached a
 * limit. Item clicks rebuild the tapped day in the shared calendar field and test it against
 * today, TYPE and the intent limits. They then show a toast, or set RESULT_OK and finish.
 */
package cn.mellerex.waiqin.android.workassistcommon.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.ImageTitleActivity;
import cn.mellerex.common.library.common.UmengAnalyticsUtils;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.waiqin.android.workassistcommon.adapter.CalendarAdapter;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 类名称：CalendarActivity<br>
 * 类描述：外勤日历表<br>
 */
public class CalendarActivity extends ImageTitleActivity implements GestureDetector.OnGestureListener {
    @ViewInject(R.id.iv_left)
    private ImageView             iv_left;
    @ViewInject(R.id.iv_right)
    private ImageView             iv_right;
    @ViewInject(R.id.gridview)
    private GridView              gridView;
    /**
     * Built in init with this activity as its listener. Of the gesture callbacks, only onFling
     * acts, and the grid's touch listener feeds it events.
     */
    private GestureDetector       gestureDetector  = null;
    /**
     * Every month change replaces this adapter instead of updating it. The click handlers and the
     * title read whichever instance is current.
     */
    private CalendarAdapter       calV             = null;
    /**
     * Only the arrow and fling handlers change it, by plus or minus one, and this class never
     * clamps it.
     */
    private int                   jumpMonth        = 0;      // 每次滑动，增加或减去一个月,默认为0（即显示当前月）
    /**
     * Nothing in this class changes it, so every adapter receives 0.
     */
    private int                   jumpYear         = 0;      // 年份偏移,默认为0(即当前year)
    /**
     * Today's year, 1-based month and day, fixed in the constructor. Paging only changes
     * jumpMonth, so these stay the same while the user moves between months.
     */
    private int                   year_c           = 0;
    private int                   month_c          = 0;
    private int                   day_c            = 0;
    @ViewInject(R.id.tv_kqdktx_title)
    private TextView              tv_kqdktx_title;
    /**
     * Today formatted as yyyy-M-d. It is only used by the constructor to fill the three fields
     * above.
     */
    private String                currentDate      = "";
    /**
     * Optional upper limit from the ENDDATE extra, parsed as yyyy-MM-dd. Item clicks consult it
     * only when createDate is empty.
     */
    private String                endDate          = "";
    /**
     * Reused by every item click. Each click sets year, day and month and clears the time fields
     * before reading it.
     */
    private Calendar              calendar         = Calendar.getInstance();
    /**
     * Optional limit from the setDate extra. When it is null, paging has no limit and item clicks
     * skip the setDate checks.
     */
    private Date                  setDate;
    /**
     * When setDate is present, values other than 0 and 1 block paging entirely. In item clicks
     * they act like 1 for future days, but they skip the past-day rejection that 1 applies.
     */
    private int                   mType            = 0;      // 0代表在当前日期之前，1代表在当前日期之后
    private Context               mContext;
    /**
     * Optional lower limit from the CREATEDATE extra. When it is non-empty, it takes precedence
     * over endDate.
     */
    private String                createDate       = "";

    /**
     * The pattern has no leading zeros, so a month 3 and day 5 format as year-3-5 and split into
     * the year, 3 and 5. The fields are set before onCreate so init can pass them to the adapter.
     */
    public CalendarActivity() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
        currentDate = sdf.format(date); // 当期日期
        year_c = Integer.parseInt(currentDate.split("-")[0]);
        month_c = Integer.parseInt(currentDate.split("-")[1]);
        day_c = Integer.parseInt(currentDate.split("-")[2]);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before injectView so the @ViewInject fields can be bound. setListener
        // follows both because it dereferences those views, and init has already created calV
        // before any listener can fire.
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.modular_attendance_record);
        injectView();
        init();
        setListener();
    }

    @Override
    public void init() {
        setTitle("选择日期");
        mContext = this;
        // A missing string extra leaves these null. Later uses test them with
        // StringUtils.isNotEmpty before parsing.
        createDate = this.getIntent().getStringExtra("CREATEDATE");
        endDate = this.getIntent().getStringExtra("ENDDATE");
        mType = this.getIntent().getIntExtra("TYPE", 0);
        // The caller must send setDate as a Serializable Date. A missing extra leaves it null.
        setDate = (Date) getIntent().getSerializableExtra("setDate");
        gestureDetector = new GestureDetector(this); // 创建手势监听器对象
        // The first adapter gets jumpMonth 0, so the grid opens on the current month.
        calV = new CalendarAdapter(this, jumpMonth, jumpYear, year_c, month_c, day_c, mType, setDate);
        gridView.setAdapter(calV);
        addTextToTopTextView();
    }

    @Override
    public void injectView() {
        ViewUtils.inject(this, getLayoutContentView());
    }

    @Override
    public void setListener() {
        iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter returns a dot-separated string. Part 1 is parsed as yyyy-MM-dd to
                // get the date in cell 0, which is the limit checked before going back a month.
                String scheduleDay1 = calV.getDateByClickItem(0).split("\\.")[1];
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date oneDate = null;
                try {
                    oneDate = sdf.parse(scheduleDay1);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // With setDate present, type 0 refuses to go back once setDate is on or after cell
                // 0's date, and type 1 refuses once that date is now or earlier. Without setDate,
                // the grid always pages back.
                if (setDate != null) {
                    if (mType == 0) {
                        if (setDate.getTime() >= oneDate.getTime()) {
                            ToastUtils.showMsgShort(mContext, "超过有效时间");
                        } else {
                            jumpMonth--; // 上一个月

                            calV = new CalendarAdapter(mContext, jumpMonth, jumpYear, year_c, month_c, day_c, mType,
                                    setDate);
                            gridView.setAdapter(calV);
                            addTextToTopTextView();
                        }
                    } else if (mType == 1) {
                        if (oneDate.getTime() <= new Date().getTime()) {
                            ToastUtils.showMsgShort(mContext, "超过有效时间");
                        } else {
                            jumpMonth--; // 上一个月

                            calV = new CalendarAdapter(mContext, jumpMonth, jumpYear, year_c, month_c, day_c, mType,
                                    setDate);
                            gridView.setAdapter(calV);
                            addTextToTopTextView();
                        }
                    }
                } else {
                    jumpMonth--; // 上一个月

                    calV = new CalendarAdapter(mContext, jumpMonth, jumpYear, year_c, month_c, day_c, mType, setDate);
                    gridView.setAdapter(calV);
                    addTextToTopTextView();
                }

            }
        });

        iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same parsing, but on cell 41, whose date limits paging forward.
                String scheduleDay1 = calV.getDateByClickItem(41).split("\\.")[1];
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date oneDate = null;
                try {
                    oneDate = sdf.parse(scheduleDay1);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Type 0 stops when cell 41 is at or after the current instant, and type 1 stops
                // when it is at or after setDate. Without setDate, paging forward has no limit.
                if (setDate != null) {
                    if (mType == 0) {
                        if (oneDate.getTime() >= new Date().getTime()) {
                            ToastUtils.showMsgShort(mContext, "超过有效时间");
                        } else {
                            jumpMonth++; // 下一个月

                            calV = new CalendarAdapter(mContext, jumpMonth, jumpYear, year_c, month_c, day_c, mType,
                                    setDate);
                            gridView.setAdapter(calV);
                            addTextToTopTextView();
                        }
                    } else if (mType == 1) {
                        if (oneDate.getTime() >= setDate.getTime()) {
                            ToastUtils.showMsgShort(mContext, "超过有效时间");
                        } else {
                            jumpMonth++; // 下一个月

                            calV = new CalendarAdapter(mContext, jumpMonth, jumpYear, year_c, month_c, day_c, mType,
                                    setDate);
                            gridView.setAdapter(calV);
                            addTextToTopTextView();
                        }
                    }
                } else {
                    jumpMonth++; // 下一个月

                    calV = new CalendarAdapter(mContext, jumpMonth, jumpYear, year_c, month_c, day_c, mType, setDate);
                    gridView.setAdapter(calV);
                    addTextToTopTextView();
                }

            }
        });

        gridView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 将gridView上的触摸事件交给GestureDetector处理
                return gestureDetector.onTouchEvent(event);
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions before startPosition - 7 are treated as days of the previous month,
                // and positions after endPosition - 7 as days of the next month. All others belong
                // to the shown month.
                int startPosition = calV.getStartPositon();
                int endPosition = calV.getEndPosition();

                // 点击事件
                final String scheduleDay = calV.getDateByClickItem(position).split("\\.")[0];
                int scheduleYear = Integer.parseInt(calV.getShowYear());

                // 当前月信息
                int scheduleMonth = Integer.parseInt(calV.getShowMonth());

                // DATE is set before MONTH without harm, because Calendar resolves its fields only
                // when getTime is called.
                calendar.set(Calendar.YEAR, scheduleYear);
                calendar.set(Calendar.DATE, Integer.parseInt(scheduleDay));
                // Calendar.MONTH is 0-based, while getShowMonth is 1-based. For shown month 3,
                // leading cells get MONTH 1, middle cells 2 and trailing cells 3. At month 1 the
                // leading cells set -1, and at month 12 the trailing cells set 12. The default
                // lenient Calendar rolls these into the previous or next year, since YEAR itself
                // is not adjusted.
                if (position < startPosition - 7) {
                    calendar.set(Calendar.MONTH, scheduleMonth - 2);
                } else {
                    if (position > endPosition - 7) {
                        calendar.set(Calendar.MONTH, scheduleMonth);
                    } else {
                        calendar.set(Calendar.MONTH, scheduleMonth - 1);
                    }
                }

                // 时分秒都清除
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                // With the time cleared, the tapped day compares directly against the midnight
                // values below.
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.MILLISECOND, 0);

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                // Formatting and reparsing the current time drops the time of day, leaving today's
                // midnight in d. This way, today itself never counts as after today.
                Date d = new Date();
                try {
                    d = sdf.parse(sdf.format(d));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // A day after today is rejected for mType 0. For mType 1 it is accepted unless it
                // lies after setDate or breaks the createDate/endDate range.
                if (calendar.getTime().getTime() > d.getTime()) {
                    if (mType == 0) {
                        ToastUtils.showMsgLong(mContext, "大于当前日期");
                    } else {
                        if (setDate != null && setDate.getTime() < calendar.getTime().getTime()) {
                            ToastUtils.showMsgShort(mContext, "超过有效时间");
                        } else {
                            try {
                                // createDate wins. When it is non-empty, only the lower limit is
                                // checked, and endDate is checked only when createDate is empty.
                                // For example, a day two days before createDate is refused with a
                                // toast.
                                if (StringUtils.isNotEmpty(createDate)
                                        && calendar.getTime().getTime() < sdf.parse(createDate).getTime()) {
                                    ToastUtils.showMsgShort(mContext, "结束时间不能早于起始时间");
                                    return;
                                }
                                if (!StringUtils.isNotEmpty(createDate) && StringUtils.isNotEmpty(endDate)
                                        && calendar.getTime().getTime() > sdf.parse(endDate).getTime()) {
                                    ToastUtils.showMsgShort(mContext, "起始时间不能晚于结束时间");
                                    return;
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                                // If a limit string fails to parse, the click ends without a toast
                                // or a result.
                                return;
                            }
                            // The chosen day goes back as yyyy-MM-dd under DATE, and the picker
                            // closes.
                            Intent intent = new Intent();
                            intent.putExtra("DATE", sdf.format(calendar.getTime()));
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                } else if (mType == 1 && d.getTime() > calendar.getTime().getTime()) {
                    ToastUtils.showMsgLong(mContext, "小于当前日期");
                } else {
                    // Reached for today, and for past days unless mType is 1. The order of checks
                    // is the same: createDate, else endDate, else setDate. Only the branch taken
                    // is checked.
                    if (StringUtils.isNotEmpty(createDate)) {
                        try {
                            if (calendar.getTime().getTime() < sdf.parse(createDate).getTime()) {
                                ToastUtils.showMsgShort(mContext, "结束时间不能早于起始时间");
                                return;
                            } else {
                                Intent intent = new Intent();
                                intent.putExtra("DATE", sdf.format(calendar.getTime()));
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        } catch (ParseException e) {
                            // On a parse failure, the stack trace is printed and the picker stays
                            // open with no toast.
                            e.printStackTrace();
                        }
                    } else if (StringUtils.isNotEmpty(endDate)) {
                        try {
                            if (calendar.getTime().getTime() > sdf.parse(endDate).getTime()) {
                                ToastUtils.showMsgShort(mContext, "起始时间不能晚于结束时间");
                                return;
                            } else {
                                Intent intent = new Intent();
                                intent.putExtra("DATE", sdf.format(calendar.getTime()));
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Here setDate acts as the earliest allowed day, the reverse of the future
                        // branch, where it is the latest.
                        if (setDate != null && setDate.getTime() > calendar.getTime().getTime()) {
                            ToastUtils.showMsgShort(mContext, "超过有效时间");
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("DATE", sdf.format(calendar.getTime()));
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }

                }
            }
        });
    }

    /**
     * 设置上方的年月信息
     */
    public void addTextToTopTextView() {
        // Reads from calV, so it must be called after each adapter replacement, as every paging
        // path does. The text is the shown year, 年, the month, 月 and a tab.
        StringBuffer textDate = new StringBuffer();
        textDate.append(calV.getShowYear()).append("年").append(calV.getShowMonth()).append("月").append("\t");
        tv_kqdktx_title.setText(textDate);
    }

    @Override
    protected void onPause() {
        // The analytics calls bracket the lifecycle: the pause is recorded before super.onPause,
        // and the resume before super.onResume.
        UmengAnalyticsUtils.onPauseActivityAnalytics(this, this.getClass().getName());
        super.onPause();
    }

    @Override
    protected void onResume() {
        UmengAnalyticsUtils.onResumeActivityAnalytics(this, this.getClass().getName());
        super.onResume();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning false from these unused callbacks leaves single taps unconsumed, so the grid
        // still handles them.
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Only the horizontal distance counts. More than 120 pixels leftward pages forward, like
        // iv_right, and more than 120 rightward pages back, like iv_left. Velocity and vertical
        // movement are ignored.
        boolean returnBool = false;
        if (e1.getX() - e2.getX() > 120) {
            // 向左滑动

            String scheduleDay1 = calV.getDateByClickItem(41).split("\\.")[1];
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date oneDate = null;
            try {
                oneDate = sdf.parse(scheduleDay1);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (setDate != null) {
                if (mType == 0) {
                    if (oneDate.getTime() >= new Date().getTime()) {
                        ToastUtils.showMsgShort(mContext, "超过有效时间");
                    } else {
                        jumpMonth++; // 下一个月

                        calV = new CalendarAdapter(mContext, jumpMonth, jumpYear, year_c, month_c, day_c, mType,
                                setDate);
                        gridView.setAdapter(calV);
                        addTextToTopTextView();
                    }
                } else if (mType == 1) {
                    if (oneDate.getTime() >= setDate.getTime()) {
                        ToastUtils.showMsgShort(mContext, "超过有效时间");
                    } else {
                        jumpMonth++; // 下一个月

                        calV = new CalendarAdapter(mContext, jumpMonth, jumpYear, year_c, month_c, day_c, mType,
                                setDate);
                        gridView.setAdapter(calV);
                        addTextToTopTextView();
                    }
                }

            } else {
                jumpMonth++; // 下一个月

                calV = new CalendarAdapter(mContext, jumpMonth, jumpYear, year_c, month_c, day_c, mType, setDate);
                gridView.setAdapter(calV);
                addTextToTopTextView();
            }

            // The fling counts as handled even when a limit refused the month change, so the
            // detector reports it as consumed either way.
            returnBool = true;

        } else if (e1.getX() - e2.getX() < -120) {
            // 向右滑动

            String scheduleDay1 = calV.getDateByClickItem(0).split("\\.")[1];
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date oneDate = null;
            try {
                oneDate = sdf.parse(scheduleDay1);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (setDate != null) {
                if (mType == 0) {
                    if (setDate.getTime() >= oneDate.getTime()) {
                        ToastUtils.showMsgShort(mContext, "超过有效时间");
                    } else {
                        jumpMonth--; // 上一个月

                        calV = new CalendarAdapter(mContext, jumpMonth, jumpYear, year_c, month_c, day_c, mType,
                                setDate);
                        gridView.setAdapter(calV);
                        addTextToTopTextView();
                    }
                } else if (mType == 1) {
                    if (oneDate.getTime() <= new Date().getTime()) {
                        ToastUtils.showMsgShort(mContext, "超过有效时间");
                    } else {
                        jumpMonth--; // 上一个月

                        calV = new CalendarAdapter(mContext, jumpMonth, jumpYear, year_c, month_c, day_c, mType,
                                setDate);
                        gridView.setAdapter(calV);
                        addTextToTopTextView();
                    }
                }

            } else {
                jumpMonth--; // 上一个月

                calV = new CalendarAdapter(mContext, jumpMonth, jumpYear, year_c, month_c, day_c, mType, setDate);
                gridView.setAdapter(calV);
                addTextToTopTextView();
            }

            returnBool = true;

        }
        return returnBool;
    }

}
