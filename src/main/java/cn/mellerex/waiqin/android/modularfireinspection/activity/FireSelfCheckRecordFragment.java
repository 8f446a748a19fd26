/*
 * Shows a paged list of fire self-check records from a business service and marks, on each record,
 * the locally cached forms of resource "80" that are waiting to upload. Worker threads fetch pages
 * (getData) and cache lists (getcacheData), then hand the results to the main-thread handler as
 * messages whose arg1 selects the action. The handler merges taskLists, the latest page, into
 * taskListAll, the shown rows, and resets the busy flag sign. Refresh, load-more and item clicks
 * are refused while sign is 1. A broadcast receiver updates each row's upload status as cache
 * uploads progress, and chech_cache uploads one row's cache list.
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
import cn.mellerex.waiqin.android.modularvisit.dto.VisitRecordFilterDto;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 消防自查记录
 */
public class FireSelfCheckRecordFragment extends XListviewFragment {

    /**
     * Created by whichever handler case first has rows to show and reused afterwards; case 10001
     * always replaces it.
     */
    private FireInspectionListAdapter adapter;

    private Button add_visitplan_btn;
    private LoadingDialog loadingDialog;
    private FragmentActivity mContext;

    private View emptyView;

    /**
     * Most recent page returned by getData; the id of its last row is the cursor for the next
     * load-more. It is filled on a worker thread and read on the main thread.
     */
    private List<FireCheckRecordDto> taskLists = new ArrayList<FireCheckRecordDto>();
    /**
     * Rows the list shows, which every adapter is built on, so the list object is only cleared and
     * refilled and never replaced.
     */
    private List<FireCheckRecordDto> taskListAll = new ArrayList<FireCheckRecordDto>();

    /**
     * Set to 1 when a fetch starts and back to 0 when the handler gets the reply; the listeners
     * check it to refuse overlapping requests.
     */
    private int sign = 0;
    /**
     * Page size sent with each page request.
     */
    private int max = 10;
    /**
     * Query type sent to the service and the adapter and set by setKeyword; when it is 2,
     * showNullTip hides the empty view.
     */
    private int type = 1;
    /**
     * Hint code for showNullTip: 0 after a page with rows, 1 after an empty page, 4 after a
     * CommonException, and unchanged after any other exception.
     */
    private int network_data = 0;


    private IFireInspectionBiz fireInspectionBizImpl;

    /**
     * Filter sent with every page request; setKeyword replaces it.
     */
    private VisitRecordFilterDto mVrFilterDto = new VisitRecordFilterDto();
    private UploadReceiver uploadReceiver;
    //消防缓存
    private FireCacheHandler fireCacheHandler;
    /**
     * Cached forms of resource "80", loaded by getcacheData on a worker thread and read by getData
     * and the receiver; null until the first load finishes.
     */
    private List<FormCache> formCaches;

    public static final int REFULSH = 1;

    private final String TAG = "FireSelfCheckRecordFragment";

    /**
     * Optional listener told to show or hide a bottom view as scrolling stops and starts.
     */
    private XListVisibilityBottom xlBottom;

    /**
     * Uploads one row's cache entries on a worker thread, dropping entries whose cache record is
     * gone, then writes the pruned list back into that row. The row is found by identity, so
     * parameters must be the very list object a row holds, or no write-back happens.
     */
    private void chech_cache(final List<FileItemList> parameters, final int position) {
        //新建一个parameters,并且把list拷贝进去,去除的时候就不会闪退了.
        final List<FileItemList> parameters2 = new ArrayList<FileItemList>();
        parameters2.addAll(parameters);

        // parameters is left intact here so it still matches its row by identity later, and case 2
        // can clear it and refill it from parameters2 without losing entries.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Iterator<FileItemList> it = parameters2.iterator();
                    while (it.hasNext()) {
                        FileItemList x = it.next();
                        FormCache currentFCache;
                        // A null detail means the cached form no longer exists; removing through
                        // the iterator avoids a ConcurrentModificationException.
                        currentFCache = fireCacheHandler.getCacheDetail(x.getCacheId());
                        if (currentFCache == null)
                            it.remove();
                    }
                    // If a CommonException is thrown, the finally block still writes the pruned
                    // list back.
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
                                if (taskListAll.get(i).getCacheList() == parameters) {
                                    Message msg = handler.obtainMessage();
                                    msg.arg1 = 2;
                                    msg.arg2 = i;
                                    msg.obj = parameters2;
                                    // handleMessage is called directly rather than sent, so case 2
                                    // runs inside this posted runnable with arg2 as the row index
                                    // just found; showNullTip runs after it.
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

    /**
     * Runs on the main thread and dispatches on arg1: 1 means cache lists are ready, 2 writes back
     * an uploaded row, 3 uploads a row, 10000 starts an init or a refresh, and 10001 to 10003 are
     * page replies. For page replies, what is 1000 with rows, 1001 with none, or a CommonException
     * status with the exception in obj.
     */
    private Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            // Clearing sign on every network reply allows the next refresh, load-more or item
            // click. This holds even for replies that end in a failure.
            if (msg.arg1 == 10001 || msg.arg1 == 10002 || msg.arg1 == 10003) {
                sign = 0;//重置刷新,加载触发机制
            }
            /**
             * msg.arg1=1传进来与cashlist数据匹配后的数据
             * msg.arg1=2传进来上传过的数据，随adapter更新后更新，给定缓存状态
             */
            switch (msg.arg1) {
                // arg1=1 is the result of getcacheData: the shown records (the same row objects) with their
                // cache lists filled in.
                case 1:
                    if (adapter == null) {
                        adapter = new FireInspectionListAdapter(mContext, taskListAll, 2, type, handler);
                        xlistview.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 2: //两个地方要修改，1，本身的状态更新，2，状态为已处理了，所以展示的是处理不了，
                    // Only a row that still has entries is refreshed. For example, a row with two
                    // entries, one of whose caches is gone, ends up holding the single remaining
                    // entry.
                    if (taskListAll.get(msg.arg2).getCacheList() != null && taskListAll.get(msg.arg2).getCacheList().size() > 0) {
                        taskListAll.get(msg.arg2).getCacheList().clear();
                        taskListAll.get(msg.arg2).getCacheList().addAll((List<FileItemList>) msg.obj);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 3:
                    // arg2 is a row index; a row without cache entries starts no upload.
                    if (taskListAll.get(msg.arg2).getCacheList() != null && taskListAll.get(msg.arg2).getCacheList().size() > 0) {
                        chech_cache(taskListAll.get(msg.arg2).getCacheList(), msg.arg2);
                    }
                    break;
                case 10000://去初始数据或者刷新数据
                    if (msg.arg2 == 10001) {
                        threadInitData();
                    } else if (msg.arg2 == 10003) {
                        threadRefresh();
                    }
                    // return skips showNullTip, since the fetch just started has no reply yet.
                    return;
                case 10001://初始化数据
                    setHintDisplay(2);
                    // Rows are replaced whatever what says. After an empty or failed reply,
                    // taskLists was already cleared by threadInitData, so the list ends up empty
                    // and showNullTip shows the hint for network_data.
                    taskListAll.clear();
                    taskListAll.addAll(taskLists);
                    // A new adapter is built every time here, while the other cases reuse the
                    // existing one.
                    adapter = new FireInspectionListAdapter(mContext, taskListAll, 2, type, handler);
                    xlistview.setAdapter(adapter);
                    break;
                case 10002://加载更多数据
                    // Only a page with rows is appended; an empty page (1001) or an error status
                    // is handed to dealCommonException together with the message.
                    if (msg.what == 1000) {
                        taskListAll.addAll(taskLists);
                        if (adapter == null) {
                            adapter = new FireInspectionListAdapter(mContext, taskListAll, 2, type, handler);
                            xlistview.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        CommonUtils.dealCommonException(getActivity(), msg, true);
                    }
                    xlistview.stopLoadMore();
                    break;
                case 10003://当前页刷新数据
                    // Refresh replaces the rows even on failure; what only decides the flag passed
                    // to stopRefresh.
                    taskListAll.clear();
                    taskListAll.addAll(taskLists);
                    if (adapter == null) {
                        adapter = new FireInspectionListAdapter(mContext, taskListAll, 2, type, handler);
                        xlistview.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    if (msg.what == 1000) {
                        xlistview.stopRefresh(true);
                    } else {
                        xlistview.stopRefresh(false);
                    }
                    break;
                default:
                    break;
            }
            // Runs after every case except 10000.
            showNullTip();
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        @SuppressWarnings("unused")
        Bundle bundle = getArguments();
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a FragmentActivity. The cache handler is built here so it exists before
        // onFragmentCreate starts the first load.
        mContext = (FragmentActivity) activity;
        fireCacheHandler = new FireCacheHandler(mContext); //解决的是刷新列表时候做初始化化
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void onFragmentCreate(View view) {
        // Sets up the service, dialog and empty view, registers the receiver, wires the listeners
        // and starts the first load. add_visitplan_btn must be found before setListener, which
        // sets its click listener.
        fireInspectionBizImpl = new FireInspectionBizImpl();
        loadingDialog = new LoadingDialog(mContext);
        loadingDialog.setContent("正在获取信息...");
        emptyView = mContext.getLayoutInflater().inflate(R.layout.modular_visit_planvisit_emptyview, null);
        add_visitplan_btn = (Button) emptyView.findViewById(R.id.add_visitplan_btn);
        add_visitplan_btn.setText("新建任务");
        emptyView.findViewById(R.id.add_templan_btn).setVisibility(View.GONE);
        setTextClickTip("暂无检查任务");
        setXlistviewEmtryView(emptyView);
        //缓存实现
        uploadReceiver = new UploadReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.mellerex.uploadfile");
        filter.addAction("UploadCacheService.finish");
        // Registered without a handler, so onReceive runs on the main thread, where taskListAll is
        // also changed. onDestroyView unregisters it.
        mContext.registerReceiver(uploadReceiver, filter);
        setListener();
        threadInitData();
    }

    /**
     * Reloads cached forms of resource "80" and attaches them by record id to the shown records.
     * The lists are built on the worker thread and set on the shown rows on the main thread
     * before the message arrives. Nothing is posted when no records are shown yet.
     */
    void getcacheData() {
        // Snapshot of the rows as they are now, and cache lists attach to these objects. In
        // threadInitData and threadRefresh this runs before getData, so it holds the rows from
        // before the reload, not the ones the new page brings.
        final List<FireCheckRecordDto> recordists = new ArrayList<FireCheckRecordDto>(taskListAll);
        new Thread(new Runnable() {
            public void run() {
                Message msg = handler.obtainMessage();
                // Also refreshes the shared formCaches, which getData uses to attach caches to new
                // pages.
                formCaches = fireCacheHandler.getFormCacheList("80");
                if (recordists.size() > 0) {
                    final List<List<FileItemList>> cacheLists = new ArrayList<List<FileItemList>>();
                    for (int i = 0; i < recordists.size(); i++) {
                        // For example, 3 snapshot rows give 3 lists, with index i in cacheLists
                        // matching row i of the snapshot.
                        cacheLists.add(fireCacheHandler.getFileItemList(formCaches, recordists.get(i).getId()));
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < recordists.size(); i++) {
                                recordists.get(i).setCacheList(cacheLists.get(i));
                            }
                        }
                    });
                    msg.arg1 = 1;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * Starts a fresh load: it marks the fragment busy and drops the last page so no cursor is
     * sent. It then shows hint 0, reloads caches and requests the first page as 10001.
     */
    @Override
    public void threadInitData() {
        sign = 1;
        taskLists.clear();
        setHintDisplay(0);
        getcacheData();
        getData(10001);
    }


    @Override
    public void threadRefresh() {
        sign = 1;
        taskLists.clear();
        getcacheData();
        getData(10003);
    }


    @Override
    public void threadLoadMore() {
        sign = 1;
        getData(10002);
    }


    /**
     * Needs xlistview and add_visitplan_btn to be set before it is called.
     */
    public void setListener() {
        xlistview.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // Idle shows the bottom view and touch scrolling hides it; other states change
                    // nothing.
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        if (xlBottom != null)
                            xlBottom.visibilityBottom(View.VISIBLE);
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        if (xlBottom != null)
                            xlBottom.visibilityBottom(View.GONE);
                        break;
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }

        });
        xlistview.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                // While busy, the pull is ended at once with a toast and stopRefresh(true).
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
        xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Position 0 is not a record, so row i of taskListAll is at position i+1. For
                // example, a tap at position 3 opens taskListAll.get(2).
                if (arg2 != 0) {
                    if (sign == 0) {
                        FireCheckRecordDto fcDto = taskListAll.get(arg2 - 1);
                        int uiFlag = 0;
                        // Status "3" maps to uiFlag 4, and "0", "1" and "2" map to themselves; any
                        // other status leaves uiFlag at 0.
                        if (fcDto.getStatus().equals("3")) {
                            uiFlag = 4;
                        } else if (fcDto.getStatus().equals("0")) {
                            uiFlag = 0;
                        } else if (fcDto.getStatus().equals("1")) {
                            uiFlag = 1;
                        } else if (fcDto.getStatus().equals("2")) {
                            uiFlag = 2;
                        }
                        Intent intent = new Intent(mContext, FireFightingDetailsActivity.class);
                        intent.putExtra("id", fcDto.getId());
                        intent.putExtra("isApproval", true);
                        intent.putExtra("personnelType", "1");
                        intent.putExtra("uiFlag", uiFlag);
                        // Started through the host activity with request code 123, so the result
                        // is delivered to that activity's onActivityResult.
                        mContext.startActivityForResult(intent, 123);
                    } else {
                        ToastUtils.showMsgShort(mContext, "正在加载数据，请稍候");
                    }
                }

            }
        });
        add_visitplan_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, FireInspectionAdd.class);
                intent.putExtra("sign", 2);
                intent.putExtra("personnerType", 1);
                mContext.startActivityForResult(intent, 123);
            }
        });

    }

    /**
     * 分页查询检查记录
     * @param msg_arg1 switch用的标志变量
     */
    private void getData(final int msg_arg1) {
        // The session id is set on the calling thread before the worker starts.
        URLs.jsessionId = LoginInfo.getSessionId(mContext);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A message is sent after any Exception as well, so the handler always gets to
                // clear sign.
                Message msg = new Message();
                msg.arg1 = msg_arg1;
                try {
                    // 获取网络数据
                    String lastId = "";
                    // Only load-more sends a cursor: the id of the last row in the previous page.
                    // For example, a 10-row page ending with id "r10" gives lastId "r10" and max
                    // 10, and with no previous page lastId stays "".
                    if (msg_arg1 == 10002) {
                        if (taskLists.size() > 0)
                            lastId = taskLists.get(taskLists.size() - 1).getId();
                    }
                    FireCheckRecordListDto pld = fireInspectionBizImpl.getFireSelfCheckRecordLis(type, mVrFilterDto, lastId, max);
                    List<FireCheckRecordDto> notices = pld.getCheckingRecordDetailList();
                    if (notices != null && notices.size() > 0) {
                        // 和缓存进行匹配
                        if (formCaches != null && formCaches.size() > 0) {
                            for (int i = 0; i < notices.size(); i++) {
                                notices.get(i).setCacheList(fireCacheHandler.getFileItemList(formCaches, notices.get(i).getId()));
                            }
                        }
                        //添加数据
                        taskLists.clear();
                        taskLists.addAll(notices);
                        msg.what = 1000;
                        network_data = 0;
                    } else {
                        msg.what = 1001;
                        network_data = 1;
                    }
                } catch (CommonException e) {
                    // The exception's status goes in what and the exception in obj for
                    // dealCommonException; taskLists keeps its old contents.
                    msg.what = e.getStatus();
                    msg.obj = e;
                    network_data = 4;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * With no rows, shows the hint for network_data and makes a tap reload from the first page: on
     * the retry button after a CommonException (4), otherwise on linearTop. With rows, it shows
     * hint 2.
     */
    private void showNullTip() {
        if (taskListAll == null || taskListAll.size() == 0) {
            setHintDisplay(network_data);
            if (this.type == 2) {
                setXListViewEmtryViewVisibility(View.GONE);
            }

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
     * Replaces the type and filter, then reloads from the first page without checking sign.
     */
    public void setKeyword(int mType, VisitRecordFilterDto vrFilterDto) {
        this.type = mType;
        this.mVrFilterDto = vrFilterDto;
        threadInitData();
    }

    /**
     * Returns the current query type.
     */
    public int getType(int mFlag) {
        return type;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void setXListVisibilityBottom(XListVisibilityBottom mxlistBottom) {
        xlBottom = mxlistBottom;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onFragmentCreate.
        if (uploadReceiver != null)
            mContext.unregisterReceiver(uploadReceiver);
        super.onDestroyView();
    }


    /**
     * Follows cache uploads of resource "80". The finish action reloads all cache lists. Other
     * broadcasts carry formId, formCache and resourcesId and update the row whose id equals the
     * cached form's superId. Nothing changes before formCaches is loaded.
     */
    class UploadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("UploadCacheService.finish")) {
                //缓存上传完毕，重新获取缓存数据,并初始化列表数据;
                getcacheData();
            } else {
                String isSucess = intent.getStringExtra("formCache");//缓存还未处理,返回缓存,已经处理了的没有数据传回来
                String cacheId = intent.getStringExtra("formId");
                if (intent.getStringExtra("resourcesId").equals("80") && formCaches != null) {
                    // During a flush, the form is dropped from formCaches and its entry goes from
                    // status "1" back to "0"; entries in any other status are left alone.
                    if (intent.getBooleanExtra("flush", false)) {//上传缓存中
                        for (FormCache formCache : formCaches) {
                            if (formCache.getCacheId().equals(cacheId)) {
                                // Removing while iterating works here only because the loop breaks
                                // right after, before the iterator advances again.
                                formCaches.remove(formCache);
                                String formData = formCache.getFormData();
                                Map<String, Object> formMap = JsonUtils.getMapFromJson(formData);
                                // The form data is JSON whose superId key links the cached form to
                                // a record id; a form without that key, or with an empty superId,
                                // changes no row.
                                if (formMap.containsKey("superId")) {
                                    String superId = formMap.get("superId").toString();
                                    if (StringUtils.isNotEmpty(superId)) {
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
                                                // Only the first row with that id is looked at.
                                                break;
                                            }
                                        }
                                    }

                                }
                                break;
                            }
                        }

                    } else if (!StringUtils.isNotEmpty(isSucess)) {//到达服务器）
                        for (FormCache formCache : formCaches) { //更新缓存 上传中1，
                            if (formCache.getCacheId().equals(cacheId)) {
                                String formData = formCache.getFormData();
                                Map<String, Object> formMap = JsonUtils.getMapFromJson(formData);
                                if (formMap.containsKey("superId")) {
                                    String superId = formMap.get("superId").toString();
                                    if (StringUtils.isNotEmpty(superId)) {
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
                    } else if ("true".equals(isSucess)) {
                        for (FormCache formCache : formCaches) {
                            if (formCache.getCacheId().equals(cacheId)) {
                                formCaches.remove(formCache);
                                String formData = formCache.getFormData();
                                Map<String, Object> formMap = JsonUtils.getMapFromJson(formData);
                                if (formMap.containsKey("superId")) {
                                    String superId = formMap.get("superId").toString();
                                    if (StringUtils.isNotEmpty(superId)) {
                                        for (int i = 0; i < taskListAll.size(); i++) {
                                            if (superId.equals(taskListAll.get(i).getId())) {
                                                if (taskListAll.get(i).getCacheList() != null && taskListAll.get(i).getCacheList().size() > 0) {
                                                    for (FileItemList fileItemList : taskListAll.get(i).getCacheList()) {
                                                        if (fileItemList.getCacheId().equals(cacheId)) {
                                                            // Removal inside the for-each loop is followed at
                                                            // once by a break, so the iterator is not advanced
                                                            // again.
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
                    }
                }
            }
        }
    }

    /**
     * Receives View.VISIBLE when scrolling settles and View.GONE when a touch scroll starts.
     */
    public interface XListVisibilityBottom {
        void visibilityBottom(int visibility);
    }
}
