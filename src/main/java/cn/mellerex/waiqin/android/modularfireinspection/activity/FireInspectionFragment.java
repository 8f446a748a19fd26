/*
 * Shows a paged list of fire check records for one tab, check tasks when flag is 0 or review tasks
 * when flag is 1, and tags each row with the locally cached forms that belong to it. Initial
 * loads, refreshes and load-more requests run getData on a worker thread, which stores one page in
 * taskLists or sendLists and sends a reply code to handler. Handler then rebuilds or extends
 * taskListAll, the list the adapter shows. getcacheData and UploadReceiver keep each row's cache
 * list and its upload states in step with the stored form caches and with upload broadcasts. While
 * a fetch runs, sign blocks pull-to-refresh, load-more and item clicks.
 */
package cn.mellerex.waiqin.android.modularfireinspection.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.common.URLs;
import cn.mellerex.common.library.db.entity.FormCache;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.fragment.XListviewFragment;
import cn.mellerex.common.library.service.FileItemList;
import cn.mellerex.common.library.utils.CommonUtils;
import cn.mellerex.common.library.utils.JsonUtils;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.LoadingDialog;
import cn.mellerex.common.library.widget.XListView;
import cn.mellerex.waiqin.android.modularfireinspection.adapter.FireInspectionListAdapter;
import cn.mellerex.waiqin.android.modularfireinspection.biz.IFireInspectionBiz;
import cn.mellerex.waiqin.android.modularfireinspection.biz.impl.FireInspectionBizImpl;
import cn.mellerex.waiqin.android.modularfireinspection.dto.FireCheckRecordDto;
import cn.mellerex.waiqin.android.modularfireinspection.dto.FireCheckRecordListDto;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 消防检查列表
 */
public class FireInspectionFragment extends XListviewFragment {

    /**
     * 检查记录
     */
    private List<FireCheckRecordDto> taskLists = new ArrayList<FireCheckRecordDto>();
    /**
     * Holds only the most recent page fetched for flag 1, as taskLists does for flag 0. getData
     * clears and refills one of them on each non-empty reply, and handler copies it into
     * taskListAll.
     */
    private List<FireCheckRecordDto> sendLists = new ArrayList<FireCheckRecordDto>();

    private View emptyView;
    private Button add_visitplan_btn;// 新建按钮
    /**
     * Set in onAttach, so it is null before the fragment is attached. Dialogs, the receiver
     * registration and every activity launch go through it.
     */
    private FragmentActivity mContext;
    private IFireInspectionBiz fireInspectionBizImpl;
    private LoadingDialog loadingDialog;
    /**
     * The rows on screen. Each adapter built here is given this same list object, so handler and
     * UploadReceiver change it in place and then call notifyDataSetChanged. It is touched only on
     * the main thread.
     */
    private List<FireCheckRecordDto> taskListAll = new ArrayList<FireCheckRecordDto>();

    private FireInspectionListAdapter adapter;
    /**
     * The last request type set for each tab by setKeyword. getType reads these, and type4 also
     * decides whether a clicked record opens in approval mode.
     */
    private int type1 = 1;
    private int type4 = 4;

    /**
     * Stays null until searchByKeyword runs, and is passed unchanged to every later fetch.
     */
    private String mKeyword;
    private XListVisibilityBottom xlBottom;
    private int sign = 0;    //0表示没有数据刷新，也没有加载数据，1表示正在加载数据
    /**
     * Page size sent with each request, so one fetch brings back at most 10 records.
     */
    private int max = 10;
    private int flag = 0;//0,检查任务,1,审核任务
    /**
     * Request type sent to the server. onCreate first sets it to 1 for flag 0 or 4 for flag 1; a
     * "type" argument or setKeyword can later replace it.
     */
    private int type = 1;
    /**
     * Hint code that showNullTip passes to setHintDisplay when the list is empty. getData sets 0
     * when data arrived, 1 on an empty result, 3 on an empty search and 4 on a CommonException; 4
     * is also the case that binds the retry button.
     */
    private int network_data = 0;
    private boolean isSearch = false;

    public static final int REFULSH = 1;
    private UploadReceiver uploadReceiver;
    private FireCacheHandler fireCacheHandler;
    /**
     * Form caches for resource id "80", loaded by getcacheData on a worker thread. getData and
     * UploadReceiver read them, and both skip their cache work while this is still null.
     */
    private List<FormCache> formCaches;

    final private String TAG = "FireInspectionFragment";

    /**
     * Every reply from the worker threads arrives here on the main thread, keyed by arg1: 1
     * refreshes the adapter, 2 and 3 handle one row's cache list, 10001, 10002 and 10003 answer an
     * initial load, a load-more and a refresh, and 10000 repeats a request.
     */
    private Handler handler = new Handler()//消息处理机制
    {
        @Override
        public void handleMessage(Message msg) {

                    // Clearing the busy flag first lets pull-to-refresh, load-more and item clicks
                    // work again once a network reply arrives.
                    if (msg.arg1 == 10001 || msg.arg1 == 10002 || msg.arg1 == 10003) {
                        sign = 0;
                    }

                    // Copies the page that getData just stored, picking the list that matches the
                    // tab. For a reply with no records this copy is whatever the list held before;
                    // threadInitData and threadRefresh empty it first, so a load or refresh with
                    // no results clears the screen.
                    List<FireCheckRecordDto> temporaryList = new ArrayList<FireCheckRecordDto>();
                    if (flag == 0) {
                        temporaryList.addAll(taskLists);
                    } else if (flag == 1) {
                        temporaryList.addAll(sendLists);
                    }

                    switch (msg.arg1) {
                        case 1:
                            if (adapter == null) {
                                // The adapter is given 2 whenever the request type is 5; every
                                // other type is passed on unchanged.
                                int is = type;
                                if (type == 5) {
                                    is = 2;
                                }
                                adapter = new FireInspectionListAdapter(mContext, taskListAll, flag, is, handler);
                                xlistview.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                            break;
                        case 2:
                            // Sent by chech_cache with the row index in arg2 and the filtered list
                            // in obj. The row's list is emptied and refilled in place, which keeps
                            // the identity that chech_cache searches for. An empty or missing list
                            // is left alone.
                            if (taskListAll.get(msg.arg2).getCacheList() != null && taskListAll.get(msg.arg2).getCacheList().size() > 0) {
                                taskListAll.get(msg.arg2).getCacheList().clear();
                                taskListAll.get(msg.arg2).getCacheList().addAll((List<FileItemList>) msg.obj);
                                adapter.notifyDataSetChanged();
                            }
                            break;
                        case 3:
                            if (taskListAll.get(msg.arg2).getCacheList() != null && taskListAll.get(msg.arg2).getCacheList().size() > 0) {
                                // Starts an upload of this row's cached items, but only when the
                                // row has any.
                                chech_cache(taskListAll.get(msg.arg2).getCacheList(), msg.arg2);
                            }
                            break;
                        case 10001:
                            // Reply to an initial load. The shown rows are replaced by the new
                            // page, and a new adapter is always set, even when one already exists.
                            setHintDisplay(2);
                            taskListAll.clear();
                            taskListAll.addAll(temporaryList);

                            int i1 = type;
                            if (type == 5)
                            {
                                i1 = 2;
                            }
                            adapter = new FireInspectionListAdapter(mContext, taskListAll, flag, i1, handler);
                            xlistview.setAdapter(adapter);
                            break;
                        case 10002:
                            // Reply to a load-more. Records are appended only when what is 1000.
                            // Any other what, including 1001 for an empty page, goes to
                            // dealCommonException with the message.
                            if (msg.what == 1000) {
                                taskListAll.addAll(temporaryList);
                                if (adapter == null) {
                                    int is = type;
                                    if (type == 5)
                                    {
                                        is = 2;
                                    }
                                    adapter = new FireInspectionListAdapter(mContext, taskListAll, flag, is, handler);
                                    xlistview.setAdapter(adapter);
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                CommonUtils.dealCommonException(getActivity(), msg, true);
                            }
                            xlistview.stopLoadMore();
                            break;
                        case 10003:
                            // Reply to a refresh. Rows are replaced as on a load, but an existing
                            // adapter is kept and only told that the data changed.
                            taskListAll.clear();
                            taskListAll.addAll(temporaryList);
                            int is2 = type;
                            if (adapter == null) {
                                if (type == 5)
                                {
                                    is2 = 2;
                                }
                                adapter = new FireInspectionListAdapter(mContext, taskListAll, flag, is2, handler);
                                xlistview.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                            // The refresh indicator is stopped with true only when records came
                            // back.
                            if (msg.what == 1000) {
                                xlistview.stopRefresh(true);
                            } else {
                                xlistview.stopRefresh(false);
                            }
                            break;
                        // Returns before showNullTip, so the hint stays as it is. arg2 names the
                        // request to repeat: 10001 reloads and 10003 refreshes.
                        case 10000:
                            // 重新加载请求，不更新提示
                            if (msg.arg2 == 10001) {
                                threadInitData();
                            } else if (msg.arg2 == 10003) {
                                threadRefresh();
                            }
                            return;
                        default:
                            break;
                    }

                    // Runs after every reply except 10000, including the cache replies 1, 2 and 3.
                    showNullTip();
        }

    };

    /**
     * Uploads one row's cached items on a worker thread and then updates that row with what was
     * actually sent. parameters must be the row's own cache list, because the row is found again
     * by object identity.
     */
    private void chech_cache(final List<FileItemList> parameters, final int position) {
        final List<FileItemList> parameters2 = new ArrayList<FileItemList>();
        // A separate copy is needed: case 2 empties the row's list, which is parameters itself,
        // before adding this copy back, so using the same list would leave the row empty.
        parameters2.addAll(parameters);


        new Thread(new Runnable() {
            @Override
            public void run() {
                Iterator<FileItemList> it = parameters2.iterator();
                try {
                    while (it.hasNext()) {
                        FileItemList x = it.next();
                        // Items whose cache record no longer exists are dropped, so only stored
                        // forms are uploaded and kept on the row.
                        FormCache currentFCache = fireCacheHandler.getCacheDetail(x.getCacheId());
                        if (currentFCache == null) {
                            it.remove();
                        }
                    }
                    // A CommonException is only printed; the finally block still updates the row
                    // with the filtered list.
                    fireCacheHandler.uploadFileItemList(parameters2);
                } catch (CommonException e) {
                    e.printStackTrace();
                } finally {
                    // The row is looked up again on the main thread, as the list may have
                    // changed while the upload ran.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < taskListAll.size(); i++) {
                                // Compared with ==, not equals. If a reload has replaced the row's
                                // list in the meantime, no row matches and nothing changes.
                                if (taskListAll.get(i).getCacheList() == parameters) {
                                    Message msg = handler.obtainMessage();
                                    msg.arg1 = 2;
                                    msg.arg2 = i;
                                    msg.obj = parameters2;
                                    // Called directly rather than sent, so the row update and
                                    // showNullTip run at once inside this posted runnable.
                                    handler.handleMessage(msg);
                                    break;
                                }
                            }
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are read before super.onCreate, and each one falls back to a default when no
        // bundle was passed.
        Bundle args = getArguments();
        flag = args != null ? args.getInt("flag") : 0;
        isSearch = args != null ? args.getBoolean("isSearch") : false;

        String types = args != null ? args.getString("type") : "";
        if (flag == 0) {
            type = 1;
        } else if (flag == 1) {
            type = 4;
        }

        if (StringUtils.isNotEmpty(types)) {//从搜索页面跳过来的
            // A "type" argument that is not a number throws NumberFormatException here.
            type = Integer.parseInt(types);
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a FragmentActivity, or this cast throws. The cache handler is built
        // here, so it is ready before onFragmentCreate starts any load.
        mContext = (FragmentActivity) activity;
        fireCacheHandler = new FireCacheHandler(mContext);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void onFragmentCreate(View view) {
        // Sets up the empty view, the receiver and the listeners, then either loads data or waits
        // for a search.
        fireInspectionBizImpl = new FireInspectionBizImpl();

        loadingDialog = new LoadingDialog(mContext);
        loadingDialog.setContent("正在获取信息...");


        //点击无数据时出现的页面
        emptyView = mContext.getLayoutInflater().inflate(R.layout.modular_visit_planvisit_emptyview, null);
        add_visitplan_btn = (Button) emptyView.findViewById(R.id.add_visitplan_btn);// 新建按钮
        add_visitplan_btn.setText("新建任务");
        emptyView.findViewById(R.id.add_templan_btn).setVisibility(View.GONE);

        //若是检查任务下面的无数据的页面包括新建
        if (flag == 0 && type1 == 1) {
            setTextClickTip("暂无检查任务");
            setXlistviewEmtryView(emptyView);

        } else if (flag == 1) {
            setTextClickTip("暂无审核任务");
        }

        // Listens for per-form upload results and for the end of all uploads. onDestroyView
        // unregisters it, so the two calls must stay paired.
        uploadReceiver = new UploadReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.mellerex.uploadfile");
        filter.addAction("UploadCacheService.finish");
        mContext.registerReceiver(uploadReceiver, filter);

        setListener();


        // In search mode nothing is fetched here; the list waits for searchByKeyword or
        // setKeyword, which call threadInitData.
        isSearch = getArguments().getBoolean("isSearch");
        if (isSearch)//从搜索页面跳转过来
        {
            setHintDisplay(2);
        } else {//正常流程
            threadInitData();
        }
    }

    @Override
    public void threadInitData() {
        sign = 1;
        taskLists.clear();
        sendLists.clear();
        setHintDisplay(0);
        // Both calls start their own threads and run side by side. getcacheData works on the rows
        // shown now, while getData attaches caches to the new page only if formCaches has already
        // been loaded.
        getcacheData();
        getData(10001);
    }

    void getcacheData() {
        // A snapshot taken on the main thread, so the worker thread never iterates taskListAll
        // while the handler changes it.
        final List<FireCheckRecordDto> taskLists2 = new ArrayList<FireCheckRecordDto>(taskListAll);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                formCaches = fireCacheHandler.getFormCacheList("80");//消防自查的id，

                // With no rows shown, formCaches is still reloaded, but no reply is sent.
                if (taskLists2.size() > 0) {
                    // The lists are built here and set on the shown rows on the main thread;
                    // reply 1 then refreshes them.
                    final List<List<FileItemList>> cacheLists = new ArrayList<List<FileItemList>>();
                    for (int i = 0; i < taskLists2.size(); i++) {
                        cacheLists.add(fireCacheHandler
                                .getFileItemList(formCaches, taskLists2.get(i).getId()));
                    }
                    // The setter is posted before reply 1 is sent on the same handler, so the main
                    // thread sets the cache lists first and the adapter refresh then shows them.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < taskLists2.size(); i++) {
                                taskLists2.get(i).setCacheList(cacheLists.get(i));
                            }
                        }
                    });

                    msg.arg1 = 1;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    @Override
    public void threadRefresh() {
        sign = 1;
        taskLists.clear();
        sendLists.clear();
        getcacheData();
        getData(10003);
    }

    @Override
    public void threadLoadMore() {
        sign = 1;
        getData(10002);
    }

    public void setListener() {
        // Passes scroll state to the xlBottom callback when one is set: touch scrolling hides the
        // bottom part, idle shows it again, and a fling changes nothing.
        xlistview.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // 当不滚动时
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        if (xlBottom != null)
                            xlBottom.visibilityBottom(View.VISIBLE);
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        if (xlBottom != null)
                            xlBottom.visibilityBottom(View.GONE);
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        break;
                    default:
                        break;
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }

        });
        xlistview.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                // sign is 1 while a fetch is running. A second pull only shows a toast and closes
                // the indicator, so two replies never race to replace the list.
                if (sign == 0) {
                    threadRefresh();
                } else {
                    ToastUtils.showMsgShort(mContext, "正在加载数据，请稍候");
                    xlistview.stopRefresh(true);
                }
            }

            @Override
            public void onLoadMore() {

                if (sign == 0) {
                    threadLoadMore();
                } else {
                    ToastUtils.showMsgShort(mContext, "正在加载数据，请稍候");
                    xlistview.stopLoadMore();
                }
            }
        });

        /**
         * 列表项点击监听器
         */
        xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // Positions are offset by one: position 0 is ignored, and position p opens
                // taskListAll entry p - 1. For example, tapping position 3 opens the fourth shown
                // record.
                if (arg2 != 0) {
                    if (sign == 0) {
                        FireCheckRecordDto fcDto = taskListAll.get(arg2 - 1);
                        int uiFlag = 0;
                        // Status "1" maps to uiFlag 1, "0" to 0, "2" to 2 and "3" to 3. Any other
                        // status keeps uiFlag at 0.
                        if (fcDto.getStatus().equals("1"))// 待提交
                        {
                            uiFlag = 1;
                        } else if (fcDto.getStatus().equals("0"))// 待审批
                        {
                            uiFlag = 0;
                        } else if (fcDto.getStatus().equals("2"))// 已审批
                        {
                            uiFlag = 2;
                        } else if (fcDto.getStatus().equals("3"))// 已打回
                        {
                            uiFlag = 3;
                        }

                        Intent intent = new Intent(mContext, FireFightingDetailsActivity.class);
                        // Approval mode depends on the current type, not on flag. After
                        // setKeyword(1, x) it holds only while type is still x.
                        if (type == type4)// 带审批
                        {
                            intent.putExtra("isApproval", true);
                        } else {
                            intent.putExtra("isApproval", false);
                        }
                        intent.putExtra("id", fcDto.getId());
                        intent.putExtra("personnelType", "0");
                        intent.putExtra("uiFlag", uiFlag);
                        // Started through the host activity, so the result goes to the activity's
                        // onActivityResult, not to this fragment.
                        mContext.startActivityForResult(intent,
                                FireInspectionRecordActivity.Task_Detail_Result);
                    } else {
                        ToastUtils.showMsgShort(mContext, "正在加载数据，请稍候");
                    }
                }
            }
        });

        //巡检 没有数据时，点击新建任务按钮
        add_visitplan_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // Opens the new-task screen from the empty view, with result code Task_Add_Result
                // on the host activity.
                intent = new Intent(mContext, FireInspectionAdd.class);
                intent.putExtra("personnerType", 0);
                intent.putExtra("sign", 2);
                mContext.startActivityForResult(intent, FireInspectionRecordActivity.Task_Add_Result);
            }
        });

    }

    /**
     * Fetches one page on a worker thread. msg_arg1 names the request, and its value is sent back
     * as arg1 so the handler knows how to merge the page.
     */
    private void getData(final int msg_arg1) {
        // 设置请求需要的session
        URLs.jsessionId = LoginInfo.getSessionId(mContext);
        new Thread(new Runnable() {

            @Override
            public void run() {
                Message msg = new Message();
                msg.arg1 = msg_arg1;

                try {
                    String lastId = "";
                    // Only load-more sends a cursor. For example, if the last page for flag 0
                    // ended with a record whose id is "57", the next request passes "57" with max
                    // 10. A load or refresh sends "".
                    if (msg_arg1 == 10002) {
                        if (flag == 0 && taskLists.size() > 0) {
                            lastId = taskLists.get(taskLists.size() - 1).getId();
                        } else if (flag == 1 && sendLists.size() > 0) {
                            lastId = sendLists.get(sendLists.size() - 1).getId();
                        }
                    }

                    // 网络获取检查记录数据
                    FireCheckRecordListDto pld = fireInspectionBizImpl
                            .getCheckRecordList(type, mKeyword, lastId, max);
                    List<FireCheckRecordDto> notices = pld.getCheckingRecordDetailList();
                    // A null or empty list counts as no data, with what 1001.
                    if (notices != null && notices.size() > 0) {
                        if (formCaches != null && formCaches.size() > 0) {
                            for (int i = 0; i < notices.size(); i++) {
                                notices.get(i).setCacheList(fireCacheHandler.getFileItemList(formCaches, notices.get(i).getId()));
                                Log.e(TAG, "notices=" + notices.toString());
                            }
                        }

                        // Only the list for the current tab is filled; the other one is left as it
                        // is.
                        if (flag == 0) {
                            taskLists.clear();
                            taskLists.addAll(notices);
                        } else if (flag == 1) {
                            sendLists.clear();
                            sendLists.addAll(notices);
                        }

                        // 1000 is the only what that handler treats as success for load-more and
                        // refresh.
                        msg.what = 1000;
                        network_data = 0;
                    } else {
                        msg.what = 1001;
                        // Empty results are marked separately for search mode, so showNullTip
                        // shows a different hint.
                        if (isSearch) {
                            network_data = 3;
                        } else {
                            network_data = 1;
                        }
                    }
                } catch (CommonException e) {
                    // what carries the exception's status and obj carries the exception itself,
                    // for dealCommonException in the load-more path.
                    msg.what = e.getStatus();
                    msg.obj = e;
                    network_data = 4;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The reply is sent on every path, so sign is always cleared and the refresh or
                // load-more indicator always stops.
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Picks the hint for the current rows. When the list is empty, the click handler that reloads
     * is bound to the retry button after an error, and to linearTop otherwise.
     */
    private void showNullTip() {
        if (taskListAll == null || taskListAll.size() == 0) {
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

    /**
     * fs 0 stores mType for the check tab and fs 1 for the review tab, and the chosen one becomes
     * the request type. Any other fs leaves type unchanged, but the list is reloaded in every
     * case.
     */
    public void setKeyword(int fs, int mType) {
        if (fs == 0) {
            type1 = mType;
            type = type1;
        } else if (fs == 1) {
            type4 = mType;
            type = type4;
        }
        threadInitData();
    }

    /**
     * Any value other than 0 returns the review tab's type.
     */
    public int getType(int mFlag) {
        return mFlag == 0 ? type1 : type4;
    }

    /**
     * The keyword is kept for all later fetches, including refresh and load-more, until it is
     * replaced.
     */
    public void searchByKeyword(String keyword) {
        this.mKeyword = keyword;
        threadInitData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The callback is optional; the scroll listener checks it for null before each use.
     */
    public void setXListVisibilityBottom(XListVisibilityBottom mxlistBottom) {
        this.xlBottom = mxlistBottom;
    }

    /**
     * Receives View.VISIBLE when scrolling stops and View.GONE when touch scrolling starts.
     */
    public interface XListVisibilityBottom {

        void visibilityBottom(int isv);
    }

    @Override
    public void onDestroyView() {
        // Matches the registration in onFragmentCreate.
        if (uploadReceiver != null) {
            mContext.unregisterReceiver(uploadReceiver);
        }
        super.onDestroyView();
    }

    /**
     * Runs on the main thread and updates the shown rows from upload broadcasts. A form cache is
     * tied to a row through the "superId" value in its JSON form data, which must equal the row's
     * id.
     */
    class UploadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // When all uploads have finished, the caches are reloaded and applied to the shown
            // rows again.
            if (intent.getAction().equals("UploadCacheService.finish")) {//全部上传完成的标志
                getcacheData();
                return;
            }


            String isSucess = intent.getStringExtra("formCache");
            String cacheId = intent.getStringExtra("formId");

            String resourcesId = intent.getStringExtra("resourcesId");
            Log.e(TAG, "isSucess=" + isSucess + ",cacheId=" + cacheId + ",resourcesId=" + resourcesId);
            // Only broadcasts for resource "80" are handled, and only after formCaches has been
            // loaded.
            if (resourcesId.equals("80") && formCaches != null)
            {
                // A flush broadcast removes the cache from formCaches and resets only a matching
                // item whose status is "1" to "0". isSucess is not read on this path.
                if (intent.getBooleanExtra("flush", false)) {
                    for (FormCache formCache : formCaches) {
                        if (formCache.getCacheId().equals(cacheId)) {
                            // Removing during the for-each is followed by a break out of this
                            // loop, so the iterator is never advanced after the change.
                            formCaches.remove(formCache);
                            String formData = formCache.getFormData();
                            Map<String, Object> formMap = JsonUtils.getMapFromJson(formData);
                            // Forms without a superId, or with an empty one, change no row; on the
                            // flush and success paths they are still removed from formCaches.
                            if (formMap.containsKey("superId")) {
                                String superId = formMap.get("superId").toString();
                                if(StringUtils.isNotEmpty(superId)) {
                                    for (int i = 0; i < taskListAll.size(); i++) {
                                        if (superId.equals(taskListAll.get(i).getId())) {
                                            if (taskListAll.get(i).getCacheList() != null && taskListAll.get(i).getCacheList().size() > 0) {
                                                for (FileItemList fileItemList : taskListAll.get(i).getCacheList()) {
                                                    if (fileItemList.getCacheId().equals(cacheId)
                                                            && "1".equals(fileItemList.getfireCacheUploadStatus())) {
                                                        fileItemList.setfireCacheUploadStatus("0");
                                                        adapter.notifyDataSetChanged();
                                                        break;
                                                    }
                                                }
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                            break;
                        }
                    }
                    return;
                }

                // An empty result changes nothing. "true" removes the item, and any other value
                // marks it as failed.
                if (StringUtils.isNotEmpty(isSucess)) {
                    //成功的状态
                    if ("true".equals(isSucess)) {
                        // On success the cache leaves formCaches and its item leaves the row, so
                        // the row no longer shows it as pending.
                        for (FormCache formCache : formCaches) {
                            if (formCache.getCacheId().equals(cacheId)) {
                                formCaches.remove(formCache);
                                String formData = formCache.getFormData();
                                Map<String, Object> formMap = JsonUtils.getMapFromJson(formData);
                                if (formMap.containsKey("superId")) {
                                    String superId = formMap.get("superId").toString();
                                    if(StringUtils.isNotEmpty(superId)) {
                                        for (int i = 0; i < taskListAll.size(); i++) {
                                            if (superId.equals(taskListAll.get(i).getId())) {
                                                if (taskListAll.get(i).getCacheList() != null && taskListAll.get(i).getCacheList().size() > 0) {
                                                    for (FileItemList fileItemList : taskListAll.get(i).getCacheList()) {
                                                        if (fileItemList.getCacheId().equals(cacheId)) {
                                                            // The break that follows keeps the row's list from
                                                            // being iterated again after the removal.
                                                            taskListAll.get(i).getCacheList().remove(fileItemList);
                                                            adapter.notifyDataSetChanged();
                                                            break;
                                                        }
                                                    }
                                                }
                                                break;
                                            }
                                        }
                                    }
                                }
                                break;
                            }
                        }
                    } else {
                        // On failure the cache stays in formCaches, and the item's upload status
                        // is set to "1".
                        for (FormCache formCache : formCaches) {
                            if (formCache.getCacheId().equals(cacheId)) {
                                String formData = formCache.getFormData();
                                Map<String, Object> formMap = JsonUtils.getMapFromJson(formData);
                                if (formMap.containsKey("superId")) {
                                    String superId = formMap.get("superId").toString();
                                    if(StringUtils.isNotEmpty(superId)) {
                                        for (int i = 0; i < taskListAll.size(); i++) {
                                            if (superId.equals(taskListAll.get(i).getId())) {
                                                if (taskListAll.get(i).getCacheList() != null && taskListAll.get(i).getCacheList().size() > 0) {
                                                    for (FileItemList fileItemList : taskListAll.get(i).getCacheList()) {
                                                        if (fileItemList.getCacheId().equals(cacheId)) {
                                                            fileItemList.setfireCacheUploadStatus("1");
                                                            adapter.notifyDataSetChanged();
                                                            break;
                                                        }
                                                    }
                                                }
                                                break;
                                            }
                                        }
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

}
