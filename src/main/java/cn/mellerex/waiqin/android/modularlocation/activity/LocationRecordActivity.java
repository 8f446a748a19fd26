/*
 * Shows a paged list of location records fetched through ILocationBiz on a background thread.
 * There are three request kinds, carried in msg.arg1: 10001 for the initial load, 10002 for load
 * more and 10003 for refresh. The worker puts one page into locationLists, and the handler on the
 * main thread copies it into locationListAll, which backs the adapter. `sign` blocks a refresh or
 * load-more while another is running, and network_data chooses which empty-state view showNullTip
 * displays.
 */
package cn.mellerex.waiqin.android.modularlocation.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.XListViewActivity;
import cn.mellerex.common.library.common.URLs;
import cn.mellerex.common.library.common.UmengAnalyticsUtils;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.utils.CommonUtils;
import cn.mellerex.common.library.utils.Logger;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.XListView;
import cn.mellerex.waiqin.android.modularlocation.adapter.LocationRecordAdapter;
import cn.mellerex.waiqin.android.modularlocation.biz.ILocationBiz;
import cn.mellerex.waiqin.android.modularlocation.biz.impl.LocationBizImpl;
import cn.mellerex.waiqin.android.modularlocation.dto.LocationDto;
import cn.mellerex.waiqin.android.modularlocation.dto.LocationListDto;

import java.util.ArrayList;
import java.util.List;

public class LocationRecordActivity extends XListViewActivity
{
    private Context mContext; // Activity context

    private ImageView rightImageView; // 标题右侧的图片

    /**
     * Fetches record pages; getData calls it off the main thread.
     */
    private ILocationBiz iLocationBiz;

    /**
     * Holds only the most recent page from the worker; its last element supplies the lastId cursor
     * for the next load-more.
     */
    private List<LocationDto> locationLists = new ArrayList<LocationDto>();

    /**
     * The list bound to the adapter: replaced on initial load and refresh, appended to on load
     * more.
     */
    private List<LocationDto> locationListAll = new ArrayList<LocationDto>();

    private LocationRecordAdapter adapter;

    /**
     * Page size passed to getLocationRecords; a page of up to 5 records comes back per request.
     */
    private int max = 5;// 每一页显示的条目数

    /**
     * Set to 1 by threadRefresh and threadLoadMore, and back to 0 at the start of every handler
     * message. threadInitData does not set it.
     */
    private int sign = 0;// 是否正在刷新

    private Logger logger = Logger.getLogger();// 日志输出

    /**
     * Written by the worker thread: 0 when data arrived, 1 for an empty page, 4 for an exception.
     * showNullTip passes it to setHintDisplay when the list is empty.
     */
    private int network_data = 0;// 无数据时显示的提示界面类型

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.injectView();
        init();
        this.setListener();
    }

    @Override
    public void init()
    {
        this.setTitle(R.string.modular_location_record);
        this.showRightImageView();
        mContext = LocationRecordActivity.this;
        rightImageView = getRightImageView();
        iLocationBiz = new LocationBizImpl();

        // The session id is stored in the static URLs field before any request; getData refreshes
        // it again before each fetch.
        URLs.jsessionId = LoginInfo.getSessionId(mContext);// 获取ID

        initHandler();
        threadInitData(); // 访问网络 拿数据
    }

    @Override
    public void injectView()
    {

    }

    @Override
    public void setListener()
    {
        rightImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

            }
        });
        xlistview.setXListViewListener(new XListView.IXListViewListener()
        {

            @Override
            public void onRefresh()
            {
                // A refresh requested while a fetch is running is refused and the pull indicator
                // is stopped at once.
                if (sign == 0)
                {
                    logger.debug("重新加载刷新列表 sign = " + sign);
                    threadRefresh();
                }
                else
                {
                    logger.debug("没有加载刷新列表 sign = " + sign);
                    ToastUtils.showMsgShort(LocationRecordActivity.this, "正在加载数据，请稍候");
                    xlistview.stopRefresh(true);
                }
            }

            @Override
            public void onLoadMore()
            {
                if (sign == 0)
                {
                    logger.debug("重新加载更多列表 sign = " + sign);
                    threadLoadMore();
                }
                else
                {
                    logger.debug("没有加载更多列表 sign = " + sign);
                    ToastUtils.showMsgShort(LocationRecordActivity.this, "正在加载数据，请稍候");
                    xlistview.stopLoadMore();
                }

            }
        });

    }

    private void initHandler()
    {
        // A Handler created without a Looper binds to the creating thread, here the main thread
        // via onCreate, so handleMessage may touch the views.
        handler = new Handler()
        {

            @Override
            public void handleMessage(Message msg)
            {
                // Cleared before the switch so that every outcome, success or error, re-enables
                // refresh and load-more.
                sign = 0;
                switch (msg.arg1)
                {
                    // Initial load: the data view is shown, and on success the list is replaced;
                    // errors and empty pages are handled by showNullTip below.
                    case 10001:
                        setHintDisplay(2);
                        if (msg.what == 1000)
                        {
                            logger.debug("数据返回回来了.....");
                            locationListAll.clear();
                            locationListAll.addAll(locationLists);
                            if (adapter == null)
                            {
                                adapter = new LocationRecordAdapter(LocationRecordActivity.this, locationListAll);
                                xlistview.setAdapter(adapter);
                            }
                            else
                            {
                                adapter.notifyDataSetChanged();
                            }
                        }
                        break;
                    // Load more: a successful page is appended. Any other result, including the
                    // empty-page code 1001, goes to CommonUtils.dealCommonException, and the
                    // footer is always stopped.
                    case 10002:
                        if (msg.what == 1000)
                        {
                            logger.debug("数据返回回来了.....");
                            locationListAll.addAll(locationLists);
                            if (adapter == null)
                            {
                                adapter = new LocationRecordAdapter(LocationRecordActivity.this, locationListAll);
                                xlistview.setAdapter(adapter);
                            }
                            else
                            {
                                adapter.notifyDataSetChanged();
                            }
                        }
                        else
                        {
                            CommonUtils.dealCommonException(LocationRecordActivity.this, msg, true);
                        }
                        xlistview.stopLoadMore();
                        break;
                    // Refresh: success replaces the whole list; stopRefresh gets true on success
                    // and false otherwise.
                    case 10003:
                        if (msg.what == 1000)
                        {
                            logger.debug("数据返回回来了.....");
                            locationListAll.clear();
                            locationListAll.addAll(locationLists);
                            if (adapter == null)
                            {
                                adapter = new LocationRecordAdapter(LocationRecordActivity.this, locationListAll);
                                xlistview.setAdapter(adapter);
                            }
                            else
                            {
                                adapter.notifyDataSetChanged();
                            }
                            xlistview.stopRefresh(true);
                        }
                        else
                        {
                            xlistview.stopRefresh(false);
                        }
                        break;
                }
                // Runs after every message so the empty or error view matches the final list
                // contents.
                showNullTip();

            }
        };
    }

    @Override
    public void threadInitData()
    {
        locationLists.clear(); // 先清空数据
        // Hint type 0 shows the loading spinner until the handler replaces it.
        setHintDisplay(0);// 显示圆圈加载
        int what = 10001; // 加载
        getData(what); // 开始发送请求
    }

    @Override
    public void threadLoadMore()
    {
        sign = 1;
        int what = 10002; // 加载更多
        getData(what);

    }

    @Override
    public void threadRefresh()
    {
        sign = 1;
        // Only load more sends a cursor, so refresh always fetches the first page regardless of
        // this list.
        locationLists.clear();
        int what = 10003; // 加载刷新
        getData(what);
    }

    private void getData(final int msg_arg1)
    {
        URLs.jsessionId = LoginInfo.getSessionId(mContext);// 获取ID

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                Message msg = new Message();
                msg.arg1 = msg_arg1;
                try
                {
                    // An empty lastId requests the first page. For load more it is the id of the
                    // last record in the previous page. For example, if the last page ended with
                    // the record whose id is e, the next request starts after e.
                    String lastId = "";
                    if (msg_arg1 == 10002)
                    {
                        if (locationLists.size() > 0)
                        {
                            lastId = locationLists.get(locationLists.size() - 1).getId();
                        }
                    }
                    LocationListDto pld = iLocationBiz.getLocationRecords("", max, lastId);
                    List<LocationDto> locations = pld.getLocationInfos();
                    // A non-empty page gives what 1000; an empty or null page gives 1001 with
                    // network_data 1. A CommonException puts its status in what and itself in obj
                    // for dealCommonException.
                    if (locations != null && locations.size() > 0) // 返回的数据的数量
                    {
                        // The list is overwritten with only this page; accumulation happens in the
                        // handler, not here.
                        locationLists.clear();
                        locationLists.addAll(pld.getLocationInfos());// 给数据重新赋值，
                        msg.what = 1000;
                        network_data = 0;
                    }
                    else
                    {
                        msg.what = 1001;
                        network_data = 1;
                    }
                }
                catch (CommonException e)
                {
                    msg.what = e.getStatus();
                    msg.obj = e;
                    network_data = 4;
                }
                // Every path, including the exception path, sends exactly one message, so sign is
                // always reset.
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 如果没有数据，进入空界面
     */
    private void showNullTip()
    {
        // A non-empty list shows the data view. Otherwise the view chosen by network_data is
        // shown, and a tap reloads from the start: on the retry button after an error (4), or on
        // the top area for an empty result.
        if (locationListAll != null && locationListAll.size() != 0)
        {
            // 显示有数据的界面
            setHintDisplay(2);
        }
        else
        {
            // 显示无数据
            setHintDisplay(network_data);
            if (network_data == 4)
            {
                btn_again_load.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        threadInitData(); // 访问网络 拿数据
                    }
                });
            }
            else
            {
                linearTop.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        threadInitData(); // 访问网络 拿数据
                    }
                });
            }
        }
    }

    @Override
    protected void onPause()
    {
        // Paired with the analytics call in onResume, so time on this screen is tracked by class
        // name.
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
