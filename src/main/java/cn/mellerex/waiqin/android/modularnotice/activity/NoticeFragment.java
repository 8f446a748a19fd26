package cn.mellerex.waiqin.android.modularnotice.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.mellerex.common.library.common.URLs;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.fragment.XListviewFragment;
import cn.mellerex.common.library.utils.CommonUtils;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.LoadingDialog;
import cn.mellerex.common.library.widget.XListView;
import cn.mellerex.waiqin.android.modularnotice.adapter.AllNoticeListAdapter;
import cn.mellerex.waiqin.android.modularnotice.biz.INoticeBiz;
import cn.mellerex.waiqin.android.modularnotice.biz.impl.NoticeBizImpl;
import cn.mellerex.waiqin.android.modularnotice.dto.NoticeInfoDto;
import cn.mellerex.waiqin.android.modularnotice.dto.NoticeListDto;
import cn.mellerex.waiqin.android.modularnotice.utils.NoticeContant;

import java.util.ArrayList;
import java.util.List;

/**
 * 公告列表
 */
public class NoticeFragment extends XListviewFragment {

    /**
     * Assigned in onAttach; the broadcasts, dialogs and detail launches all go through it.
     */
    private FragmentActivity mContext;
    /**
     * Busy guard: 1 while a getData request is in flight, reset to 0 on the next handler message.
     * Refresh, load-more and item taps are refused while it is 1.
     */
    private int sign = 0;
    private INoticeBiz iNoticeBiz;
    /**
     * Code passed to setHintDisplay when the shown list is empty: 0 means data arrived, 1 means an
     * empty result, 4 means a CommonException.
     */
    private int network_data = 0;
    /**
     * Each per-category list holds only the latest page that getData fetched. taskListAll holds
     * everything the adapter shows.
     */
    private List<NoticeInfoDto> taskLists = new ArrayList<NoticeInfoDto>();// 公告通知
    private List<NoticeInfoDto> sendLists = new ArrayList<NoticeInfoDto>();// 发过的
    private List<NoticeInfoDto> myLists = new ArrayList<NoticeInfoDto>();// 我的公告
    private List<NoticeInfoDto> taskListAll = new ArrayList<NoticeInfoDto>();// 当前显示
    private AllNoticeListAdapter adapter;
    private int flag = 1; // 标志，1:公告通知2:发过的4:我的公告
    private LoadingDialog loadingDialog;
    /**
     * Page size sent with every request.
     */
    private int max = 10;
    private boolean type = false; // 显示是否已读
    private RefreshContactReceiver refreshReceiver;

    // 处理返回结果
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any message clears the busy guard, including the arg1 10000 and 3 cases that fetch
            // nothing.
            sign = 0;
            // Copies the latest page for the current flag. A flag other than 1, 2 or 4 gives an
            // empty copy.
            List<NoticeInfoDto> temporaryList = new ArrayList<NoticeInfoDto>();
            if (flag == 1) {
                temporaryList.addAll(taskLists);
            } else if (flag == 2) {
                temporaryList.addAll(sendLists);
            } else if (flag == 4) {
                temporaryList.addAll(myLists);
            }
            switch (msg.arg1) {
            // Message used to re-run a load from outside: arg2 10001 reinitialises and arg2 10003
            // refreshes. It returns before showNullTip, because the new request will end in its
            // own message.
            case 10000:
                if (msg.arg2 == 10001) {
                    threadInitData();
                    return;
                }
                if (msg.arg2 == 10003) {
                    threadRefresh();
                }
                return;
            // Re-broadcasts UPDATE_NOTICE_ID. This fragment's own RefreshContactReceiver then
            // rebuilds the adapter.
            case 3:
                Intent intent = new Intent(NoticeContant.UPDATE_NOTICE_ID);
                mContext.sendBroadcast(intent);
                break;
            // Load more appends the page to what is shown. On any result other than 1000,
            // including 1001 (no more rows), nothing is appended and the error goes to
            // dealCommonException.
            case 10002:
                if (msg.what == 1000) {
                    taskListAll.addAll(temporaryList);
                    if (adapter == null) {
                        adapter = new AllNoticeListAdapter(mContext, taskListAll, handler, type);
                        xlistview.setAdapter(adapter);
                    } else {
                        adapter.setmRecord_type(type);
                        adapter.notifyDataSetChanged();
                    }

                } else {
                    CommonUtils.dealCommonException(getActivity(), msg, true);
                }
                xlistview.stopLoadMore();
                break;

            // Refresh replaces the shown list even when the fetch failed. Since threadRefresh
            // cleared the per-category lists first, a failure leaves the list empty.
            case 10003:
                taskListAll.clear();
                taskListAll.addAll(temporaryList);
                if (adapter == null) {
                    adapter = new AllNoticeListAdapter(mContext, taskListAll, handler, type);
                    xlistview.setAdapter(adapter);
                } else {
                    adapter.setmRecord_type(type);
                    adapter.notifyDataSetChanged();
                }
                if (msg.what == 1000) {
                    xlistview.stopRefresh(true);
                } else {
                    xlistview.stopRefresh(false);
                }
                break;

            // Initial load always builds a new adapter, so the current type is picked up.
            case 10001:
                setHintDisplay(2);
                taskListAll.clear();
                taskListAll.addAll(temporaryList);
                adapter = new AllNoticeListAdapter(mContext, taskListAll, handler, type);
                xlistview.setAdapter(adapter);
                break;
            default:
                break;
            }
            showNullTip();
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Read before super.onCreate so that flag is set before onFragmentCreate starts the first
        // load. A missing arguments bundle defaults to category 1.
        flag = args != null ? args.getInt("flag") : 1;// 根据传来的flag决定加载哪类公告
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = (FragmentActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void onFragmentCreate(View view) {
        // Runs after the view exists, because setListener and the first load both use xlistview.
        loadingDialog = new LoadingDialog(mContext);
        loadingDialog.setContent("\u6b63\u5728\u83b7\u53d6\u4fe1\u606f...");
        iNoticeBiz = new NoticeBizImpl();
        setListener();
        initReceiver();
        threadInitData();
    }

    @Override
    public void threadInitData() {
        // All three lists are cleared, so a failed reload leaves the screen empty rather than
        // stale.
        sign = 1;
        taskLists.clear();
        sendLists.clear();
        myLists.clear();
        setHintDisplay(0);
        getData(10001);
    }

    @Override
    public void threadRefresh() {
        sign = 1;
        taskLists.clear();
        sendLists.clear();
        myLists.clear();
        getData(10003);
    }

    /**
     * Unlike the other two loads, this one keeps the per-category lists. getData needs their last
     * id as the paging cursor.
     */
    @Override
    public void threadLoadMore() {
        sign = 1;
        getData(10002);
    }

    public void setListener() {
        xlistview.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                if (sign == 0) {
                    threadRefresh();
                } else {
                    ToastUtils.showMsgShort(mContext, "\u6b63\u5728\u52a0\u8f7d\u6570\u636e\uff0c\u8bf7\u7a0d\u5019");
                    xlistview.stopRefresh(true);
                }
            }

            @Override
            public void onLoadMore() {
                if (sign == 0) {
                    threadLoadMore();
                } else {
                    ToastUtils.showMsgShort(mContext, "\u6b63\u5728\u52a0\u8f7d\u6570\u636e\uff0c\u8bf7\u7a0d\u5019");
                    xlistview.stopLoadMore();
                }
            }
        });

        xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the list header, so row n maps to taskListAll index n-1.
                if (position != 0) {
                    if (sign == 0) {
                        NoticeInfoDto niDto = taskListAll.get(position - 1);
                        Intent intent = new Intent(mContext, NoticeDetailActivity.class);
                        intent.putExtra("noticeId", niDto.getId());
                        intent.putExtra("notice_type", "" + flag);
                        intent.putExtra("isRead", niDto.getRead());
                        // Started from the host activity, so NOTICE_DETAIL is delivered to the
                        // activity's onActivityResult, not to this fragment's.
                        mContext.startActivityForResult(intent, NoticeActivity.NOTICE_DETAIL);
                    } else {
                        ToastUtils.showMsgShort(mContext, "\u6b63\u5728\u52a0\u8f7d\u6570\u636e\uff0c\u8bf7\u7a0d\u5019");
                    }
                }
            }
        });
    }

    /**
     * 后台加载公告数据，结果以 arg 作为 msg.arg1 发给 handler
     * 
     * @param arg 10001:初始化 10002:加载更多 10003:刷新
     */
    private void getData(final int arg) {
        // Copies the session id into the shared URLs field before the request thread reads it.
        URLs.jsessionId = LoginInfo.getSessionId(mContext);
        final Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                Message msg = new Message();
                msg.arg1 = arg;
                try {
                    String lastId = "";
                    // Only load-more sends a cursor: the id of the last notice in the current
                    // category's latest page. An empty list or a first load sends "".
                    if (arg == 10002) {
                        if (flag == 1 && taskLists.size() > 0) {
                            lastId = taskLists.get(taskLists.size() - 1).getId();
                        } else if (flag == 2 && sendLists.size() > 0) {
                            lastId = sendLists.get(sendLists.size() - 1).getId();
                        } else if (flag == 4 && myLists.size() > 0) {
                            lastId = myLists.get(myLists.size() - 1).getId();
                        }
                    }
                    // Runs on the worker thread, so the per-category lists and network_data are
                    // written off the main thread. The handler reads them later.
                    NoticeListDto pld = iNoticeBiz.getNoticeRecords("", max, lastId, flag);

                    List<NoticeInfoDto> notices = pld.getNotices();
                    // A page with rows replaces the stored page, which becomes the next load-more
                    // cursor. An empty or null page leaves the old page and reports 1001.
                    if (notices != null && notices.size() > 0) {
                        if (flag == 1) {
                            taskLists.clear();
                            taskLists.addAll(notices);
                        } else if (flag == 2) {
                            sendLists.clear();
                            sendLists.addAll(notices);
                        } else if (flag == 4) {
                            myLists.clear();
                            myLists.addAll(notices);
                        }
                        msg.what = 1000;
                        network_data = 0;
                    } else {
                        msg.what = 1001;
                        network_data = 1;
                    }
                } catch (CommonException e) {
                    // On failure msg.what carries the exception status, and the exception itself
                    // goes in msg.obj for dealCommonException.
                    msg.what = e.getStatus();
                    msg.obj = e;
                    network_data = 4;
                }
                handler.sendMessage(msg);
            }
        });
        thread.start();
    }

    // 显示谁没有阅读的,是否已读显示
    public void updateList(boolean bs) {
        // Replacing the adapter makes the list redraw with the new read-state display.
        this.type = bs;
        adapter = new AllNoticeListAdapter(mContext, taskListAll, handler, type);
        xlistview.setAdapter(adapter);
    }

    public List<NoticeInfoDto> getNoticeListAll() {
        return taskListAll;
    }

    public void setType(boolean bs) {
        this.type = bs;
    }

    private void showNullTip() {
        if (taskListAll == null || taskListAll.size() == 0) {
            if (network_data == 1) {
                setTextClickTip("\u6682\u65e0\u516c\u544a\u901a\u77e5");
            }
            // Empty list: shows the state matching the last fetch. After an error the retry button
            // reloads; otherwise a tap on the top area reloads.
            setHintDisplay(network_data);
            if (network_data == 4) {
                btn_again_load.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        threadInitData();
                    }
                });
            } else {
                linearTop.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        threadInitData();
                    }
                });
            }
        } else {
            setHintDisplay(2);
        }
    }

    /*******************************************************************************************************************************
     * 注册广播
     */
    private void initReceiver() {
        refreshReceiver = new RefreshContactReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(NoticeContant.UPDATE_NOTICE_ID);
        // Registered on the activity, so it must be unregistered in onDestroy. The null check
        // there stops a second unregister.
        mContext.registerReceiver(refreshReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (refreshReceiver != null) {
            mContext.unregisterReceiver(refreshReceiver);
            refreshReceiver = null;
        }
    }

    public class RefreshContactReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Rebuilds the adapter so the rows redraw, for example after a notice's read state
            // changed.
            if (action.equals(NoticeContant.UPDATE_NOTICE_ID)) {
                adapter = new AllNoticeListAdapter(mContext, taskListAll, handler, type);
                xlistview.setAdapter(adapter);
            }
        }
    }
}
