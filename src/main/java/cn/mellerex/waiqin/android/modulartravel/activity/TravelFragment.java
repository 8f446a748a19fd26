/*
 * Shows travel records in a pull-to-refresh list for one of two roles chosen by the "flag"
 * argument: 0 merges unsent forms from the local cache with records fetched from the server, and 1
 * shows only fetched records. Loads run on background threads that fill shared lists and then post
 * a Message to the handler, whose arg1 picks the step and whose what of 1000 marks success. The
 * handler then rebuilds taskListAll, which backs both the adapter and item clicks. For role 0 the
 * cache read must finish first, and its message starts the network load. The sign field stays 1
 * while a load is running and blocks refresh, load-more and item clicks until the handler clears
 * it.
 */
package cn.mellerex.waiqin.android.modulartravel.activity;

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
import cn.mellerex.common.library.cache.biz.ICacheBiz;
import cn.mellerex.common.library.cache.biz.impl.CacheBizImpl;
import cn.mellerex.common.library.common.URLs;
import cn.mellerex.common.library.db.entity.FileCache;
import cn.mellerex.common.library.db.entity.FormCache;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.fragment.XListviewFragment;
import cn.mellerex.common.library.service.FileItemInfo;
import cn.mellerex.common.library.service.FileItemList;
import cn.mellerex.common.library.service.QiLiuHttpUploadFileService;
import cn.mellerex.common.library.utils.CommonUtils;
import cn.mellerex.common.library.utils.JsonUtils;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.LoadingDialog;
import cn.mellerex.common.library.widget.XListView;
import cn.mellerex.waiqin.android.modularleave.dto.LeaveDto;
import cn.mellerex.waiqin.android.modularleave.dto.LeaveListDto;
import cn.mellerex.waiqin.android.modulartravel.adapter.TravelListAdapter;
import cn.mellerex.waiqin.android.modulartravel.biz.ITravelBiz;
import cn.mellerex.waiqin.android.modulartravel.biz.impl.TravelBizImpl;
import cn.mellerex.waiqin.android.modularvisit.dto.VisitRecordFilterDto;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 出差记录 Fragment
 */
public class TravelFragment extends XListviewFragment {
    private View emptyView;
    private TravelListAdapter adapter;
    /**
     * Unsent forms read from the local cache, each marked hasUploadForm "false" and state "0";
     * only used for role 0.
     */
    private List<LeaveDto> taskCacheLists = new ArrayList<LeaveDto>();//缓存数据
    /**
     * The latest page fetched for role 0; getData replaces its contents, so it holds one page, and
     * its last id is the cursor for load-more.
     */
    private List<LeaveDto> sendLists = new ArrayList<LeaveDto>();//后台获取数据
    /**
     * The latest page fetched for role 1, replaced on each successful fetch in the same way as
     * sendLists.
     */
    private List<LeaveDto> taskLists = new ArrayList<LeaveDto>();//后台获取数据
    /**
     * The list the adapter shows; item clicks index it at position minus one, and cache retries
     * index it with arg2.
     */
    private List<LeaveDto> taskListAll = new ArrayList<LeaveDto>();
    private LoadingDialog loadingDialog;
    private ICacheBiz iCacheBiz;
    private XListVisibilityBottom xlBottom;

    private FragmentActivity mContext;
    /**
     * Type kept from setKeyword when filterState is 1; getType returns it for any nonzero role.
     */
    private int type2 = 1;
    /**
     * Busy flag: 1 from the start of a load until the handler receives its message, 0 otherwise.
     */
    private int sign = 0;
    /**
     * Page size passed to getTravelRecords.
     */
    private int max = 10;
    private int flag = 0;//判断角色 0表示员工，1表示上级
    private FileItemList parameter = new FileItemList();
    private ITravelBiz travelBizImpl;
    private FormCache currentFCache;
    private RefreshContactReceiver refreshReceiver;
    private Button add_visitplan_btn;
    /**
     * Type passed to getTravelRecords; set from flag in onCreate and from setKeyword.
     */
    private int type = 0;
    /**
     * Hint code used by showNullTip when the list is empty: 0 after a non-empty page, 1 after an
     * empty page, 4 after a CommonException.
     */
    private int network_data = 0;
    private VisitRecordFilterDto vrFilterDto = new VisitRecordFilterDto();

    /**
     * No-arg Handler, so messages run on the looper of the thread that constructs the fragment;
     * the adapter also gets this handler.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Cleared first, so every message, failures included, re-enables refresh, load-more
            // and clicks.
            sign = 0;
            List<LeaveDto> temporaryList = new ArrayList<LeaveDto>();
            if (flag == 1) {
                temporaryList.addAll(taskLists);
            } else if (flag == 0) {
                // Role 0: the first fetched record that equals a cached one, by LeaveDto.equals,
                // leaves sendLists and replaces the cached entry at the same index, flagged
                // "false". Example: cache [A, B], fetch [X, B] gives sendLists [X], cache [A, B']
                // and a merged list [A, B', X]. The break stops after one match per message.
                for (int i = 0; i < sendLists.size(); i++) {
                    if (taskCacheLists.contains(sendLists.get(i))) {
                        LeaveDto photoDto = sendLists.remove(i);
                        int k = taskCacheLists.indexOf(photoDto);
                        taskCacheLists.remove(photoDto);
                        photoDto.setHasUploadForm("false");
                        taskCacheLists.add(k, photoDto);
                        break;
                    }
                }
                // Cached entries come first, then the fetched page.
                temporaryList.addAll(taskCacheLists);
                temporaryList.addAll(sendLists);
            }
            switch (msg.arg1) {
                // arg2 carries the request type that getCacheRecord was given, so the cache step
                // chains to a full load or a refresh. The return skips showNullTip so no empty
                // hint flashes between the two steps.
                case 10000://缓存读取完成
                    if (msg.arg2 == 10001) {
                        threadInitData();
                    } else if (msg.arg2 == 10003) {
                        threadRefresh();
                    }
                    return;
                case 10001://重新刷新
                    // Full load: hides the hint, replaces the whole list and builds a new adapter.
                    setHintDisplay(2);
                    taskListAll.clear();
                    taskListAll.addAll(temporaryList);
                    adapter = new TravelListAdapter(mContext, taskListAll, handler);
                    xlistview.setAdapter(adapter);
                    break;
                case 10003:  // 下拉刷新
                    taskListAll.clear();
                    taskListAll.addAll(temporaryList);
                    if (adapter == null) {
                        adapter = new TravelListAdapter(mContext, taskListAll, handler);
                        xlistview.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    // stopRefresh gets true only on a successful non-empty page.
                    if (msg.what == 1000) {
                        xlistview.stopRefresh(true);
                    } else {
                        xlistview.stopRefresh(false);
                    }
                    break;
                case 10002: // 加载更多
                    if (msg.what == 1000) {
                        // Appends only the new page; for role 0 the cached entries are already
                        // shown, and for role 1 temporaryList is a copy of taskLists.
                        taskListAll.addAll(flag == 0 ? sendLists : temporaryList);
                        if (adapter == null) {
                            adapter = new TravelListAdapter(mContext, taskListAll, handler);
                            xlistview.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // Any what other than 1000, including 1001 for an empty page, goes to the
                        // shared error handling with the message.
                        CommonUtils.dealCommonException(getActivity(), msg, true);
                    }
                    xlistview.stopLoadMore();
                    break;
                case 10004: // 缓存项重传
                    // arg2 is a position in taskListAll; the entry's id is the cache id set in
                    // getCacheRecord.
                    LeaveDto photoDto = taskListAll.get(msg.arg2);
                    getCacheDetail(photoDto.getId());
                    break;
                case 10005://重传
                    // Starts the upload service with the parameter built by getCacheDetail, only
                    // when the cached form was found.
                    if (msg.what == 1000) {
                        Intent intent = new Intent(mContext, QiLiuHttpUploadFileService.class);
                        intent.putExtra("parcel", parameter);
                        mContext.startService(intent);
                    }
                default:
                    break;
            }
            // Runs after every case except the cache-read one, which returns earlier.
            showNullTip();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // Role comes from the arguments and defaults to 0; type mirrors it, and other values leave
        // type at 0.
        flag = bundle != null ? bundle.getInt("flag") : 0;
        if (flag == 0) {
            type = 0;
        } else if (flag == 1) {
            type = 1;
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must be a FragmentActivity or this cast throws.
        this.mContext = (FragmentActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Builds the helpers and the empty view, wires listeners and the receiver, then starts the
     * first load: role 1 goes straight to the server, role 0 reads the cache first.
     */
    @Override
    protected void onFragmentCreate(View view) {
        travelBizImpl = new TravelBizImpl();
        iCacheBiz = new CacheBizImpl();
        loadingDialog = new LoadingDialog(mContext);
        loadingDialog.setContent("正在获取信息...");
        // The empty view's add button is relabelled and its second button hidden; only role 0
        // installs this empty view.
        emptyView = mContext.getLayoutInflater().inflate(R.layout.modular_visit_planvisit_emptyview, null);
        add_visitplan_btn = (Button) emptyView.findViewById(R.id.add_visitplan_btn);
        add_visitplan_btn.setText("新增出差申请");
        emptyView.findViewById(R.id.add_templan_btn).setVisibility(View.GONE);
        setTextClickTip("暂无出差记录");
        setListener();
        initReceiver();
        if (flag == 1) {
            threadInitData();
        } else {
            setXlistviewEmtryView(emptyView);
            getCacheRecord(10001);
        }
    }

    /**
     * Full reload: clears both page lists, shows the loading hint (0) and fetches the first page.
     */
    @Override
    public void threadInitData() {
        sign = 1;
        taskLists.clear();
        sendLists.clear();
        setHintDisplay(0);
        getData(10001);
    }

    /**
     * Same as a full reload but keeps the current hint while the list refreshes.
     */
    @Override
    public void threadRefresh() {
        sign = 1;
        taskLists.clear();
        sendLists.clear();
        getData(10003);
    }

    /**
     * Lists are not cleared, so getData can take the last id of the current page as the cursor.
     */
    @Override
    public void threadLoadMore() {
        sign = 1;
        getData(10002);
    }

    //设置监听
    public void setListener() {
        xlistview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Hides the host's bottom tab while the finger drags the list; shows it again when
                // idle, but only for role 1.
                switch (scrollState) {
                    case SCROLL_STATE_TOUCH_SCROLL:
                        if (xlBottom != null) {
                            xlBottom.visibilityBottom(View.GONE);
                        }
                        break;
                    case SCROLL_STATE_IDLE:
                        if (xlBottom != null && flag == 1) {
                            xlBottom.visibilityBottom(View.VISIBLE);
                        }

                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // 上拉加载 下拉刷新
        xlistview.setXListViewListener(new XListView.IXListViewListener() {

            public void onRefresh() {
                // While busy, the gesture is cancelled with a toast instead of starting a second
                // load.
                if (sign == 0) {
                    threadRefresh();
                } else {
                    ToastUtils.showMsgShort(mContext, "正在加载数据，请稍候");
                    xlistview.stopRefresh(true);
                }
            }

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
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // Position 0 is the list header, so data item n is at position n + 1.
                if (arg2 != 0) {
                    if (sign == 0) {
                        LeaveDto currentTaskDto = taskListAll.get(arg2 - 1);
                        // Cached entries that are not yet uploaded have no server record to open.
                        if(currentTaskDto.getHasUploadForm() != null && currentTaskDto.getHasUploadForm().equals("false")){
                            ToastUtils.showMsgShort(mContext, "未上传，暂不能查看详情");
                        }else {
                            Intent intent = new Intent(mContext, TravelDetailActivity.class);
                            intent.putExtra("travelId", currentTaskDto.getId());
                            intent.putExtra("role", flag);
                            intent.putExtra("state", currentTaskDto.getState());
                            // Passes id, role and state; the result comes back to the activity
                            // under request code 4100.
                            mContext.startActivityForResult(intent, 4100);
                        }
                        
                    } else {
                        ToastUtils.showMsgShort(mContext, "正在加载数据，请稍候");
                    }
                }
            }
        });
        add_visitplan_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TravelActivity.class);
                // Opens the new-travel screen with request code 4098, handled by the activity.
                mContext.startActivityForResult(intent, 4098);
            }
        });
    }

    private void getData(final int requestType) {
        // The session id is copied into the shared URLs field before the request thread starts.
        URLs.jsessionId = LoginInfo.getSessionId(mContext);
        new Thread(new Runnable() {
            public void run() {
                Message msg = new Message();
                msg.arg1 = requestType;
                try {
                    String lastId = "";
                    // lastId stays empty except for load-more, where it is the id of the last
                    // record on the current page for the role; a page ending in id "k9" requests
                    // records after "k9".
                    if (requestType == 10002) {
                        if (flag == 1 && taskLists.size() > 0) {
                            lastId = taskLists.get(taskLists.size() - 1).getId();
                        } else if (flag == 0 && sendLists.size() > 0) {
                            lastId = sendLists.get(sendLists.size() - 1).getId();
                        }
                    }
                    LeaveListDto pld = travelBizImpl.getTravelRecords(vrFilterDto, max, lastId, type);
                    List<LeaveDto> notices = pld.getTravleList();
                    // A null or empty page leaves the lists as they were and reports 1001.
                    if (notices != null && notices.size() > 0) {
                        if (flag == 1) {
                            taskLists.clear();
                            taskLists.addAll(notices);
                        } else if (flag == 0) {
                            sendLists.clear();
                            sendLists.addAll(notices);
                        }
                        msg.what = 1000;
                        network_data = 0;
                    } else {
                        msg.what = 1001;
                        network_data = 1;
                    }
                } catch (CommonException e) {
                    // The exception's status becomes what and the exception rides in obj for
                    // CommonUtils.dealCommonException.
                    msg.what = e.getStatus();
                    msg.obj = e;
                    network_data = 4;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sent in every case, so the handler always clears sign.
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 列表为空时按网络请求结果显示提示，并设置重新加载的点击事件
     */
    private void showNullTip() {
        // Empty list: shows the hint for the last result. After an error (4) the retry button
        // reloads, otherwise the whole top area does, reloading in the same way as the first load
        // for the role.
        if (taskListAll == null || taskListAll.size() == 0) {
            setHintDisplay(network_data);
            if (network_data == 4) {
                btn_again_load.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        if (flag == 1) {
                            threadInitData();
                        } else {
                            getCacheRecord(10001);
                        }
                    }
                });
            } else {
                linearTop.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        if (flag == 1) {
                            threadInitData();
                        } else {
                            getCacheRecord(10001);
                        }
                    }
                });
            }
            return;
        }
        setHintDisplay(2);
    }

    // 接收广播刷新
    private void initReceiver() {
        // Listens for the upload-file broadcast that reports results of cached-form uploads.
        refreshReceiver = new RefreshContactReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.mellerex.uploadfile");
        mContext.registerReceiver(refreshReceiver, filter);
    }

    /**
     * 设置搜索的条件
     */
    public void setKeyword(VisitRecordFilterDto mVrFilterDto, int filterState, int mType) {

        // filterState 0 resets type to 0; 1 stores mType in type2 and uses it; other values keep
        // the current type.
        if (filterState == 0) {
            type = 0;
        } else if (filterState == 1) {
            type2 = mType;
            type = type2;
        }
        // A null filter means no search and resets to an empty filter; a non-null one is used as
        // the search filter.
        vrFilterDto = new VisitRecordFilterDto();
        boolean isSearch = false;
        if (mVrFilterDto != null) {
            isSearch = true;
            vrFilterDto = mVrFilterDto;
        }
        taskCacheLists.clear();
        // Cached entries are cleared first, so a search by role 0 shows only server results, while
        // a plain reload rebuilds the cache and then fetches.
        if (flag != 1 && !isSearch) {
            getCacheRecord(10001);// 从缓存里面获取
        } else {
            threadInitData();
        }
    }

    /**
     * Sets the role as a side effect before returning the type for it.
     */
    public int getType(int mFlag) {
        flag = mFlag;
        if (mFlag == 0) {
            return 0;
        } else {
            return type2;
        }
    }

    /**
     * 修改List中的状态
     */
    public void updata(String taskId) {
        // Only refreshes the adapter when the id is among role-1 records; the record itself is not
        // changed here.
        for (LeaveDto taskDto : taskLists) {
            if (taskDto.getId().equals(taskId)) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
            }
        }

    }

    private void getCacheRecord(final int requestType) {
        // Set on the calling thread before the worker starts, so a second gesture is refused at
        // once.
        sign = 1;
        if (requestType == 10001) {
            setHintDisplay(0);
        }
        new Thread(new Runnable() {
            public void run() {
                Message msg = new Message();
                // arg2 is set only on success; after a CommonException it stays 0, and the handler
                // then chains to no load.
                msg.arg1 = 10000;
                try {
                    taskCacheLists.clear();
                    // Reads the cached forms stored under resources id "70".
                    List<FormCache> fCaches = iCacheBiz
                            .getModularFormCacheList("70", mContext);
                    if (fCaches != null && fCaches.size() != 0) {
                        LeaveDto photoDto;
                        for (int i = 0; i < fCaches.size(); i++) {
                            FormCache formCache = fCaches.get(i);
                            System.out.println("Already="
                                    + formCache.getFormData());

                            // Each form's JSON becomes a LeaveDto whose id is replaced by the
                            // cache id, so a retry can look the form up again.
                            photoDto = new LeaveDto();
                            photoDto = JsonUtils.getObjectFromJson(
                                    formCache.getFormData(), LeaveDto.class);
                            photoDto.setId(formCache.getCacheId());
                            // DateFormat.parse reads from the start and ignores trailing text, so
                            // an update time with a time part keeps only its day; an unparseable
                            // value leaves createDate as the JSON set it.
                            SimpleDateFormat sdf1 = new SimpleDateFormat(
                                    "yyyy-MM-dd");
                            try {
                                String s = sdf1
                                        .format(sdf1.parse(formCache.getUpdateTime()));
                                photoDto.setCreateDate(s);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Marks the entry as unsent so clicks on it are refused and the merge
                            // treats it as cached.
                            photoDto.setHasUploadForm("false");
                            photoDto.setState("0");
                            photoDto.setResultDes("");
                            taskCacheLists.add(photoDto);
                        }
                    }

                    msg.what = 1000;
                    msg.arg2 = requestType;
                } catch (CommonException e) {
                    e.printStackTrace();
                }
                handler.sendMessage(msg);
            }
        }).start();
    }

    private void getCacheDetail(final String cacheId) {
        new Thread(new Runnable() {
            public void run() {
                Message msg = new Message();
                msg.arg1 = 10005;
                try {
                    // The form is kept in a field, and `parameter` is created afresh for each
                    // retry, so no values of an earlier retry remain.
                    currentFCache = iCacheBiz.getFormCacheByCacheId(cacheId, mContext);
                    if (currentFCache != null) {
                        parameter = new FileItemList();
                        List<String> fileDrrList = new ArrayList<String>();
                        // Files not yet uploaded or not returned, and not already uploading, are
                        // marked uploading and saved before they are queued, so a second retry
                        // does not queue them again.
                        if (currentFCache.isHasFiles()) {
                            Set<FileItemInfo> fiInfos = new HashSet<FileItemInfo>();
                            List<FileCache> fileCaches = iCacheBiz.getFileCacheListByCacheId(cacheId, mContext);
                            if (fileCaches != null && fileCaches.size() != 0) {
                                for (int i = 0; i < fileCaches.size(); i++) {
                                    FileCache fileCache = fileCaches.get(i);
                                    if (!fileCache.isHasUploadFile() || !fileCache.isReturn()) {
                                        if (!fileCache.isUploading()) {
                                            fileCache.setUploading(true);
                                            iCacheBiz.saveFileCache(fileCache, mContext);
                                            FileItemInfo fi = new FileItemInfo();
                                            fi.setFileName(fileCache.getFileName());
                                            fi.setFilePath(fileCache.getFileUrl());
                                            fi.setUploadFile(fileCache.isHasUploadFile());
                                            fi.setReturn(fileCache.isReturn());
                                            fiInfos.add(fi);
                                            fileDrrList.add(fileCache.getFileUrl());
                                        }

                                    }
                                    // The last non-empty ticket among the file rows wins.
                                    if (null != fileCache.getTicket() && !fileCache.getTicket().equals("")) {
                                        parameter.setUrlFileString(fileCache.getTicket());
                                    }

                                }
                                // Record id and ticket files are set only when file rows exist.
                                parameter.setRecordId(currentFCache.getCacheId());
                                parameter.setTicketFile(fiInfos);
                            }
                        }
                        // File paths are always set, possibly as an empty list, even when the form
                        // has no files.
                        parameter.setFileLists(fileDrrList);
                        parameter.setFormdata(JsonUtils.getMapFromJson(currentFCache.getFormData()));
                        parameter.setCacheId(currentFCache.getCacheId());
                        parameter.setResourcesId(currentFCache.getModelId());
                        parameter.setModular(currentFCache.getModelName());
                        parameter.setCodeTable(currentFCache.getCodeTable());
                        msg.what = 1000;
                    } else {
                        // A missing cache entry reports what 1, so the handler starts no upload.
                        msg.what = 1;
                    }
                } catch (CommonException e) {
                    e.printStackTrace();
                    msg.what = 1;
                } catch (Exception e) {
                    // Other exceptions leave what at 0; the message is still sent and no upload
                    // starts.
                    e.printStackTrace();
                }
                handler.sendMessage(msg);
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters once and nulls the field so a repeated onDestroy does nothing.
        if (refreshReceiver != null) {
            mContext.unregisterReceiver(refreshReceiver);
            refreshReceiver = null;
        }
    }


    public class RefreshContactReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only broadcasts for resources id "70" matter. With flush true the current list is
            // only redrawn; otherwise the data is reloaded as in the first load for the role.
            if (intent.getAction().equals("cn.mellerex.uploadfile")) {
                String resourcesId = intent.getStringExtra("resourcesId");
                if (resourcesId != null && !resourcesId.equals("") && resourcesId.equals("70")) {
                    boolean isflush = intent.getBooleanExtra("flush", false);
                    if (isflush) {
                        if (adapter == null) {
                            adapter = new TravelListAdapter(mContext, taskListAll, handler);
                            xlistview.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    } else {

                        if (flag == 1) {
                            threadInitData();
                        } else {
                            getCacheRecord(10001);
                        }
                    }
                }

            }

        }

    }

    /**
     * 当用户点击列表下放时，下放的tab要隐藏
     */
    public interface XListVisibilityBottom {
        /**
         * Lets the host show or hide its bottom tab; called with View.GONE or View.VISIBLE from
         * the scroll listener.
         */
        public void visibilityBottom(int v);
    }


    /**
     * May stay null; the scroll listener checks for null before calling it.
     */
    public void setXListVisibilityBottom(XListVisibilityBottom mxlistBottom) {
        this.xlBottom = mxlistBottom;

    }
}
