/*
 * Hosts a non-swipeable pager with three fragments: employee location at position 0, trajectory at
 * 1 and a help page at 2. A toggle moves between positions 0 and 1 and sets `type`. In trajectory
 * mode the title shows the selected day; the arrows step that day, and a tap on the title opens a
 * calendar. Each day change is broadcast as "location_change_time_action" with a yyyy-MM-dd date.
 * On the first visit the help page is shown and search is hidden until a "location_help.action"
 * broadcast returns to position 0. Results from started activities are routed to a fragment by
 * request code or by the visible page.
 */
package cn.mellerex.waiqin.android.modularlocation.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.NoImageTitleActivity;
import cn.mellerex.common.library.common.UmengAnalyticsUtils;
import cn.mellerex.common.library.contact.activity.ContactSearchActivity;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.SharePreferenceUtils;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.NoScrollViewPager;
import cn.mellerex.waiqin.android.workassistcommon.activity.CalendarActivity;

import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 员工位置
 */
public class LocationActivity extends NoImageTitleActivity
{
    /**
     * Set to this activity in init; used for intents, toasts, broadcasts and receiver
     * registration.
     */
    private Context context;

    private NoScrollViewPager viewPager;

    /**
     * Created once in initFragment and passed this activity; sits at pager position 0.
     */
    private Fragment empLocationFragment;

    /**
     * Sits at pager position 1, shown while type is 2.
     */
    private Fragment empTrajectoryFragment;

    /**
     * Sits at pager position 2, shown only on the first visit.
     */
    private Fragment addEmpHelpFragment;

    private TextView titleTextView; // 标题

    private LinearLayout backLayout;

    private LinearLayout ly_change;

    private ImageView iv_left;

    private ImageView iv_right;

    private ImageView iv_change;

    private ImageView iv_search;

    /**
     * Backed by the "userInfoMenu" preference file, which holds the "firstToEmpLocation" flag.
     */
    private SharePreferenceUtils sharePreferenceUtils;

    // 当前类型1 为员工位置 ，2 为员工运行轨迹
    private int type = 1;

    // 员工历史轨迹的时间
    private Calendar calendar = Calendar.getInstance();

    /**
     * Title format in trajectory mode: month and day only, so the year is not shown.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");

    private RefreshContactReceiver refreshReceiver;

    /**
     * Insertion order in initFragment defines the pager positions used by switchContent and by the
     * position checks in onActivityResult.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // injectView must run before init, because initFragment uses viewPager and iv_search;
        // setListener runs last, once the views exist.
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.location_main);
        getWindow().setFormat(PixelFormat.TRANSLUCENT); // 让activity的背景为透明
        injectView();
        init();
        setListener();
    }

    public void injectView()
    {
        viewPager = (NoScrollViewPager) findViewById(R.id.common_layoutContent_linearLayout);
        titleTextView = (TextView) this.findViewById(R.id.common_title_left_textview);
        backLayout = (LinearLayout) findViewById(R.id.common_back_linearlayout);
        ly_change = (LinearLayout) findViewById(R.id.ly_change);
        iv_left = (ImageView) findViewById(R.id.iv_left);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        iv_change = (ImageView) findViewById(R.id.iv_change);
        iv_search = (ImageView) findViewById(R.id.iv_search);
    }

    public void init()
    {
        context = this;
        // Must be created before initFragment, which reads the first-visit flag from it.
        sharePreferenceUtils = new SharePreferenceUtils(context, "userInfoMenu");

        initReceiver();
        initFragment();
    }

    public void setListener()
    {

        // 返回
        backLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        // 历史轨迹里面的日期
        titleTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The title opens the calendar only in trajectory mode; in location mode it just
                // shows a label.
                if (type == 2)
                {
                    Calendar c = Calendar.getInstance();
                    // The earliest selectable day is midnight six months ago; the chosen day
                    // returns with request code 2 and is parsed in onActivityResult.
                    c.add(Calendar.MONTH, -6);// 员工轨迹的最大时间跨度为6个月
                    c.set(Calendar.HOUR_OF_DAY, 0);
                    c.set(Calendar.SECOND, 0);
                    c.set(Calendar.MINUTE, 0);
                    c.set(Calendar.MILLISECOND, 0);

                    Intent intent = new Intent(context, CalendarActivity.class);// 跳转到日历
                    intent.putExtra("setDate", c.getTime());
                    intent.putExtra("TYPE", 0);
                    startActivityForResult(intent, 2);
                }
            }
        });

        // 切换
        ly_change.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Switching to the trajectory page titles it with the day already held in calendar
                // rather than resetting it, so a previously chosen day survives toggling.
                if (type == 1)
                {
                    type = 2;
                    switchContent(1);
                    MobclickAgent.onEvent(context, "yuangongguiji", "员工轨迹");// 员工轨迹
                    iv_change.setImageResource(R.drawable.yuangongweizhi);
                    titleTextView.setText(sdf.format(calendar.getTime()));
                    iv_left.setVisibility(View.VISIBLE);
                    iv_right.setVisibility(View.VISIBLE);
                }
                else
                {
                    type = 1;
                    switchContent(0);
                    MobclickAgent.onEvent(context, "yuangongweizhi", "员工位置");// 员工位置
                    iv_change.setImageResource(R.drawable.yuangongguiji);
                    titleTextView.setText("员工位置");
                    iv_left.setVisibility(View.GONE);
                    iv_right.setVisibility(View.GONE);
                }
            }
        });

        // 前一天
        iv_left.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Lower bound: midnight six months ago. The step back is applied first and undone
                // if it lands before the bound. Example: if the bound is 00:00 on the 15th and
                // calendar sits at 14:00 on the 15th, stepping back gives 14:00 on the 14th, which
                // is earlier, so the day is restored and a toast is shown.
                Calendar csCalendar = Calendar.getInstance();
                csCalendar.add(Calendar.MONTH, -6);// 最多向前推6个月
                csCalendar.set(Calendar.HOUR_OF_DAY, 0);
                csCalendar.set(Calendar.SECOND, 0);
                csCalendar.set(Calendar.MINUTE, 0);
                csCalendar.set(Calendar.MILLISECOND, 0);

                calendar.add(Calendar.DAY_OF_MONTH, -1);
                if (csCalendar.getTimeInMillis() - calendar.getTimeInMillis() <= 0)
                {
                    setTitleTextView();
                }
                else
                {
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                    ToastUtils.showMsgShort(context, "超过有效时间");
                }
            }
        });

        // 后一天
        iv_right.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The step is undone if it lands after the current moment. calendar keeps the time
                // of day it was created with. For example, if it was created at 09:00 today and
                // now sits on yesterday, the step gives 09:00 today, which is allowed; a further
                // step is rejected.
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                if (calendar.getTime().getTime() > new Date().getTime())
                {
                    calendar.add(Calendar.DAY_OF_MONTH, -1);
                    ToastUtils.showMsgShort(context, "已经是最后一天了");
                }
                else
                {
                    setTitleTextView();
                }

            }
        });

        iv_search.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Search is offered only when the stored "current_contactUser" login value equals
                // "true". The chosen contact returns with request code 3 to whichever page is
                // visible.
                boolean isHasMonitoredUser = LoginInfo.getLoginInfo(context, "current_contactUser").equals("true") ? true : false;
                if (isHasMonitoredUser)// 是否有管理下属
                {
                    // 跳转到通讯录
                    Intent intent = new Intent(context, ContactSearchActivity.class);
                    intent.putExtra("listType", 1);// 查询下属组织结构
                    startActivityForResult(intent, 3);
                }
                else
                {
                    ToastUtils.showMsgShort(context, "没有可以查看的下属，请联系管理员");
                }

            }
        });

    }

    /**
     * Called from the day arrows and the calendar result but not from the toggle, so only real day
     * changes trigger the broadcast that makes listeners reload data.
     */
    private void setTitleTextView()
    {
        titleTextView.setText(sdf.format(calendar.getTime()));
        SimpleDateFormat sdfs = new SimpleDateFormat("yyyy-MM-dd");
        Intent intent = new Intent("location_change_time_action");
        intent.putExtra("date", sdfs.format(calendar.getTime()));
        context.sendBroadcast(intent);// 广播，重新获取数据

    }

    /**
     * The null checks keep a single instance of each fragment, but the list adds run on every
     * call; the method is called only from init.
     */
    private void initFragment()
    {
        if (empLocationFragment == null)
        {
            empLocationFragment = new EmpLocationActivity((FragmentActivity) context);
        }

        if (empTrajectoryFragment == null)
        {
            empTrajectoryFragment = new EmpTrajectoryActivity((FragmentActivity) context);
        }

        if (addEmpHelpFragment == null)
        {
            addEmpHelpFragment = new AddEmpHelpActivity((FragmentActivity) context);
        }

        // 让员工位置和员工轨迹之间可以互传消息
        ((AddEmpHelpActivity) addEmpHelpFragment).setEmpLocation((EmpLocationActivity) empLocationFragment, (EmpTrajectoryActivity) empTrajectoryFragment);
        ((EmpLocationActivity) empLocationFragment).setEmpLocation((EmpTrajectoryActivity) empTrajectoryFragment);
        ((EmpTrajectoryActivity) empTrajectoryFragment).setEmpLocation((EmpLocationActivity) empLocationFragment);

        fragments.add(empLocationFragment);
        fragments.add(empTrajectoryFragment);
        fragments.add(addEmpHelpFragment);
        viewPager.setAdapter(new MyFrageStatePagerAdapter(getSupportFragmentManager()));

        // With three pages and an offscreen limit of 3, no page is ever destroyed while the pager
        // is alive.
        viewPager.setOffscreenPageLimit(3);
        // An empty flag marks the first visit: it is saved as "false", the help page is shown and
        // search is hidden until the help broadcast arrives.
        String firstToEmpLocation = sharePreferenceUtils.loadStringSharedPreference("firstToEmpLocation");
        if (StringUtils.isEmpty(firstToEmpLocation))
        {
            sharePreferenceUtils.saveSharedPreferences("firstToEmpLocation", "false");
            switchContent(2);
            iv_search.setVisibility(View.GONE);
        }

    }

    /**
     * Registered on the activity context; onDestroy unregisters the same instance.
     */
    private void initReceiver()
    {
        refreshReceiver = new RefreshContactReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("location_help.action");
        context.registerReceiver(refreshReceiver, filter);
    }

    /**
     * 切换fragment的显示
     * 
     * @param index
     */
    public void switchContent(int index)
    {
        viewPager.setCurrentItem(index);
    }

    /**
     * Request 1 with result 2013 closes this screen, request 2 sets the day from the calendar, 10
     * goes to the location fragment, 11 to the trajectory fragment, and 3 to whichever of those
     * two is visible.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // 点击返回按钮 回调
        if (requestCode == 1 && resultCode == 2013)
        {
            finish();
        }
        else if (requestCode == 2 && resultCode == RESULT_OK)
        {
            String date = data.getStringExtra("DATE");

            SimpleDateFormat sdfs = new SimpleDateFormat("yyyy-MM-dd");
            try
            {
                // On a ParseException the calendar keeps its previous day, and the title and
                // broadcast below are still sent with that day.
                calendar.setTime(sdfs.parse(date));
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }
            setTitleTextView();
        }

        if (requestCode == 10 && resultCode == RESULT_OK)
        {
            empLocationFragment.onActivityResult(requestCode, resultCode, data);
        }

        if (requestCode == 11 && resultCode == RESULT_OK)
        {
            empTrajectoryFragment.onActivityResult(requestCode, resultCode, data);
        }
        else if (requestCode == 3 && resultCode == RESULT_OK)
        {
            // The position is the last primary page recorded by the adapter; at position 2 the
            // help page gets nothing.
            int position = ((MyFrageStatePagerAdapter) viewPager.getAdapter()).getPosition();
            if (position == 0)
            {
                empLocationFragment.onActivityResult(requestCode, resultCode, data);
            }
            else if (position == 1)
            {
                empTrajectoryFragment.onActivityResult(requestCode, resultCode, data);
            }

            fragments.get(position);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The null check plus reset ensures the receiver is unregistered at most once.
        if (refreshReceiver != null)
        {
            context.unregisterReceiver(refreshReceiver);
            refreshReceiver = null;
        }
    }

    public class RefreshContactReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Returns to the location page and reveals search, undoing what the first-visit branch
            // in initFragment set.
            if (intent.getAction().equals("location_help.action"))
            {
                switchContent(0);
                iv_search.setVisibility(View.VISIBLE);
            }

        }

    }

    /**
     * Serves pages from the shared fragments list and remembers which page the pager last made
     * primary.
     */
    class MyFrageStatePagerAdapter extends FragmentPagerAdapter
    {
        private int mPosition;

        public MyFrageStatePagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            return fragments.get(position);
        }

        @Override
        public int getCount()
        {
            return fragments.size();
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object)
        {
            // ViewPager calls this whenever the current page settles, so mPosition follows the
            // visible page without any separate listener.
            mPosition = position;
            super.setPrimaryItem(container, position, object);
        }

        public int getPosition()
        {
            return mPosition;
        }

    }

    @Override
    protected void onPause()
    {
        // Paired with the analytics call in onResume, so each visible period of this screen is
        // tracked by class name.
        UmengAnalyticsUtils.onPauseActivityAnalytics(this, this.getClass().getName());
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        UmengAnalyticsUtils.onResumeActivityAnalytics(this, this.getClass().getName());
        super.onResume();
    }

}
