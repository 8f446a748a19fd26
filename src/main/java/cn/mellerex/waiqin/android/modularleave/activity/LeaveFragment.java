/*
 * Shows the leave list in one of two modes chosen by flag: 0 merges leave forms still in the local
 * cache with pages fetched from the server, and 1 shows server pages only. Each load runs on a new
 * thread that fills a page list or the cache list and then posts a Message to the shared handler.
 * In that message, arg1 names the request (10000 cache read, 10001 initial load, 10002 load more,
 * 10003 refresh, 10004 and 10005 cache upload) and what carries the outcome. The handler rebuilds
 * taskListAll, the list that the adapter and item clicks index into, and clears the sign busy flag
 * that blocks overlapping loads. In the sent mode, the initial load, retries and upload broadcasts
 * read the cache first and only then request the server.
 */
package cn.mellerex.waiqin.android.modularleave.activity;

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
import cn.mellerex.waiqin.android.modularleave.adapter.LeaveListAdapter;
import cn.mellerex.waiqin.android.modularleave.biz.ILeaveBiz;
import cn.mellerex.waiqin.android.modularleave.biz.impl.LeaveBizImpl;
import cn.mellerex.waiqin.android.modularleave.dto.LeaveDto;
import cn.mellerex.waiqin.android.modularleave.dto.LeaveListDto;
import cn.mellerex.waiqin.android.modularvisit.dto.VisitRecordFilterDto;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 请假
 */
public class LeaveFragment extends XListviewFragment {
    /**
     * Host activity, set in onAttach. It is the Context for the dialog, intents, cache layer and
     * receiver registration, and it starts child screens so their results go to the activity. The
     * cast requires the host to be a FragmentActivity.
     */
    private FragmentActivity mContext;

    private ILeaveBiz leaveBizImpl;// 请假业务逻辑层
    private LeaveListAdapter adapter;// 请假列表适配器
    /**
     * Rows rebuilt from the local form cache by getCacheRecord. Each is marked not uploaded, and
     * in the sent view they are listed before the server rows.
     */
    private List<LeaveDto> taskCacheLists = new ArrayList<LeaveDto>();// 已发未传的列表数据
    /**
     * Holds only the latest server page for the sent view. getData clears it before adding each
     * page, and its last id is the paging cursor for load more.
     */
    private List<LeaveDto> sendLists = new ArrayList<LeaveDto>();// 已发的列表数据
    /**
     * Same role as sendLists, but for the to-do view.
     */
    private List<LeaveDto> taskLists = new ArrayList<LeaveDto>();// 待办的列表数据
    /**
     * The list the adapter shows, and the one item clicks and case 10004 index into. Only the
     * handler rewrites it.
     */
    private List<LeaveDto> taskListAll = new ArrayList<LeaveDto>();// 所有请假数据

    private RefreshContactReceiver refreshReceiver;
    /**
     * Last mType passed to setKeyword with fs 1. getType returns it whenever flag is not 0.
     */
    private int type2 = 1;
    /**
     * Set to 1 before any load starts and reset to 0 at the top of every handler message. Refresh,
     * load more and item clicks are refused while it is 1.
     */
    private int sign = 0;// 判断是否正在加载数据，1表示正在加载
    /**
     * Page size passed to getLeaveRecords.
     */
    private int max = 10;// 每次最多获取的条数
    /**
     * Set from the fragment arguments in onCreate and overwritten by getType. It chooses the page
     * list, the cache merge and the reload path.
     */
    private int flag = 0;// 0-已发，1-待办
    /**
     * Upload request built by getCacheDetail and handed to the upload service in case 10005.
     */
    private FileItemList parameter = new FileItemList();// 缓存请假所需数据
    private LoadingDialog loadingDialog;
    /**
     * Record type sent to getLeaveRecords. It starts equal to flag and is changed by setKeyword,
     * so the two can differ.
     */
    private int type = 0;// 0-已发，1-待办
    private Button add_visitplan_btn;// 新增请假按钮
    private View emptyView;// 加载空视图
    /**
     * 列表为空时传给setHintDisplay的提示状态：0 获取到数据 1 没有数据 4 请求异常
     */
    private int network_data = 0;
    /**
     * Filter sent with every server request. setKeyword replaces it with an empty filter or the
     * caller's filter.
     */
    private VisitRecordFilterDto vrFilterDto = new VisitRecordFilterDto();// 查询筛选条件
    private ICacheBiz iCacheBiz;
    /**
     * Cache record last read by getCacheDetail.
     */
    private FormCache currentFCache;// 当前请假信息

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 使用Bundle接收和提交参数值
        Bundle bundle = getArguments();
        // Missing arguments fall back to the sent mode.
        flag = bundle != null ? bundle.getInt("flag") : 0;// flag，0-已发，1-待办
        // Any flag other than 0 or 1 leaves type at its initial 0.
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
        this.mContext = (FragmentActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void onFragmentCreate(View view) {
        // 实例化业务逻辑层操作对象
        leaveBizImpl = new LeaveBizImpl();
        iCacheBiz = new CacheBizImpl();
        // 初始化正在加载的对话框
        loadingDialog = new LoadingDialog(mContext);
        loadingDialog.setContent("正在获取信息...");
        emptyView = mContext.getLayoutInflater().inflate(R.layout.modular_visit_planvisit_emptyview, null);
        // setListener below attaches a click listener to this button, so the inflation must come
        // first.
        add_visitplan_btn = (Button) emptyView.findViewById(R.id.add_visitplan_btn);
        add_visitplan_btn.setText("新增请假申请");
        // The second button of the shared empty layout is hidden.
        emptyView.findViewById(R.id.add_templan_btn).setVisibility(View.GONE);
        this.setTextClickTip("暂无请假记录");
        setListener();
        initReceiver();
        // The to-do mode goes straight to the server. The sent mode reads the cache first, and the
        // handler's case 10000 then starts threadInitData.
        if (flag == 1) {
            threadInitData();
        } else {
            // The empty view with the add button is attached only in the sent mode, so a new leave
            // request can only be started from that list.
            setXlistviewEmtryView(emptyView);
            getCacheRecord(10001);
        }
    }

    @Override
    public void threadInitData() {
        // Both page lists are cleared and the loading hint is shown. The 10001 result then
        // replaces the whole displayed list.
        sign = 1;
        taskLists.clear();
        sendLists.clear();
        setHintDisplay(0);
        getData(10001);
    }

    @Override
    public void threadRefresh() {
        // Like the initial load but without the loading hint. The cached rows from the last cache
        // read are kept and merged again by the handler.
        sign = 1;
        taskLists.clear();
        sendLists.clear();
        getData(10003);
    }

    @Override
    public void threadLoadMore() {
        // The page lists are not cleared, so getData can take the last id of the previous page as
        // the cursor.
        sign = 1;
        getData(10002);
    }

    /**
     * 监听器
     */
    public void setListener() {

        // ListView Item滚动监听，滚动时隐藏工具栏，停止滚动时显示工具栏
        xlistview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {
                // While touch scrolling, the bottom bar is hidden in both modes. When scrolling
                // stops, it returns only in the to-do mode. Fling falls to the default branch and
                // leaves the bar as it is.
                switch (arg1) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // 如果控件不为空并且请假类型为待办时，显示底栏
                        if (xlBottom != null && flag == 1) {
                            // 显示控件
                            xlBottom.visibilityBottom(View.VISIBLE);
                        }
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        if (xlBottom != null) {
                            // 隐藏控件
                            xlBottom.visibilityBottom(View.GONE);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        // 下拉刷新与上拉加载
        xlistview.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // A running load keeps sign at 1. The gesture is then ended without a new request,
                // so two responses can't interleave in the lists.
                if (sign == 0) {
                    threadRefresh();
                } else {
                    ToastUtils.showMsgShort(mContext, "正在加载数据，请稍候");
                    xlistview.stopRefresh(true);
                }
            }

            @Override
            public void onLoadMore() {
                // 避免重复加载导致条目混乱
                if (sign == 0) {
                    threadLoadMore();
                } else {
                    ToastUtils.showMsgShort(mContext, "正在加载数据，请稍候");
                    xlistview.stopLoadMore();
                }
            }
        });
        // 设置监听
        xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Position 0 is ignored, and position n maps to taskListAll index n-1. The sent
                // view's cached rows come first and carry "false", so clicking one only shows the
                // not-uploaded message.
                if (arg2 != 0) {
                    // 避免重复加载导致条目混乱
                    if (sign == 0) {
                        LeaveDto currentTaskDto = taskListAll.get(arg2 - 1);
                        // 当前的请假信息未上传到服务器
                        if ((currentTaskDto.getHasUploadForm() != null)
                                && currentTaskDto.getHasUploadForm().equals("false")) {
                            ToastUtils.showMsgShort(mContext, "未上传，暂不能查看详情");
                        } else {
                            Intent intent = new Intent(mContext, LeaveDetailActivity.class);
                            // The detail screen gets the row id, the mode as role and the row
                            // state.
                            intent.putExtra("leaveId", currentTaskDto.getId());
                            intent.putExtra("role", flag);
                            intent.putExtra("state", currentTaskDto.getState());
                            // Started from the activity, so the result goes to the activity, not
                            // this fragment.
                            mContext.startActivityForResult(intent, 0x1004);

                        }
                    } else {
                        ToastUtils.showMsgShort(mContext, "正在加载数据，请稍候");
                    }
                }
            }
        });
        // 监听
        add_visitplan_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 进入新增请假界面
                Intent intent = new Intent(mContext, LeaveActivity.class);
                // Like the detail screen, the result of the add screen goes to the host activity.
                mContext.startActivityForResult(intent, 0x1002);
            }
        });
    }

    /**
     * 从服务器获取请假信息(已发，待办)
     */
    private void getData(final int requestType) {
        // The session id is copied into the shared URLs field on the calling thread, before the
        // request thread starts.
        URLs.jsessionId = LoginInfo.getSessionId(mContext);
        new Thread(new Runnable() {
            public void run() {
                Message msg = new Message();
                msg.arg1 = requestType;
                try {
                    String lastId = "";
                    // Only load more sends a cursor: the id of the last row in the current mode's
                    // page list. Initial load and refresh send an empty lastId after clearing
                    // those lists.
                    if (requestType == 10002) {
                        if ((flag == 1) && taskLists.size() > 0) {
                            lastId = taskLists.get(taskLists.size() - 1).getId();
                        } else if ((flag == 0) && sendLists.size() > 0) {
                            lastId = sendLists.get(sendLists.size() - 1).getId();
                        }
                    }

                    // The server request is chosen by type and the filter, while flag decides
                    // which page list receives the result.
                    LeaveListDto pld = leaveBizImpl.getLeaveRecords(vrFilterDto, max, lastId, type);
                    List<LeaveDto> notices = pld.getHolidayList();

                    // A non-empty page replaces the mode's page list and reports 1000. A null or
                    // empty list leaves the page lists untouched and reports 1001, with
                    // network_data 1.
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
                    // The status goes in what and the exception in obj for
                    // CommonUtils.dealCommonException. network_data 4 makes the empty view offer
                    // the retry button.
                    msg.what = e.getStatus();
                    msg.obj = e;

                    network_data = 4;
                } catch (Exception e) {
                    // Any other exception leaves what at 0. The message is still sent, so the
                    // handler clears sign.
                    e.printStackTrace();
                }
                // 发送消息
                handler.sendMessage(msg);
            }
        }).start();
    }

    // 处理消息事件
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Runs on the main thread. Clearing sign first lets the next gesture start a load even
            // after an error.
            sign = 0;
            // The full display list for the current mode is built on every message, before arg1 is
            // checked.
            List<LeaveDto> temporaryList = new ArrayList<LeaveDto>();
            // 待办
            if (flag == 1) {
                temporaryList.addAll(taskLists);
            }
            // 已发：把第一条与缓存记录重复的数据移入缓存列表，并标记为未上传
            else if (flag == 0) {
                // Equality is whatever LeaveDto.equals defines, and only the first match is moved,
                // into the position of the row it equals. Example: cache [A, B] and page [B2, C],
                // with B2 equal to B, give cache [A, B2] with B2 marked not uploaded, and page
                // [C].
                for (int i = 0; i < sendLists.size(); i++) {
                    if (taskCacheLists.contains(sendLists.get(i))) {
                        LeaveDto photoDto = sendLists.remove(i);
                        int index = taskCacheLists.indexOf(photoDto);
                        taskCacheLists.remove(photoDto);
                        photoDto.setHasUploadForm("false");
                        taskCacheLists.add(index, photoDto);
                        break;
                    }
                }
                temporaryList.addAll(taskCacheLists);
                temporaryList.addAll(sendLists);
            }
            switch (msg.arg1) {
                // 缓存读取完成后再请求服务器数据
                case 10000:
                    // arg2 holds the request that started the cache read. After a failed read it
                    // stays 0, so no server request follows. This case returns before showNullTip.
                    if (msg.arg2 == 10001) {
                        threadInitData();
                        return;
                    } else if (msg.arg2 == 10003) {
                        threadRefresh();
                    }
                    return;
                case 10001:
                    // The initial load ignores msg.what and always builds a new adapter. A failure
                    // shows only through network_data in showNullTip.
                    setHintDisplay(2);
                    taskListAll.clear();
                    taskListAll.addAll(temporaryList);
                    adapter = new LeaveListAdapter(mContext, taskListAll, handler);
                    xlistview.setAdapter(adapter);
                    break;

                case 10002:
                    if (msg.what == 1000) {
                        // Load more appends the new page; getData has already replaced taskLists
                        // or sendLists with just this page, so nothing is added twice. In the sent
                        // view the cached rows are already on screen, so only the page is appended.
                        taskListAll.addAll(flag == 0 ? sendLists : temporaryList);
                        // Creates the adapter if no earlier message has done so.
                        if (adapter == null) {
                            adapter = new LeaveListAdapter(mContext, taskListAll, handler);
                            xlistview.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // Any other what goes to CommonUtils.dealCommonException with the message.
                        // This includes 1001 for an empty page and 0 after an unexpected
                        // exception.
                        CommonUtils.dealCommonException(getActivity(), msg, true);
                    }
                    // 调用加载更多完成
                    xlistview.stopLoadMore();

                    break;

                case 10003:
                    // Refresh always redraws, even on failure. Only the success state passed to
                    // the header depends on what.
                    taskListAll.clear();
                    taskListAll.addAll(temporaryList);
                    if (adapter == null) {
                        adapter = new LeaveListAdapter(mContext, taskListAll, handler);
                        xlistview.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }

                    if (msg.what == 1000) {
                        // 调用刷新完成
                        xlistview.stopRefresh(true);
                    } else {
                        // 调用刷新完成
                        xlistview.stopRefresh(false);
                    }
                    break;
                // 获取缓存详情
                case 10004:
                    // arg2 is an index into taskListAll. The row's id is the cache id that
                    // getCacheRecord set, which getCacheDetail looks up.
                    LeaveDto photoDto = taskListAll.get(msg.arg2);
                    getCacheDetail(photoDto.getId());
                    break;
                // 缓存详情获取完成，启动上传服务
                case 10005:
                    // Only a completed detail read starts the service. A missing record or a
                    // failure ends here with nothing shown.
                    if (msg.what == 1000) {
                        // The service receives the whole parameter object, which getCacheDetail
                        // rebuilds for each record.
                        Intent intent = new Intent(mContext, QiLiuHttpUploadFileService.class);
                        intent.putExtra("parcel", parameter);
                        mContext.startService(intent);
                    }
                    break;
                default:
                    break;

            }
            // 显示判断是否有数据 如果没有则显示无数据的提示
            showNullTip();
        }
    };

    /**
     * 显示判断是否有数据 如果没有则显示无数据的提示
     */
    private void showNullTip() {
        // 显示判断是否有数据 如果没有则显示无数据的提示
        if (taskListAll == null || taskListAll.size() == 0) {
            // network_data reflects the last server request. 4 shows the error hint and arms the
            // retry button; otherwise the top area reloads on click. Both reload the same way
            // onFragmentCreate does.
            setHintDisplay(network_data);
            if (network_data == 4) {
                btn_again_load.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 请假类型为待办时
                        if (flag == 1) {
                            // 初始化
                            threadInitData();
                        } else {
                            getCacheRecord(10001);
                        }
                    }
                });
            } else {
                // 对顶部进行刷新
                linearTop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 请假类型为待办时
                        if (flag == 1) {
                            // 初始化
                            threadInitData();
                        } else {
                            getCacheRecord(10001);
                        }
                    }
                });
            }
        } else {
            // With rows present, the hint is set to 2 whatever the last request returned.
            setHintDisplay(2);
        }
    }

    /**
     * 初始化广播接收者
     */
    private void initReceiver() {
        // Registered on the activity and kept until onDestroy.
        refreshReceiver = new RefreshContactReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.mellerex.uploadfile");
        mContext.registerReceiver(refreshReceiver, intentFilter);
    }

    // 接收查询数据的请求
    public void setKeyword(VisitRecordFilterDto mVrFilterDto, int fs, int mType) {

        // 切换两种case
        if (fs == 0) {
            // fs 0 resets type to 0. fs 1 stores mType in type2 and uses it. Any other fs keeps
            // the current type.
            type = 0;
        } else if (fs == 1) {
            type2 = mType;
            type = type2;
        }
        boolean isSearch = false;
        // 搜索input
        vrFilterDto = new VisitRecordFilterDto();
        // A null filter means no search, and the empty filter created above is used.
        if (mVrFilterDto != null) {
            isSearch = true;
            // 赋值
            vrFilterDto = mVrFilterDto;
        }
        // 清空缓存记录
        taskCacheLists.clear();
        // 请假类型为已发并且不是搜索
        if (flag != 1 && !isSearch) {
            // Only an unsearched sent view reloads the cache. A search in either mode goes
            // straight to the server. Since the cache list was just cleared, a sent-view search
            // shows server rows only.
            getCacheRecord(10001);
        } else {
            threadInitData();
        }
    }

    public int getType(int mFlag) {
        // This also switches the mode for every later load and click. It returns 0 for flag 0 and
        // type2 for any other flag.
        flag = mFlag;
        return flag == 0 ? 0 : type2;
    }

    /**
     * 从数据库获取缓存信息
     */
    private void getCacheRecord(final int requestType) {
        // sign is set before the thread starts. The handler's case 10000 clears it, then
        // threadInitData or threadRefresh sets it again.
        sign = 1;
        if (requestType == 10001) {
            setHintDisplay(0);
        }
        new Thread(new Runnable() {
            public void run() {
                Message msg = new Message();
                // arg1 is always 10000. The caller's request type is stored in arg2 only after the
                // read succeeds.
                msg.arg1 = 10000;
                try {
                    taskCacheLists.clear();

                    // 获取表单信息
                    List<FormCache> fCaches = iCacheBiz.getModularFormCacheList("60", mContext);
                    if ((fCaches == null) || (fCaches.size() == 0)) {

                    } else {
                        LoginInfo.getuserRealName(mContext);

                        for (int i = 0; i < fCaches.size(); i++) {
                            FormCache formCache = fCaches.get(i);
                            System.out.println("Already=" + formCache.getFormData());
                            LeaveDto photoDto = new LeaveDto();
                            // The form data JSON becomes the row. The cache id replaces its id, so
                            // case 10004 can find the cached form again.
                            photoDto = JsonUtils.getObjectFromJson(formCache.getFormData(), LeaveDto.class);
                            photoDto.setId(formCache.getCacheId());
                            // 获取一定格式的创建日期
                            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
                            try {
                                // Parsing and reformatting with yyyy-MM-dd keeps only the date
                                // part of the update time, because parse reads from the start of
                                // the text and ignores the rest. If parsing fails, the creation
                                // date from the JSON stays.
                                String s1 = sdf1.format(sdf1.parse(formCache.getUpdateTime()));
                                photoDto.setCreateDate(s1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Every cached row is shown as not uploaded and pending, with empty
                            // result text, whatever its form data says.
                            photoDto.setHasUploadForm("false");
                            // 已发的list都当待审核处理
                            photoDto.setState("0");
                            // 已发的list都当待审核处理
                            photoDto.setResultDes("");
                            taskCacheLists.add(photoDto);
                        }
                        Log.e("qingjia", "taskCacheLists=" + taskCacheLists.toString());
                    }

                    msg.what = 1000;
                    msg.arg2 = requestType;

                } catch (CommonException e) {
                    // what and arg2 stay 0, so case 10000 starts no server load and the displayed
                    // rows are left as they were.
                    e.printStackTrace();
                }
                // 发送消息
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 根据CacheId获取缓存详情 从数据库中取得用户数据，创建id 和formdata 资源模块id,请假所需要的文件信息
     */
    private void getCacheDetail(final String cacheId) {
        // Reads one cached form and its file records off the main thread, then builds the upload
        // request in parameter. It reports through message 10005.
        new Thread(new Runnable() {
            public void run() {
                Message msg = new Message();
                msg.arg1 = 10005;
                try {
                    /** 获取表单信息 **/
                    currentFCache = iCacheBiz.getFormCacheByCacheId(cacheId, mContext);
                    if (currentFCache != null) {
                        parameter = new FileItemList();
                        // 文件路径集合
                        List<String> fileDrrList = new ArrayList<String>();
                        if (currentFCache.isHasFiles()) {
                            Set<FileItemInfo> fiInfos = new HashSet<FileItemInfo>();
                            /** 获取此请假单的所以附件信息 **/
                            List<FileCache> fileCaches = iCacheBiz.getFileCacheListByCacheId(cacheId, mContext);
                            if (fileCaches != null && fileCaches.size() != 0) {
                                for (int i = 0; i < fileCaches.size(); i++) {
                                    FileCache fileCache = fileCaches.get(i);
                                    // Files both uploaded and returned are skipped. Files already
                                    // marked uploading are skipped too, so a file claimed by an
                                    // earlier request is not queued twice. All others are marked
                                    // uploading and saved before being queued.
                                    if (fileCache.isHasUploadFile() && fileCache.isReturn()) {

                                    } else if (!fileCache.isUploading()) {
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
                                    // The ticket is read from every file, skipped or not, and the
                                    // last non-empty one wins.
                                    if ((fileCache.getTicket() != null) && (!fileCache.getTicket().equals(""))) {
                                        parameter.setUrlFileString(fileCache.getTicket());
                                    }
                                }
                                // Record id and ticket files are only set when the form has files;
                                // otherwise they stay unset in the fresh parameter.
                                parameter.setRecordId(currentFCache.getCacheId());
                                parameter.setTicketFile(fiInfos);
                            }
                        }
                        parameter.setFileLists(fileDrrList);
                        // Form data, ids, module name and code table are set whether or not the
                        // form has files. fileLists is empty when no file was queued.
                        parameter.setFormdata(JsonUtils.getMapFromJson(currentFCache.getFormData()));
                        parameter.setCacheId(currentFCache.getCacheId());
                        parameter.setResourcesId(currentFCache.getModelId());
                        parameter.setModular(currentFCache.getModelName());
                        parameter.setCodeTable(currentFCache.getCodeTable());
                        msg.what = 1000;
                    } else {
                        // 1 marks a missing record or a CommonException, while other exceptions
                        // leave what at 0. Either way, case 10005 starts nothing.
                        msg.what = 1;
                    }
                } catch (CommonException e) {
                    e.printStackTrace();
                    msg.what = 1;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 接收上传文件的广播，刷新请假列表
     */
    public class RefreshContactReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only upload broadcasts for module "60" are handled. flush true redraws the current
            // rows; anything else reloads the list the way onFragmentCreate does.
            if (intent.getAction().equals("cn.mellerex.uploadfile")) {
                String resourcesId = intent.getStringExtra("resourcesId");
                if ((resourcesId != null) && (!resourcesId.equals("")) && (resourcesId.equals("60"))) {
                    if (intent.getBooleanExtra("flush", false)) {
                        if (adapter == null) {
                            adapter = new LeaveListAdapter(mContext, taskListAll, handler);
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from the same activity the receiver was registered on. Nulling it makes a
        // repeated call skip unregistering.
        if (refreshReceiver != null) {
            mContext.unregisterReceiver(refreshReceiver);
            refreshReceiver = null;
        }
    }

    /**
     * 定义自定义事件
     */
    public interface XListVisibilityBottom {
        /**
         * Called with View.VISIBLE or View.GONE by the scroll listener.
         */
        public void visibilityBottom(int state);
    }

    /**
     * Set by the host through setXListVisibilityBottom. It may be null, which the scroll listener
     * checks before each use.
     */
    private XListVisibilityBottom xlBottom;

    /**
     * 控制底部栏是否显示
     *
     * @param state
     */
    public void setXListVisibilityBottom(XListVisibilityBottom state) {
        xlBottom = state;
    }
}
