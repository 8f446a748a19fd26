/*
 * Shows one month of attendance schedule entries as a calendar grid and opens a day's detail when
 * a dated cell is tapped. The arrow buttons and horizontal swipes move the shared calendar by a
 * month and call judgeDate, which either reuses a cached month list or calls getData to load it on
 * a background thread. Both paths send a RECORD_HANDLER message whose arg1 of 1000 means success.
 * On the main thread, mHandler pads a newly loaded list so day one falls under its weekday, caches
 * it by year-month key and builds a fresh adapter.
 */
package cn.mellerex.appworkassist.attendance.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.appworkassist.attendance.adapter.AttendanceCalendarAdapter;
import cn.mellerex.appworkassist.attendance.biz.IAttendanceBiz;
import cn.mellerex.appworkassist.attendance.biz.impl.AttendanceBizImpl;
import cn.mellerex.common.library.activity.ImageTitleActivity;
import cn.mellerex.common.library.common.URLs;
import cn.mellerex.common.library.common.UmengAnalyticsUtils;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.utils.CommonUtils;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.SpecialCalendar;
import cn.mellerex.common.library.widget.LoadingDialog;
import cn.mellerex.waiqin.android.workassistcommon.dto.AttSchedulDto;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人考勤记录
 * 
 */
public class AttendanceRecordActivity extends ImageTitleActivity implements GestureDetector.OnGestureListener
{

    private IAttendanceBiz iAttendanceBiz;// 考勤数据业务接口

    private Context mContext;
    /** 加载框 */
    private LoadingDialog loadingDialog;

    @ViewInject(R.id.gridview)
    private GridView gridView;
    @ViewInject(R.id.tv_kqdktx_title)
    private TextView tv_kqdktx_title;
    @ViewInject(R.id.iv_left)
    private ImageView iv_left;
    @ViewInject(R.id.iv_right)
    private ImageView iv_right;

    private GestureDetector gestureDetector = null;
    private AttendanceCalendarAdapter calendarAdapter = null;
    /**
     * Holds the month being shown; the listeners change it, and the handler reads it only when a
     * message arrives, so the grid always follows whatever month this holds at that moment.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Produces the year-month key used both for calendarMap and as the request argument to
     * getData.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");

    private static final int RECORD_HANDLER = 1;

    /**
     * Holds the list the grid currently displays, with grid positions mapping one-to-one to list
     * indexes, including the leading padding entries.
     */
    private List<AttSchedulDto> scheduleList;
    /**
     * Caches padded month lists by year-month key, so a month seen before is neither requested
     * again nor padded a second time.
     */
    private Map<String, List<AttSchedulDto>> calendarMap = new HashMap<String, List<AttSchedulDto>>();

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        setContentLayout(R.layout.modular_attendance_record);
        injectView();
        init();
        setListener();
    }

    @Override
    public void init() {
        setTitle(R.string.modular_attendance_record);

        // 初始化值
        mContext = this;
        loadingDialog = new LoadingDialog(mContext);
        loadingDialog.setContent("正在获取信息...");
        iAttendanceBiz = new AttendanceBizImpl();

        // Takes this activity as the listener, so swipes on the grid reach onFling.
        gestureDetector = new GestureDetector(this);

        // 设置月份
        addTextToTopTextView(calendar.getTime());

        // 获取数据
        getData(sdf.format(calendar.getTime()));
    }

    @Override
    public void injectView() {
        ViewUtils.inject(this, getLayoutContentView());
    }

    @Override
    public void setListener() {
        // 上一个月
        iv_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                calendar.add(Calendar.MONTH, -1);
                judgeDate();
            }
        });

        // 下一个月
        iv_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                calendar.add(Calendar.MONTH, 1);
                judgeDate();
            }
        });

        gridView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // The position indexes the padded scheduleList directly, so padding cells are part
                // of the count.
                AttSchedulDto attSchedulDto = scheduleList.get(position);
                // 存储日期
                if (attSchedulDto.calendarDate != 0) {
                    SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
                    // Only the day changes, so the month and its cache key stay the same after
                    // opening the detail screen.
                    calendar.set(Calendar.DAY_OF_MONTH, attSchedulDto.calendarDate);
                    Intent intent = new Intent(mContext, AttendanceRecordDetailActivity.class);
                    intent.putExtra("date", s.format(calendar.getTime()));
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Runs after calendar has moved a month; a cached month posts a success message straight away
     * instead of fetching, and the handler then takes the list from calendarMap.
     */
    private void judgeDate() {
        addTextToTopTextView(calendar.getTime());
        String sdfmonth = sdf.format(calendar.getTime());
        if (calendarMap.containsKey(sdfmonth)) {
            Message msg = new Message();
            msg.what = RECORD_HANDLER;
            msg.arg1 = 1000;// 设置获取成功的状态码
            mHandler.sendMessage(msg);
        } else {
            getData(sdfmonth);
        }
    }

    private void getData(final String month) {
        System.out.println(month);

        loadingDialog.show();
        // Copies the stored session id into the shared URL settings before the request starts.
        URLs.jsessionId = LoginInfo.getSessionId(this);

        new Thread(new Runnable() {

            @Override
            public void run() {
                Message msg = new Message();
                msg.what = RECORD_HANDLER;
                try {
                    // Assigned on the worker thread; if the call throws, scheduleList keeps its
                    // previous value and the failure is carried in arg1 and obj.
                    scheduleList = iAttendanceBiz.getAttendanceSchedul(month);
                    msg.arg1 = 1000;// 设置获取成功的状态码
                } catch (CommonException e) {
                    msg.arg1 = e.getStatus();
                    msg.obj = e;
                }

                // The dialog is dismissed before the result is posted, whether the load succeeded
                // or failed.
                loadingDialog.dismiss();
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case RECORD_HANDLER:
                    if (msg.arg1 == 1000) {
                        // The key comes from calendar at handling time rather than from the month
                        // that was requested.
                        String sdfmonth = sdf.format(calendar.getTime());
                        if (calendarMap.containsKey(sdfmonth)) {
                            scheduleList = calendarMap.get(sdfmonth);
                        } else {
                            // 获取本月1号是星期几
                            SpecialCalendar sc = new SpecialCalendar();
                            // Calendar.MONTH counts from zero, so one is added to pass a month in
                            // the range 1 to 12.
                            int dayOfWeek = sc.getWeekdayOfMonth(calendar.get(Calendar.YEAR),
                                    (calendar.get(Calendar.MONTH) + 1));
                            // Each pass inserts an empty entry at the front; for example, a
                            // dayOfWeek of 3 adds three blanks, so day one lands in the fourth
                            // cell.
                            for (int i = 0; i < dayOfWeek; i++) {
                                AttSchedulDto attSchedulDto = new AttSchedulDto();
                                scheduleList.add(0, attSchedulDto);
                            }
                            // Caching only after padding means a later cache hit reuses the padded
                            // list without shifting it again.
                            calendarMap.put(sdfmonth, scheduleList);
                        }
                        calendarAdapter = new AttendanceCalendarAdapter(mContext, scheduleList,
                                calendar.get(Calendar.MONTH) + 1);
                        gridView.setAdapter(calendarAdapter);
                    } else {
                        // On failure the grid is cleared with an empty list before the shared
                        // exception handling reports the status.
                        calendarAdapter = new AttendanceCalendarAdapter(mContext, new ArrayList<AttSchedulDto>(),
                                calendar.get(Calendar.MONTH) + 1);
                        gridView.setAdapter(calendarAdapter);
                        CommonUtils.dealCommonException(AttendanceRecordActivity.this, msg, true);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 设置月份
     * 
     * @param date
     */
    public void addTextToTopTextView(Date date) {
        // This local pattern with spaces is for display only and is distinct from the field sdf
        // used for keys.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy - MM");
        tv_kqdktx_title.setText(sdf.format(date));
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean handled = true;
        // A leftward swipe of more than 120 pixels (for example, x 400 to x 250, a difference of
        // 150) advances a month, but only while the right arrow is enabled. A rightward swipe of
        // the same size goes back with no such check.
        if (e1.getX() - e2.getX() > 120.0F) {
            if (iv_right.isEnabled()) {
                calendar.add(Calendar.MONTH, 1);
                judgeDate();
            }
        } else if (e1.getX() - e2.getX() < -120.0F) {
            calendar.add(Calendar.MONTH, -1);
            judgeDate();
        } else {
            // Swipes within 120 pixels either way are reported as not handled.
            handled = false;
        }
        return handled;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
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
    protected void onPause() {
        // Analytics pause and resume are reported with the class name as the page name, around the
        // superclass calls.
        UmengAnalyticsUtils.onPauseActivityAnalytics(this, this.getClass().getName());
        super.onPause();
    }

    @Override
    protected void onResume() {
        UmengAnalyticsUtils.onResumeActivityAnalytics(this, this.getClass().getName());
        super.onResume();
    }
}
