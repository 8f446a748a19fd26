/*
 * Shows one tab of cost records in a paged list: the approval tab (flag 1) lists server records
 * only, and the sent tab (flag 0) lists local drafts from the form cache ahead of server records.
 * Loads run on worker threads that fill the shared lists and then post a Message whose arg1 picks
 * the step in the handler: 10000 means drafts are read and a server fetch follows, 10001 is the
 * first load, 10002 loads more, 10003 refreshes, 10004 picks a draft to upload, and 10005 starts
 * the upload service. The sign field is set while a load is in flight and cleared by the handler,
 * which blocks refresh, load-more and item clicks until then. An upload broadcast for module "82"
 * redraws or reloads the list.
 */
package cn.mellerex.waiqin.android.modularcost.activity;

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
import cn.mellerex.waiqin.android.modularcost.adapter.CostListAdapter;
import cn.mellerex.waiqin.android.modularcost.biz.ICostBiz;
import cn.mellerex.waiqin.android.modularcost.biz.impl.CostBizImpl;
import cn.mellerex.waiqin.android.modularcost.dto.CostDto;
import cn.mellerex.waiqin.android.modularcost.dto.CostListDto;
import cn.mellerex.waiqin.android.modularvisit.dto.VisitRecordFilterDto;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The list view, setHintDisplay, btn_again_load and linearTop used below come from the base class.
 */
public class CostFragment extends XListviewFragment {
    private FragmentActivity mContext;
    private LoadingDialog loadingDialog;
    private CostListAdapter adapter;
    private Button add_visitplan_btn;
    private View emptyView;
    /**
     * Set by getCacheDetail on its worker thread from the cache lookup; the upload parameter is
     * built from it.
     */
    private FormCache currentFCache;//开始上传前的表单缓存

    private RefreshContactReceiver refreshReceiver;

    /**
     * Drafts read by getCacheRecord, each tagged hasUploadForm "false" and status "0".
     */
    private List<CostDto> costCacheLists = new ArrayList<CostDto>();//本地缓存的
    /**
     * Holds only the latest server page for tab 0, since getData clears it before adding a page.
     */
    private List<CostDto> sendLists = new ArrayList<CostDto>();//我申请的
    /**
     * Holds only the latest server page for tab 1, replaced the same way.
     */
    private List<CostDto> costLists = new ArrayList<CostDto>();//审批
    /**
     * The list the adapter shows; the handler rebuilds it in place, so the adapter keeps the same
     * reference and notifyDataSetChanged picks up changes.
     */
    private List<CostDto> costListAll = new ArrayList<CostDto>();
    /**
     * Last type chosen through setKeyword with fs 1; getType returns it for any flag other than 0.
     */
    private int type2 = 1;
    /**
     * 数据是否加载的标志
     */
    private int sign = 0;    //Loading
    /**
     * Page size sent with each server query.
     */
    private int max = 10;
    /**
     * Tab selector: 0 for records sent, 1 for approvals. Read from the arguments in onCreate and
     * changed by getType.
     */
    private int flag = 0;
    /**
     * Rebuilt by getCacheDetail and handed to the upload service in case 10005.
     */
    private FileItemList parameter = new FileItemList();

    /**
     * Type sent with each server query: onCreate sets 0 for flag 0 and 1 for flag 1, and
     * setKeyword may change it.
     */
    private int type = 0;
    // 0 初始网络状态，1.没有数据，4 网络卡了
    private int network_data = 0;

    /**
     * Optional callback, set through setXListVisibilityBottom, that shows or hides a bottom view
     * while scrolling.
     */
    private XListVisibilityBottom xlBottom;
    /**
     * Filter sent with each server query; setKeyword replaces it.
     */
    private VisitRecordFilterDto vrFilterDto = new VisitRecordFilterDto();
    private ICostBiz costBizImpl;
    private ICacheBiz iCacheBiz;

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Every message ends the in-flight state; case 10000 sets it again at once when it
            // chains a server fetch.
            sign = 0;
            List<CostDto> temporaryList = new ArrayList<CostDto>();
            // The handler runs on the thread that created the fragment. It merges the lists that
            // the worker threads filled into temporaryList before it dispatches on arg1. On the
            // approval tab (flag 1) only server records are shown. On the sent tab (flag 0) drafts
            // come first, except when loading more, followed by server records.
            if (flag == 1) {
                temporaryList.addAll(costLists);
            }
            else if (flag == 0) {
                // The first server record that equals a draft is taken out of the server page and
                // put back into the drafts at the draft's position, marked not uploaded. The break
                // stops after that one move, right after remove has shifted the indexes.
                for (int i = 0; i < sendLists.size(); i++) {
                    if (costCacheLists.contains(sendLists.get(i))) {
                        CostDto temporaryDto = sendLists.remove(i);
                        int index = costCacheLists.indexOf(temporaryDto);
                        costCacheLists.remove(temporaryDto);
                        temporaryDto.setHasUploadForm("false");
                        costCacheLists.add(index, temporaryDto);
                        break;
                    }
                }
                // When loading more, the drafts are already in costListAll from the earlier load,
                // so only the new server page is appended.
                if (msg.arg1 != 10002) {
                    temporaryList.addAll(costCacheLists);
                }
                temporaryList.addAll(sendLists);
            }
            switch (msg.arg1) {
                case 10000:
                    // arg2 carries the follow-up that getCacheRecord was asked for. The return
                    // skips showNullTip, so no empty tip shows before the server answer. If
                    // reading the cache failed, arg2 stays 0 and no fetch starts.
                    if (msg.arg2 == 10001) {
                        //初次加载
                        CostFragment.this.threadInitData();
                    }
                    else if (msg.arg2 == 10003) {
                        //下拉刷新
                        CostFragment.this.threadRefresh();
                    }
                    return;
                case 10001:
                    //初次加载
                    setHintDisplay(2);
                    costListAll.clear();
                    costListAll.addAll(temporaryList);
                    // The adapter gets the handler so it can post messages back, such as 10004
                    // with a list position.
                    adapter = new CostListAdapter(mContext, costListAll, handler);
                    xlistview.setAdapter(adapter);
                    break;
                case 10002:
                    //分页加载
                    if (msg.what == 1000) {
                        costListAll.addAll(temporaryList);
                        if (adapter == null) {
                            adapter = new CostListAdapter(mContext, costListAll, handler);
                            xlistview.setAdapter(adapter);
                        }
                        else {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        CommonUtils.dealCommonException(getActivity(), msg, true);
                    }
                    // The footer is closed in every outcome, or it would keep spinning.
                    xlistview.stopLoadMore();
                    break;
                case 10003:
                    //数据刷新
                    costListAll.clear();
                    costListAll.addAll(temporaryList);
                    // The adapter can still be null if no first load has reached case 10001.
                    if (adapter == null) {
                        adapter = new CostListAdapter(mContext, costListAll, handler);
                        xlistview.setAdapter(adapter);
                    }
                    else {
                        adapter.notifyDataSetChanged();
                    }
                    // The header reports success only for a non-empty page; an empty page or a
                    // failure passes false.
                    if (msg.what == 1000) {
                        xlistview.stopRefresh(true);
                    }
                    else {
                        xlistview.stopRefresh(false);
                    }
                    break;
                case 10004:
                    // arg2 is used as a position in costListAll. A draft's id is its cache id, set
                    // in getCacheRecord, which getCacheDetail uses for the lookup.
                    CostDto photoDto = costListAll.get(msg.arg2);
                    getCacheDetail(photoDto.getId());
                    break;
                case 10005:
                    //开始上传
                    if (msg.what == 1000) {
                        Intent intent = new Intent(mContext, QiLiuHttpUploadFileService.class);
                        intent.putExtra("parcel", parameter);
                        mContext.startService(intent);
                    }
                    break;
            }
            // Runs after every case except 10000, so the empty hint follows the merged result.
            showNullTip();
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // Missing arguments fall back to tab 0. A flag other than 0 or 1 leaves type at 0.
        flag = bundle != null ? bundle.getInt("flag") : 0;
        if (flag == 0) {
            type = 0;
        }
        else if (flag == 1) {
            type = 1;
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a FragmentActivity, or this cast throws ClassCastException.
        mContext = (FragmentActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    protected void onFragmentCreate(View view) {
        // Both data sources must exist before the first load below, which uses them from worker
        // threads.
        costBizImpl = new CostBizImpl();
        iCacheBiz = new CacheBizImpl();
        loadingDialog = new LoadingDialog(mContext);
        loadingDialog.setContent("正在获取信息...");
        // The empty view with its add button is set only on tab 0; its second button is hidden.
        emptyView = mContext.getLayoutInflater().inflate(R.layout.modular_visit_planvisit_emptyview, null);
        add_visitplan_btn = (Button) emptyView.findViewById(R.id.add_visitplan_btn);
        add_visitplan_btn.setText("新增费用申请");
        emptyView.findViewById(R.id.add_templan_btn).setVisibility(View.GONE);
        setTextClickTip("暂无申请记录");
        setListener();
        initReceiver();
        // Tab 1 fetches from the server directly. Tab 0 reads drafts first and reaches the server
        // fetch through case 10000.
        if (flag == 1) {
            threadInitData();
        }
        else {
            // 初始化草稿视图
            setXlistviewEmtryView(emptyView);
            getCacheRecord(10001);
        }
    }

    /**
     * 初始化数据
     */
    public void threadInitData() {
        // Both server pages are cleared so the merge starts fresh; drafts are kept.
        sign = 1;
        costLists.clear();
        sendLists.clear();
        setHintDisplay(0);
        getData(10001);
    }

    /**
     * 刷新数据
     */
    public void threadRefresh() {
        // Same as a first load but without the loading hint. On tab 0 the drafts are not read
        // again; the ones from the last read are merged in.
        sign = 1;
        costLists.clear();
        sendLists.clear();
        getData(10003);
    }

    /**
     * 分页加载
     */
    public void threadLoadMore() {
        // The pages are kept so getData can take the last id as the paging cursor.
        sign = 1;
        getData(10002);
    }

    public void setListener() {
        xlistview.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // The bottom view comes back when scrolling stops, only on tab 1; a touch
                        // scroll hides it on either tab.
                        if (xlBottom != null && flag == 1)  xlBottom.visibilityBottom(View.VISIBLE);
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        if (xlBottom != null)  xlBottom.visibilityBottom(View.GONE);
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        break;
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        xlistview.setXListViewListener(new XListView.IXListViewListener() {
            public void onRefresh() {
                // While a load is in flight the pull is refused and the header is closed, so two
                // loads never write the same lists at once.
                if (sign == 0)  threadRefresh();
                else {
                    ToastUtils.showMsgShort(mContext, "正在加载数据，请稍候");
                    xlistview.stopRefresh(true);
                }
            }

            public void onLoadMore() {
                if (sign == 0)  threadLoadMore();
                else {
                    ToastUtils.showMsgShort(mContext, "正在加载数据，请稍候");
                    xlistview.stopLoadMore();
                }
            }
        });
        xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // 未上传的记录不能查看详情，其余跳转到详情页
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Position 0 is the list header, so item positions are shifted by one into
                // costListAll.
                if (arg2 != 0) {
                    if (sign == 0) {
                        CostDto currentTaskDto = costListAll.get(arg2 - 1);
                        // Drafts carry hasUploadForm "false" and can't open details.
                        if (currentTaskDto.getHasUploadForm() != null && currentTaskDto.getHasUploadForm().equals("false")) {
                            ToastUtils.showMsgShort(mContext, "未上传，暂不能查看详情");

                        }
                        else {
                            Intent intent = new Intent(mContext, CostDetailActivity.class);
                            intent.putExtra("costId", currentTaskDto.getId());
                            intent.putExtra("role", flag);
                            intent.putExtra("state", currentTaskDto.getStatus());
                            // Started from the host activity, so its onActivityResult receives
                            // request codes 4100 and 4098.
                            mContext.startActivityForResult(intent, 4100);
                        }
                    }
                    else {
                        ToastUtils.showMsgShort(mContext, "正在加载数据，请稍候");
                    }
                }
            }
        });

        add_visitplan_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CostActivity.class);
                mContext.startActivityForResult(intent, 4098);
            }
        });

    }

    private void getData(final int msg_arg1) {
        // The session id is copied into the shared URLs before the request thread starts.
        URLs.jsessionId = LoginInfo.getSessionId(mContext);
        new Thread(new Runnable() {
            public void run() {
                Message msg = new Message();
                msg.arg1 = msg_arg1;
                try {
                    List<CostDto> notices;
                    String lastId = "";
                    // Paging sends the id of the last record on the current page as the cursor.
                    // The first load and refresh send "" for the first page. For example, if the
                    // current page ends with id X, loading more asks for records after X.
                    if (msg_arg1 == 10002) {
                        //分页加载
                        if (flag == 1 && costLists.size() > 0) {
                            lastId = costLists.get(costLists.size() - 1).getId();
                        }
                        else if (flag == 0 && sendLists.size() > 0) {
                            lastId = sendLists.get(sendLists.size() - 1).getId();
                        }
                    }
                    CostListDto pld = costBizImpl.getCostRecords(vrFilterDto, max, lastId, type);
                    notices = pld.getCostList();
                    // A non-empty page replaces the tab's page and clears the no-data state; an
                    // empty page sets what 1001 and network_data 1, which showNullTip uses.
                    if (notices != null && notices.size() > 0){
                        if (flag == 1) {
                            costLists.clear();
                            costLists.addAll(notices);
                        }
                        else if (flag == 0) {
                            sendLists.clear();
                            sendLists.addAll(notices);
                        }
                        msg.what = 1000;
                        network_data = 0;
                    }
                    else {
                        //没有数据
                        msg.what = 1001;
                        network_data = 1;
                    }
                } catch (CommonException e) {
                    // 请求超时和服务器异常，默认网络卡了
                    msg.what = e.getStatus();
                    msg.obj = e;
                    network_data = 4;
                } catch (Exception e) {
                    // 解析异常
                    e.printStackTrace();
                }
                // The message is sent on every path, including other exceptions, where what stays
                // 0. This makes sure the handler clears sign.
                handler.sendMessage(msg);
            }
        }).start();
    }

    private void showNullTip() {
        // 数据为空的显示状态
        if (costListAll == null || (costListAll != null && costListAll.size() == 0)) {
            // network_data from the last server query picks the hint shown for an empty list.
            setHintDisplay(network_data);
            if (network_data == 4)  {
                // After a network failure, the retry button reloads the current tab: server data
                // for tab 1, drafts then server data for tab 0.
                btn_again_load.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (flag == 1) {
                            threadInitData();
                        }
                        else {
                            getCacheRecord(10001);
                        }
                    }
                });

            }
            else  {
                // In other empty states a tap on the top area reloads the same way.
                linearTop.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (flag == 1) {
                            threadInitData();
                        }
                        else {
                            getCacheRecord(10001);
                        }
                    }
                });
            }
        }
        else {
            setHintDisplay(2);
        }
    }

    private void initReceiver() {
        refreshReceiver = new RefreshContactReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.mellerex.uploadfile");
        // Registered on the host activity and unregistered in onDestroy.
        mContext.registerReceiver(refreshReceiver, filter);
    }

    public void setKeyword(VisitRecordFilterDto mVrFilterDto, int fs, int type3) {
        // fs 0 goes back to type 0. fs 1 uses type3 and remembers it in type2. For example,
        // setKeyword(f, 1, 3) sets type and type2 to 3.
        if (fs == 0) {
            type = 0;
        }
        else if (fs == 1) {
            type2 = type3;
            type = type2;
        }
        boolean isSearch = false;
        // A null filter means the default filter and no search.
        vrFilterDto = new VisitRecordFilterDto();
        if (mVrFilterDto != null) {
            isSearch = true;
            vrFilterDto = mVrFilterDto;
        }
        // Drafts are cleared, so a search on tab 0 shows only server records; without a search
        // they are read again first.
        costCacheLists.clear();
        if (flag == 1 || isSearch) {
            threadInitData();
        }
        else {
            getCacheRecord(10001);
        }
    }

    //切换类型时使用：更新 flag 并返回对应的类型
    public int getType(int mFlag) {
        // Only the tab changes here: no data is reloaded and type is left as it is.
        this.flag = mFlag;
        if (mFlag == 0) {
            return 0;
        }
        else {
            return type2;
        }
    }

    private void getCacheRecord(final int msg_arg2) {
        // sign is set before the thread starts, so user actions are blocked right away.
        sign = 1;
        if (msg_arg2 == 10001) {
            setHintDisplay(0);
        }
        new Thread(new Runnable() {
            public void run() {
                Message msg = new Message();
                // arg1 10000 routes the result to the branch of the handler that chains the server
                // fetch named by arg2.
                msg.arg1 = 10000;
                try {
                    costCacheLists.clear();

                    // Drafts are read under the key "82"; the same key filters the upload
                    // broadcasts in RefreshContactReceiver.
                    List<FormCache> fCaches = iCacheBiz.getModularFormCacheList("82", mContext);
                    if (fCaches != null && fCaches.size() != 0) {
                        LoginInfo.getuserRealName(mContext);
                        for (int i = 0; i < fCaches.size(); i++) {
                            FormCache formCache = fCaches.get(i);
                            System.out.println("Already=" + formCache.getFormData());
                            CostDto photoDto = new CostDto();
                            photoDto = JsonUtils.getObjectFromJson(formCache.getFormData(), CostDto.class);
                            // The cache id replaces the parsed id so case 10004 can find the draft
                            // again.
                            photoDto.setId(formCache.getCacheId());
                            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
                            try {
                                // Parsing then formatting keeps only the leading yyyy-MM-dd part
                                // of the update time. If parsing fails, the draft keeps the create
                                // date from its JSON.
                                String s1 = sdf1.format(sdf1.parse(formCache.getUpdateTime()));
                                photoDto.setCreateDate(s1);
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                            photoDto.setHasUploadForm("false");
                            photoDto.setStatus("0");
                            costCacheLists.add(photoDto);
                        }
                        Log.e("qingjia", "costCacheLists=" + costCacheLists.toString());
                    }
                    // what and arg2 are set only after a complete read. On CommonException arg2
                    // stays 0, so no server fetch follows.
                    msg.what = 1000;
                    msg.arg2 = msg_arg2;
                } catch (CommonException e) {
                    e.printStackTrace();
                }
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 获取缓存明细信息
     */
    private void getCacheDetail(final String cacheId) {
        new Thread(new Runnable() {
            public void run() {
                Message msg = new Message();
                // The result goes to case 10005, which starts the upload only when what is 1000.
                msg.arg1 = 10005;
                try {
                    currentFCache = iCacheBiz.getFormCacheByCacheId(cacheId, mContext);
                    if (currentFCache != null) {
                        parameter = new FileItemList();
                        List<String> fileDrrList = new ArrayList<String>();
                        if (currentFCache.isHasFiles()) {
                            Set<FileItemInfo> fiInfos = new HashSet<FileItemInfo>();
                            List<FileCache> fileCaches = iCacheBiz.getFileCacheListByCacheId(cacheId, mContext);
                            if (fileCaches != null && fileCaches.size() != 0) {
                                for (int i = 0; i < fileCaches.size(); i++) {
                                    FileCache fileCache = fileCaches.get(i);
                                    // Picks files that are not uploaded or not returned and are
                                    // not already uploading. Each picked file is marked uploading
                                    // and saved, so a second request for the same draft skips it.
                                    if ((!fileCache.isHasUploadFile() || !fileCache.isReturn()) && !fileCache.isUploading()) {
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
                                    // The ticket is overwritten in each pass, so the last file
                                    // with a non-empty ticket decides the value.
                                    if (fileCache.getTicket() != null && !fileCache.getTicket().equals("")) {
                                        parameter.setUrlFileString(fileCache.getTicket());
                                    }
                                }
                                // The record id and the file set are set only when the draft has
                                // cached files.
                                parameter.setRecordId(currentFCache.getCacheId());
                                parameter.setTicketFile(fiInfos);
                            }
                        }
                        // parameter is rebuilt for each upload, so fields that are set only
                        // when files exist start empty for a draft without files.
                        parameter.setFileLists(fileDrrList);
                        parameter.setFormdata(JsonUtils.getMapFromJson(currentFCache.getFormData()));
                        parameter.setCacheId(currentFCache.getCacheId());
                        parameter.setResourcesId(currentFCache.getModelId());
                        parameter.setModular(currentFCache.getModelName());
                        parameter.setCodeTable(currentFCache.getCodeTable());
                        msg.what = 1000;
                    }
                    else  msg.what = 1;
                } catch (CommonException e) {
                    e.printStackTrace();
                    msg.what = 1;
                }catch (Exception e) {
                    e.printStackTrace();
                }
                handler.sendMessage(msg);
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 取消广播
        if (refreshReceiver != null) {
            // The receiver was registered on the host activity, so it is unregistered there; the
            // null check and reset keep a second call from unregistering twice.
            mContext.unregisterReceiver(refreshReceiver);
            refreshReceiver = null;
        }
    }

    public void setXListVisibilityBottom(XListVisibilityBottom mxlistBottom) {
        // May stay null; the scroll listener checks for null before using it.
        this.xlBottom = mxlistBottom;
    }

    /**
     * Receives View.VISIBLE or View.GONE from the scroll listener.
     */
    public interface XListVisibilityBottom {
        public void visibilityBottom(int visible);
    }

    /**
     * 广播接收者：
     */
    public class RefreshContactReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("cn.mellerex.uploadfile")) {
                String resourcesId = intent.getStringExtra("resourcesId");
                // Only upload broadcasts for module "82" are handled.
                if (resourcesId != null && !resourcesId.equals("") && resourcesId.equals("82")) {
                    // With flush set, the current costListAll is redrawn without a fetch.
                    // Otherwise the tab reloads: server data for tab 1, drafts then server data
                    // for tab 0.
                    if (intent.getBooleanExtra("flush", false)) {
                        if (adapter == null) {
                            adapter = new CostListAdapter(mContext, costListAll, handler);
                            xlistview.setAdapter(adapter);
                        }
                        else {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else if (flag == 1) {
                        threadInitData();
                    }
                    else {
                        getCacheRecord(10001);
                    }
                }

            }
        }
    }
}
