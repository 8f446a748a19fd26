/*
 * Shows a paged, pull-to-refresh list for one of five record kinds, chosen by the "type" intent
 * extra ("1", "3", "4", "5" or "6"), and opens the matching add or detail screen. Each list or
 * detail request runs asynchronously and reports back to mHandler: the message code goes in what,
 * and the request flag (10001 first load, 10002 load more, 10003 pull refresh) goes in arg1. The
 * handler merges each page into the accumulated list for the type and then updates the empty-list
 * hint. For type "1", locally cached form records that are not yet uploaded are read on a worker
 * thread before the server query and are listed ahead of the server rows. A 10004 message for a
 * cached row builds a FileItemList and starts an upload service. Type "6" swaps the text search
 * for a popup filter whose reporter, date and status values live in fields that querySalesList
 * reads.
 */
package cn.mellerex.sales.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.cache.biz.ICacheBiz;
import cn.mellerex.common.library.cache.biz.impl.CacheBizImpl;
import cn.mellerex.common.library.common.UmengAnalyticsUtils;
import cn.mellerex.common.library.db.entity.FileCache;
import cn.mellerex.common.library.db.entity.FormCache;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.http.HttpClient;
import cn.mellerex.common.library.service.FileItemInfo;
import cn.mellerex.common.library.service.FileItemList;
import cn.mellerex.common.library.service.QiLiuHttpUploadFileService;
import cn.mellerex.common.library.utils.DateUtils;
import cn.mellerex.common.library.utils.DebugLog;
import cn.mellerex.common.library.utils.JsonUtils;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.ProgressDialogTools;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.XListView;
import cn.mellerex.libcontact.MainTabActivity;
import cn.mellerex.sales.util.ListInfoAdapter;
import cn.mellerex.waiqin.android.workassistcommon.common.Constant;
import cn.mellerex.waiqin.android.workassistcommon.dto.CompetitionInfo;
import cn.mellerex.waiqin.android.workassistcommon.dto.Contact;
import cn.mellerex.waiqin.android.workassistcommon.dto.OutletsInfo;
import cn.mellerex.waiqin.android.workassistcommon.dto.Patrol;
import cn.mellerex.waiqin.android.workassistcommon.dto.PatrolInfo;
import cn.mellerex.waiqin.android.workassistcommon.dto.SalesInfo;
import cn.mellerex.waiqin.android.workassistcommon.dto.VisitPlan;
import cn.mellerex.waiqin.android.workassistcommon.xml.CompetitionDetailParser;
import cn.mellerex.waiqin.android.workassistcommon.xml.CompetitionListParser;
import cn.mellerex.waiqin.android.workassistcommon.xml.OutletsListParser;
import cn.mellerex.waiqin.android.workassistcommon.xml.PatrolInfoParser;
import cn.mellerex.waiqin.android.workassistcommon.xml.PatrolRecordsInfoListParser;
import cn.mellerex.waiqin.android.workassistcommon.xml.SalesDetailParser;
import cn.mellerex.waiqin.android.workassistcommon.xml.SalesListParser;
import cn.mellerex.waiqin.android.workassistcommon.xml.VisitPlanDetailParser;
import cn.mellerex.waiqin.android.workassistcommon.xml.VisitPlanListParser;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Description: 销量类列表页面，支持下拉刷新和上拉加载更多 类型：1.巡查巡访 3.销量 4.竞品 5.网点标注 6.巡查巡访计划
 */
public class SalesListActivity extends Activity {

    // 每页10条记录
    private static final int pageSize = 10;

    /**
     * Set to this in onCreate. Toasts, receiver registration and the cache calls made from worker
     * threads all use it.
     */
    private Context mContext;
    // 传递类型
    private String type;
    // 查询按钮
    private Button search_btn;
    // 添加按钮
    private Button list_add_btn;
    // 查询EditText
    private EditText search_et;
    // 查询时间btn
    private TextView date_btn;
    // 清除时间btn
    private Button btn_cleardate;
    // 当前搜索框输入的内容
    private String currentdata = "";
    // 当前日期输入框输入的内容
    private String currentdate = "";

    // 销量实体类
    private SalesInfo salesInfo;
    /**
     * The form cache row that getCacheDetail loaded on its worker thread. It is null when no row
     * matches the requested cache id.
     */
    private FormCache currentFCache;

    /**
     * The popup and its widgets are rebuilt on every showWindow call. et_inputcode is also written
     * by onActivityResult for request 2014, which is launched only from inside the popup.
     */
    private PopupWindow popupWindow;
    private TextView et_inputcode;
    private Button start_date, end_date;
    private TextView sp_patrolstatus;
    private EditText et_patroloutlet;
    private Button popsearch_btn;


    // 适配器
    private ListInfoAdapter adapter;
    /**
     * Created in onCreate before any getCacheRecord call. The worker threads in getCacheRecord and
     * getCacheDetail rely on it being non-null.
     */
    private ICacheBiz iCacheBiz;
    /**
     * Registered in initReceiver and unregistered in onDestroy. It is set to null afterwards, so
     * onDestroy unregisters it at most once.
     */
    private RefreshContactReceiver refreshReceiver;

    // 巡访巡防列表
    public List<Patrol> patrolList = null;
    /**
     * The accumulated rows the type "1" adapter shows. On a fresh load or pull refresh it is
     * rebuilt as the cached records followed by the server page. Load-more pages are appended to
     * it.
     */
    private List<Patrol> patrolLists = new ArrayList<Patrol>();
    /**
     * The latest parsed page for type "3". The handler appends it to salesInfolist and then sets
     * it to null, so the same page is never appended twice.
     */
    private List<SalesInfo> list;
    private List<SalesInfo> salesInfolist = new ArrayList<SalesInfo>();
    /**
     * Detail object filled by getDetailList for type "4". Message 3 passes it on to
     * CompetitionDetail.
     */
    private CompetitionInfo com;
    /**
     * The latest parsed page for type "4", set to null after the handler merges it into compLists.
     */
    private List<CompetitionInfo> compList;
    private List<CompetitionInfo> compLists = new ArrayList<CompetitionInfo>();

    // 网点标注列表
    public List<OutletsInfo> outletsList = null;
    /**
     * The accumulated rows for type "5". Item clicks index into this list.
     */
    private List<OutletsInfo> outletsLists = new ArrayList<OutletsInfo>();


    // 巡查巡访计划列表
    public List<VisitPlan> visitPlanList = null;
    /**
     * The accumulated rows for type "6". Item clicks read the plan id from this list.
     */
    private List<VisitPlan> visitPlanLists = new ArrayList<VisitPlan>();

    /**
     * One-based page number. querySalesList computes the server offset from this field rather than
     * from its own currentpage parameter, so callers set it first.
     */
    private int currentPage = 1;// 当前页数
    /**
     * Rounded-up page count taken from the last successful list response. threadLoadMore compares
     * currentPage against it.
     */
    private int totalPage = 0;

    // 查询列表
    private XListView customerListView;
    /**
     * Display states accepted by setHintDisplay: loading overlay, tap-to-retry overlay, and
     * overlay hidden.
     */
    protected final int HINT_LOADING = 0, HINT_CLICK = 1, HINT_DISMISS = 2;
    private LinearLayout linearLoading;
    protected RelativeLayout linearTop;
    private TextView textClickTip;

    /**
     * Parallel to statusid. The index chosen in the status dialog picks the label from this array
     * and the server code from statusid, so the two arrays must keep the same order and length.
     */
    private String[] statusname = new String[]{"未执行", "执行中", "已执行"};
    private String[] statusid = new String[]{"0", "1", "2"};
    /**
     * Plan detail filled by getDetailList for type "6". Message 3 routes on its planType, status
     * and userId.
     */
    private VisitPlan vPlan;

    /**
     * Requires a non-null "type" extra, because type.equals is called on it directly. Unknown type
     * values leave the default layout and fall through to threadInit.
     */
    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sales_salelist);

        // Views are bound and their listeners attached before type is read. The listeners only
        // read type later, when clicked.
        findAllView();
        setTouchListener();
        // Must be assigned before initReceiver, which registers the receiver through mContext.
        mContext = this;
        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        if (type.equals("1")) {
            TextView textView = (TextView) findViewById(R.id.customer_title_tv);
            textView.setText("巡查巡访");
            LinearLayout layout1 = (LinearLayout) findViewById(R.id.layout1);
            layout1.setVisibility(View.GONE);

            list_add_btn.setVisibility(View.VISIBLE);
        } else if (type.equals("3")) {
            // Only the sales list takes a shop id. querySalesList appends it to the URL as
            // "&shopId=".
            shopId = intent.getStringExtra("shopId");
            TextView textView = (TextView) findViewById(R.id.customer_title_tv);
            textView.setText("销量列表");
            list_add_btn.setVisibility(View.GONE);
        } else if (type.equals("4")) {
            TextView textView = (TextView) findViewById(R.id.customer_title_tv);
            textView.setText("竞品列表");
            LinearLayout layout1 = (LinearLayout) findViewById(R.id.layout1);
            layout1.setVisibility(View.GONE);
            list_add_btn.setVisibility(View.VISIBLE);
        } else if (type.equals("5")) {
            TextView textView = (TextView) findViewById(R.id.customer_title_tv);
            textView.setText("网点标注");
            LinearLayout layout1 = (LinearLayout) findViewById(R.id.layout1);
            layout1.setVisibility(View.GONE);
            list_add_btn.setVisibility(View.GONE);
        } else if (type.equals("6")) {
            TextView textView = (TextView) findViewById(R.id.customer_title_tv);
            textView.setText("巡查巡访计划");
            LinearLayout layout1 = (LinearLayout) findViewById(R.id.layout1);
            layout1.setVisibility(View.GONE);
            list_add_btn.setVisibility(View.VISIBLE);
            // 搜索框改为点击弹出筛选窗口
            search_et.setHint("请选择查询条件");
            // A null key listener makes the box non-editable. A tap then opens the filter popup
            // instead of the keyboard.
            search_et.setKeyListener(null);
            search_et.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the previous popup filters, so a newly opened popup starts a query
                    // with no reporter, dates or status. The search box text itself is kept.
                    wqUserName = "";
                    wqId = "";
                    sdate = "";
                    edate = "";
                    sp_statusid = "";
                    showWindow(v);
                }
            });
        }
        iCacheBiz = new CacheBizImpl();

        customerListView.setPullLoadEnable(true);
        customerListView.setPullRefreshEnable(true);

        // Registered before the first load, so an upload broadcast that arrives during loading
        // still triggers a reload.
        initReceiver();
        // For type "1", the cached records must be loaded before the server query. The handler's
        // 10000 case then calls threadInit, and the 600 case prepends patrolCacheLists to the
        // page.
        if (type.equals("1")) {
            getCacheRecord(10001);
        } else {
            threadInit();
        }
    }

    /**
     * Description: 控件绑定
     */
    private void findAllView() {

        list_add_btn = (Button) findViewById(R.id.list_add_btn);
        search_et = (EditText) findViewById(R.id.customer_search_et);
        search_btn = (Button) findViewById(R.id.customer_search_btn);
        date_btn = (TextView) findViewById(R.id.customer_date_btn);
        btn_cleardate = (Button) findViewById(R.id.btn_cleardate);
        findXWidget();
    }

    /**
     * Description: 控件触屏事件
     */
    private void setTouchListener() {

        // 添加按钮
        list_add_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The request code chosen here is handled by onActivityResult. Codes 1 and 4 both
                // reload the first page when the child activity returns RESULT_OK.
                if (type.equals("1")) {
                    Intent intent = new Intent(SalesListActivity.this, AddPatrolActivity.class);
                    startActivityForResult(intent, 1);
                } else if (type.equals("4")) {
                    Intent intent = new Intent(SalesListActivity.this, AddCompetition.class);
                    startActivityForResult(intent, 4);
                } else if (type.equals("6")) {
                    Intent intent = new Intent(SalesListActivity.this, PatrolPlanActivity.class);
                    startActivityForResult(intent, 1);
                }
            }
        });

        // 查询时间
        date_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DateUtils writes the picked date into date_btn and shows btn_cleardate. Only the
                // sales list (type "3") uses the date value in its URL.
                DateUtils.createDateDialog(date_btn, btn_cleardate, SalesListActivity.this);
            }
        });

        // 清除时间
        btn_cleardate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                date_btn.setText("");
                btn_cleardate.setVisibility(View.GONE);
            }
        });

        // 搜索按钮查询
        search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A button search always restarts at page one. It also resets the type "6" popup
                // filters, so a plain text search never carries reporter, date or status filters
                // from an earlier popup search.
                currentPage = 1;
                wqUserName = "";
                wqId = "";
                sdate = "";
                edate = "";
                sp_statusid = "";
                ProgressDialogTools.create(SalesListActivity.this, "正在获取列表...");
                ProgressDialogTools.show();
                // Flag 10001 makes the handler clear the accumulated list before adding the new
                // page.
                querySalesList(search_et.getText().toString(), date_btn.getText().toString(), currentPage, 10001);
            }
        });

        // listview事件
        customerListView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                threadRefresh();
            }

            @Override
            public void onLoadMore() {
                threadLoadMore();
            }

        });

        // item的点击事件
        customerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (type.equals("1")) {
                    // The list view reports positions one higher than the backing list index, so
                    // position 1 maps to element 0 in each type's list.
                    Patrol p = patrolLists.get(position - 1);
                    // Records built by getCacheRecord have hasUploadForm "false" and exist only
                    // locally, so there is no server detail to fetch for them.
                    if (p.hasUploadForm != null && p.hasUploadForm.equals("false")) {
                        ToastUtils.showMsgShort(mContext, "未上传，暂不能查看详情");
                    } else {
                        getDetailList(p.id);
                    }
                } else if (type.equals("3")) {
                    SalesInfo s = salesInfolist.get(position - 1);
                    getDetailList(s.id);
                } else if (type.equals("4")) {
                    CompetitionInfo s = compLists.get(position - 1);
                    getDetailList(s.id);
                } else if (type.equals("5")) {
                    // Type "5" skips getDetailList and opens the labelling screen with the outlet
                    // id. getDetailList has no URL for this type.
                    OutletsInfo c = outletsLists.get(position - 1);
                    Intent intent = new Intent(SalesListActivity.this, OutletsLabel.class);
                    intent.putExtra("outletsid", c.Id);
                    startActivityForResult(intent, 1);
                } else if (type.equals("6")) {
                    VisitPlan s = visitPlanLists.get(position - 1);
                    getDetailList(s.id);

                }
            }
        });
    }

    /**
     * Description: 回退刷新列表数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 添加成功后刷新列表
            case 1:
            case 4:
                // After an add or edit screen returns, the list reloads from page one using the
                // last search text and date kept in currentdata and currentdate.
                if (resultCode == RESULT_OK) {
                    currentPage = 1;
                    ProgressDialogTools.create(this, "正在获取列表...");
                    ProgressDialogTools.show();
                    querySalesList(currentdata, currentdate, currentPage, 10001);
                }
                break;
            case 2014:
                if (resultCode == RESULT_OK) {
                    // Request 2014 comes from the contact picker opened inside the type "6" popup.
                    visitContactList = data.getExtras().getParcelableArrayList("SelectedContactList");
                    // 清空已有的
                    if (visitContactList == null || visitContactList.size() == 0) {
                        // With no contacts chosen, the reporter id filter and its text are
                        // cleared. wqUserName is not reset in this branch.
                        wqId = "";
                        et_inputcode.setText("");
                    } else {
                        wqId = "";
                        wqUserName = "";
                        // Joins ids with "|" and names with ",", then trims the trailing
                        // separator. For example, two contacts with ids a and b and names X and Y
                        // give wqId "a|b" and display text "X,Y".
                        for (Contact obj : visitContactList) {
                            wqId += obj.userID + "|";
                            wqUserName += obj.userName + ",";
                        }
                        wqId = wqId.substring(0, wqId.length() - 1);
                        et_inputcode.setText(wqUserName.substring(0, wqUserName.length() - 1));
                        // Emptying the list means the next picker launch from et_inputcode
                        // receives an empty preselection.
                        visitContactList.clear();
                    }
                }
                break;

        }
    }

    /**
     * Description: 初始化获取数据
     */
    private void threadInit() {
        // Shows the loading overlay and clears the overlay's retry click listener. This keeps a
        // tap during loading from starting a second load.
        setHintDisplay(HINT_LOADING);
        currentPage = 1;
        querySalesList(currentdata, currentdate, currentPage, 10001);
    }

    /**
     * Description: 刷新线程
     */
    private void threadRefresh() {
        // The query runs 100 ms later on the UI thread through the list view's post queue. Flag
        // 10003 makes the handler replace the list rather than append to it.
        customerListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                currentPage = 1;
                querySalesList(currentdata, currentdate, currentPage, 10003);
            }
        }, 100);
    }

    /**
     * Description: 上拉加载更多线程
     */
    private void threadLoadMore() {
        customerListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The page number advances before the bounds check. On a failed load-more, the
                // handler's 601 case decrements it again when arg1 is 10002.
                currentPage++;
                // Covers the case where the first page was the only page. For example, with
                // totalPage 1, currentPage goes from 1 to 2 and this branch stops loading without
                // a request.
                if (currentPage - 1 == 1 && totalPage == 1) {
                    ToastUtils.showMsgShort(SalesListActivity.this, "当前是第1页" + " | " + "共" + totalPage + "页！");
                    customerListView.stopLoadMore();
                } else if (currentPage <= totalPage) {
                    ToastUtils.showMsgShort(SalesListActivity.this, "当前是第" + currentPage + "页" + " | " + "共" + totalPage + "页！");
                    querySalesList(currentdata, currentdate, currentPage, 10002);
                } else {
                    ToastUtils.showMsgShort(SalesListActivity.this, "当前已是最后一页！");
                    customerListView.stopLoadMore();
                }
            }
        }, 1000);
    }

    /**
     * Description: 控件绑定
     */
    private void findXWidget() {
        customerListView = (XListView) findViewById(R.id.xlistview);
        linearTop = (RelativeLayout) findViewById(R.id.xlistview_linearlayout_top);
        linearLoading = (LinearLayout) findViewById(R.id.xlistview_linearlayout_loading);
        textClickTip = (TextView) findViewById(R.id.xlistview_textview_click_tip);
    }

    /**
     * Description: 判断列表是否为空并显示相应提示
     */
    private void showNullTip() {
        // Checks the accumulated list that matches the current type. Any type outside the five
        // handled ones counts as non-empty.
        boolean s = false;
        if (type.equals("1")) {
            if (patrolLists == null || patrolLists.size() == 0)
                s = true;
        } else if (type.equals("3")) {
            if (salesInfolist == null || salesInfolist.size() == 0)
                s = true;
        } else if (type.equals("4")) {
            if (compLists == null || compLists.size() == 0)
                s = true;
        } else if (type.equals("5")) {
            if (outletsLists == null || outletsLists.size() == 0)
                s = true;
        } else if (type.equals("6")) {
            if (visitPlanLists == null || visitPlanLists.size() == 0)
                s = true;
        }

        // 如果没有数据显示检测重试
        if (s == true) {
            setHintDisplay(HINT_CLICK);
            // The retry tap repeats the same start-up path as onCreate: cache first for type "1",
            // otherwise a plain first-page query.
            linearTop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (type.equals("1")) {
                        getCacheRecord(10001);
                    } else {
                        threadInit();
                    }
                }
            });
        } else {
            setHintDisplay(HINT_DISMISS);
        }

    }

    /**
     * Description: 更改界面显示的状态
     *
     * @param flag 参考标志位
     */
    protected void setHintDisplay(int flag) {
        switch (flag) {
            // 刷新
            case HINT_LOADING:
                // The loading spinner is shown inside linearTop, which covers the list. The
                // listener is removed so the overlay is not clickable while loading.
                linearLoading.setVisibility(View.VISIBLE);
                textClickTip.setVisibility(View.GONE);
                linearTop.setVisibility(View.VISIBLE);
                linearTop.setOnClickListener(null);
                break;
            // 点击刷新
            case HINT_CLICK:
                // Same overlay, but showing the click-to-retry text. showNullTip attaches the
                // click listener right after setting this state.
                linearLoading.setVisibility(View.GONE);
                textClickTip.setVisibility(View.VISIBLE);
                linearTop.setVisibility(View.VISIBLE);
                break;
            // 遮罩消失
            case HINT_DISMISS:
                // Hiding linearTop hides the whole overlay. The spinner visibility is only reset
                // ready for the next HINT_LOADING.
                linearLoading.setVisibility(View.VISIBLE);
                textClickTip.setVisibility(View.GONE);
                linearTop.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the main thread, so every update to the lists, adapter and views goes through here.
     * Codes: 600 list page parsed, 601 list request failed, 605 parse error, 2 detail failed, 3
     * detail ready, 10000 cache loaded, 10004 row at arg2 selected for upload, and 10005 upload
     * parameters ready. Every case except 10000 ends by re-evaluating the empty-list hint.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 600:
                    setHintDisplay(HINT_DISMISS);
                    // arg1 carries the threadFlag from querySalesList. First loads and pull
                    // refreshes replace the list, while 10002 (load more) appends to it.
                    if (msg.arg1 == 10001 || msg.arg1 == 10003) {// 刷新
                        if (type.equals("1")) {
                            patrolLists.clear();
                        } else if (type.equals("3")) {
                            salesInfolist.clear();
                        } else if (type.equals("4")) {
                            compLists.clear();
                        } else if (type.equals("5")) {
                            outletsLists.clear();
                        } else if (type.equals("6")) {
                            visitPlanLists.clear();
                        }
                    }
                    if (type.equals("1")) {
                        if (msg.arg1 == 10001 || msg.arg1 == 10003) {
                            // On a fresh load, local unuploaded records go first and the server
                            // page follows.
                            patrolLists.addAll(patrolCacheLists);
                        }
                        // A null page means a previous message already merged this page, or
                        // nothing was parsed yet. Only the adapter refresh and the stop calls run
                        // in that case.
                        if (patrolList != null) {
                            if (patrolList.size() == 0) {
                                ToastUtils.showMsgShort(SalesListActivity.this, "很抱歉，没有相关巡查巡防信息！");
                            }
                            patrolLists.addAll(patrolList);
                            // The adapter is created once, wrapping the accumulated list by
                            // reference. Later pages only need notifyDataSetChanged. The popup
                            // search sets adapter to null to force a new one.
                            if (adapter == null) {
                                adapter = new ListInfoAdapter(SalesListActivity.this, patrolLists, type, mHandler);
                                customerListView.setAdapter(adapter);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        customerListView.stopRefresh(true);
                        customerListView.stopLoadMore();
                        // Cleared so the same page is not appended again by a later message.
                        patrolList = null;
                    } else if (type.equals("3")) {
                        if (list != null) {
                            if (list.size() == 0) {
                                ToastUtils.showMsgShort(SalesListActivity.this, "很抱歉，没有相关销量信息！");
                            }
                            salesInfolist.addAll(list);
                            if (adapter == null) {
                                adapter = new ListInfoAdapter(SalesListActivity.this, salesInfolist, type, mHandler);
                                customerListView.setAdapter(adapter);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        customerListView.stopRefresh(true);
                        customerListView.stopLoadMore();
                        list = null;
                    } else if (type.equals("4")) {
                        if (compList != null) {
                            if (compList.size() == 0) {
                                ToastUtils.showMsgShort(SalesListActivity.this, "很抱歉，没有相关竞品信息！");
                            }
                            compLists.addAll(compList);
                            if (adapter == null) {
                                adapter = new ListInfoAdapter(SalesListActivity.this, compLists, type, mHandler);
                                customerListView.setAdapter(adapter);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        customerListView.stopRefresh(true);
                        customerListView.stopLoadMore();
                        compList = null;
                    } else if (type.equals("5")) {
                        if (outletsList != null) {
                            if (outletsList.size() == 0) {
                                ToastUtils.showMsgShort(SalesListActivity.this, "很抱歉，没有相关网点信息！");
                            }
                            outletsLists.addAll(outletsList);
                            if (adapter == null) {
                                // The adapter is given the literal "5" here, which equals type
                                // within this branch.
                                adapter = new ListInfoAdapter(SalesListActivity.this, outletsLists, "5", mHandler);
                                customerListView.setAdapter(adapter);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        customerListView.stopRefresh(true);
                        customerListView.stopLoadMore();
                        outletsList = null;

                    } else if (type.equals("6")) {
                        if (visitPlanList != null) {
                            if (visitPlanList.size() == 0) {
                                ToastUtils.showMsgShort(SalesListActivity.this, "很抱歉，没有相关巡查计划信息！");
                            }
                            visitPlanLists.addAll(visitPlanList);
                            if (adapter == null) {
                                adapter = new ListInfoAdapter(SalesListActivity.this, visitPlanLists, "6", mHandler);
                                customerListView.setAdapter(adapter);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        customerListView.stopRefresh(true);
                        customerListView.stopLoadMore();
                        visitPlanList = null;
                    }
                    break;
                // The failure path. For type "1" the list is rebuilt from the cached records plus
                // any page still held in patrolList, so local records stay visible without the
                // server.
                case 601:
                    if (type.equals("1")) {

                        patrolLists.clear();
                        patrolLists.addAll(patrolCacheLists);
                        if (patrolList != null) {
                            if (patrolList.size() == 0) {
                                ToastUtils.showMsgShort(SalesListActivity.this, "很抱歉，没有相关巡查巡防信息！");
                            }
                            patrolLists.addAll(patrolList);

                        }
                        if (adapter == null) {
                            adapter = new ListInfoAdapter(SalesListActivity.this, patrolLists, type, mHandler);
                            customerListView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        customerListView.stopRefresh(true);
                        customerListView.stopLoadMore();
                        patrolList = null;
                    }
                    // Undoes the increment made by threadLoadMore, so the next load-more retries
                    // the same page.
                    if (msg.arg1 == 10002) {
                        currentPage--;
                    }
                    customerListView.stopLoadMore();
                    // false is passed to stopRefresh here, where the success case passes true.
                    customerListView.stopRefresh(false);
                    break;
                case 605:
                    String tipMsg = getResources().getString(R.string.str_exception_tip);
                    ToastUtils.showMsgShort(SalesListActivity.this, tipMsg);
                    break;
                case 2:
                    ToastUtils.showMsgShort(SalesListActivity.this, (String) msg.obj);
                    break;
                // Cache records are ready. The first server page loads next, and return skips
                // showNullTip until that request answers.
                case 10000:
                    threadInit();
                    return;
                case 3:
                    // Opens the detail screen for the object that getDetailList just parsed into
                    // the field for this type.
                    if (type.equals("1")) {
                        Intent intent = new Intent(SalesListActivity.this, PatrolDetailslActivity.class);
                        intent.putExtra("PInfo", PInfo);
                        startActivityForResult(intent, 1);
                    } else if (type.equals("3")) {
                        Intent intent = new Intent(SalesListActivity.this, SalesDetailActivity.class);
                        intent.putExtra("salesInfo", salesInfo);
                        startActivityForResult(intent, 1);
                    } else if (type.equals("4")) {
                        Intent intent = new Intent(SalesListActivity.this, CompetitionDetail.class);
                        intent.putExtra("Competition", com);
                        startActivityForResult(intent, 1);
                    } else if (type.equals("6")) {
                        // For plan type "1", only the current user's own plan in status "0" opens
                        // the execution screen. Any other plan is copied into a PatrolInfo and
                        // shown read-only in the patrol detail screen.
                        if (vPlan.planType.equals("1")) {
                            // 本人创建且未执行的计划进入执行页面，否则查看详情
                            if (vPlan.userId.equals(LoginInfo.getUserId(SalesListActivity.this))
                                    && vPlan.status.equals("0")) {
                                Intent intent = new Intent(SalesListActivity.this, AddPatrolActivity.class);
                                intent.putExtra("vPlan", vPlan);
                                startActivityForResult(intent, 1);
                            } else {
                                PatrolInfo patrolInfo = new PatrolInfo();
                                patrolInfo.id = vPlan.id;
                                patrolInfo.shopName = vPlan.shopName;
                                patrolInfo.visitTypeName = vPlan.visitType;
                                patrolInfo.visitUser = vPlan.userRealName;
                                patrolInfo.place = vPlan.place;
                                patrolInfo.photoList = vPlan.visitPhotoList;
                                patrolInfo.description = vPlan.visitInfo;
                                patrolInfo.createDate = vPlan.visitDate;
                                Intent intent = new Intent(SalesListActivity.this, PatrolDetailslActivity.class);
                                intent.putExtra("PInfo", patrolInfo);
                                startActivityForResult(intent, 1);
                            }
                        } else if (vPlan.planType.equals("2")) {

                            // For plan type "2", a plan in status "2" shows its visit record. Any
                            // other status opens the execution screen with the plan.
                            if (vPlan.status.equals("2")) {
                                Intent intent = new Intent(SalesListActivity.this, VisitRecordDetail.class);
                                intent.putExtra("vPlan", vPlan);
                                startActivityForResult(intent, 1);
                            } else {
                                Intent intent = new Intent(SalesListActivity.this, AddPatrolActivity.class);
                                intent.putExtra("vPlan", vPlan);
                                startActivityForResult(intent, 1);
                            }

                        }
                    }
                    break;
                case 10004:
                    // arg2 is treated as an index into patrolLists, where the cached rows come
                    // first after a fresh load. The chosen row's id is the local cache id set by
                    // getCacheRecord.
                    Patrol photoDto = patrolLists.get(msg.arg2);
                    getCacheDetail(photoDto.id);
                    break;
                case 10005:
                    // arg1 1000 means getCacheDetail found the cache row and filled parameter. Any
                    // other value starts no upload.
                    if (msg.arg1 == 1000) {
                        Intent intent = new Intent(mContext, QiLiuHttpUploadFileService.class);
                        intent.putExtra("parcel", parameter);
                        mContext.startService(intent);
                    }
                    break;
            }
            showNullTip();

        }
    };
    /**
     * Contacts returned by the picker for request 2014. It is passed back as the preselection the
     * next time the picker opens.
     */
    private ArrayList<Contact> visitContactList = null;// 汇报人员列表

    /**
     * Description: 调用后台获取列表数据
     *
     * @param title       查询title
     * @param date        查询时间
     * @param currentpage 查询当前页
     */
    private void querySalesList(String title, final String date, int currentpage, final int threadFlag) {
        // Remembered so that refresh, load-more and post-add reloads repeat the same search. For
        // the type "6" popup search, date holds the status id, which the type "6" URL does not
        // use.
        this.currentdata = title;
        this.currentdate = date;
        String str1 = "";
        String str2 = "";
        String str3 = "";
        String str4 = "";
        String str5 = "";
        // If encoding throws, the remaining strN values stay "", and those parameters go out
        // empty.
        try {
            str1 = URLEncoder.encode(title, "UTF-8");
            str2 = URLEncoder.encode(date, "UTF-8");
            str3 = URLEncoder.encode(sdate, "UTF-8");
            str4 = URLEncoder.encode(edate, "UTF-8");
            str5 = URLEncoder.encode(wqId, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "";
        // Each type uses its own URL template. Every template receives offset = (currentPage - 1)
        // * pageSize and size = pageSize; for example, page 3 gives offset 20 and size 10.
        if (type.equals("1")) {
            // 巡查巡防
            url = String.format(Constant.GET_PATROLRECORDS_LIST, LoginInfo.getSessionId(this), str1,
                    (currentPage - 1) * pageSize, pageSize);
            DebugLog.d("巡查巡访列表：" + url);
        } else if (type.equals("3")) {
            // 销量
            url = String.format(Constant.SALESDATALIST_URL + "&shopId=" + shopId, LoginInfo.getSessionId(this), str2,
                    (currentPage - 1) * pageSize, pageSize, str1);
            DebugLog.d("销量上报销量列表url=" + url);
        } else if (type.equals("4")) {
            url = String.format(Constant.CompSalesReportList_URL, LoginInfo.getSessionId(this),
                    (currentPage - 1) * pageSize, pageSize, str1);
            DebugLog.d("竞品列表url=" + url);

        } else if (type.equals("5")) {
            url = String.format(Constant.LABELSHOPLIST_URL, LoginInfo.getSessionId(this), str1,
                    (currentPage - 1) * pageSize, pageSize);
            DebugLog.d("网点标注列表url=" + url);
        } else if (type.equals("6")) {
            // The appended explicit indices %5$s to %8$s bind to the fifth to eighth format
            // arguments: str5 (joined reporter ids), sp_statusid (sent unencoded), str3 (start
            // date) and str4 (end date).
            url = String.format(Constant.VisitPlanList_URL + "&userIds=%5$s&status=%6$s&startDate=%7$s&endDate=%8$s",
                    LoginInfo.getSessionId(this), (currentPage - 1) * pageSize, pageSize, str1, str5, sp_statusid, str3,
                    str4);
            DebugLog.d("巡查巡防计划列表url=" + url);
        }

        // 调用后台接口获取list
        HttpClient httpClient = new HttpClient(this);
        httpClient.get(url, new HttpClient.HttpListener() {
            @Override
            public void onHttpResult(HttpClient.HttpResultCode httpResultCode, String content) {
                DebugLog.d("销量上报销量列表result=" + content);
                // what starts as 601 (failure) and becomes 600 only after a successful response
                // parses without throwing.
                Message msg = new Message();
                msg.what = 601;
                try {
                    switch (httpResultCode) {
                        case SUCESS:
                            if (type.equals("1")) {
                                PatrolRecordsInfoListParser parser = new PatrolRecordsInfoListParser();
                                patrolList = parser.parse(content);
                                // Rounds the record total up to whole pages of 10. For example, a
                                // total of 23 gives 23 / 10 = 2 with remainder 3, so 3 pages, and
                                // a total of 0 gives 0 pages. This type reads the total from a
                                // static field of the parser class.
                                if (PatrolRecordsInfoListParser.totalSize % 10 == 0) {
                                    totalPage = PatrolRecordsInfoListParser.totalSize / 10;
                                } else {
                                    totalPage = (PatrolRecordsInfoListParser.totalSize / 10) + 1;
                                }
                            } else if (type.equals("3")) {
                                SalesListParser parser = new SalesListParser();
                                list = parser.parse(content);
                                if (parser.total % 10 == 0) {
                                    totalPage = parser.total / 10;
                                } else {
                                    totalPage = (parser.total / 10) + 1;
                                }
                            } else if (type.equals("4")) {
                                CompetitionListParser parser = new CompetitionListParser();
                                compList = parser.parse(content);
                                if (parser.totalSize % 10 == 0) {
                                    totalPage = parser.totalSize / 10;
                                } else {
                                    totalPage = (parser.totalSize / 10) + 1;
                                }
                            } else if (type.equals("5")) {
                                OutletsListParser parser = new OutletsListParser();
                                outletsList = parser.parse(content);
                                if (parser.totalSize % 10 == 0) {
                                    totalPage = parser.totalSize / 10;
                                } else {
                                    totalPage = (parser.totalSize / 10) + 1;
                                }

                            } else if (type.equals("6")) {
                                VisitPlanListParser parser = new VisitPlanListParser();
                                visitPlanList = parser.parse(content);
                                if (parser.total % 10 == 0) {
                                    totalPage = parser.total / 10;
                                } else {
                                    totalPage = (parser.total / 10) + 1;
                                }
                            }
                            msg.what = 600;
                            break;
                        case FAILED:
                            msg.obj = "信息获取失败";
                            break;
                    }
                } catch (Exception e) {
                    msg.obj = content;
                    msg.what = 605;
                } finally {
                    ProgressDialogTools.stop();
                    msg.arg1 = threadFlag;
                    mHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Description: 调用后台获取明细数据
     *
     * @param id 当前id
     */

    private void getDetailList(String id) {
        // Only types "1", "3", "4" and "6" get a URL. Item clicks never call this for type "5".
        ProgressDialogTools.create(this, "明细获取中...");
        ProgressDialogTools.show();
        String url = "";
        if (type.equals("3")) {
            url = String.format(Constant.SALESDATADETAILS_URL, LoginInfo.getSessionId(this), id);
            DebugLog.d("销量上报明细url：" + url);
        } else if (type.equals("4")) {
            url = String.format(Constant.CompSalesReportDetails_URL, LoginInfo.getSessionId(this), id);
            DebugLog.d("竞品明细url：" + url);
        } else if (type.equals("1")) {
            url = String.format(Constant.GET_PATROLRECORDS_DETAILS, LoginInfo.getSessionId(this), id);
            DebugLog.d("巡查巡防明细url：" + url);
        } else if (type.equals("6")) {
            url = String.format(Constant.VisitPlanInfo_URL, LoginInfo.getSessionId(this), id);
            DebugLog.d("巡查巡防计划明细url：" + url);
        }

        // 调用后台接口获取明细
        HttpClient httpClient = new HttpClient(this);
        httpClient.get(url, new HttpClient.HttpListener() {
            @Override
            public void onHttpResult(HttpClient.HttpResultCode httpResultCode, String content) {
                DebugLog.d("明细result=" + content);
                Message msg = new Message();
                // what defaults to 2 (failure toast with the response text as obj) and becomes 3
                // once a success response arrives. If parsing then throws, it becomes 605 instead.
                msg.what = 2;
                try {
                    switch (httpResultCode) {
                        case SUCESS:
                            msg.what = 3;
                            if (type.equals("3")) {
                                SalesDetailParser parser = new SalesDetailParser();
                                // The parsed result goes into a field rather than into the
                                // message. The handler's case 3 reads that field for the current
                                // type.
                                salesInfo = parser.parse(content);
                            } else if (type.equals("4")) {
                                CompetitionDetailParser parser = new CompetitionDetailParser();
                                com = parser.parse(content);

                            } else if (type.equals("1")) {
                                PatrolInfoParser parser = new PatrolInfoParser();
                                PInfo = parser.parse(content);

                            } else if (type.equals("6")) {
                                VisitPlanDetailParser parser = new VisitPlanDetailParser();
                                vPlan = parser.parse(content);

                            }

                            break;
                        case FAILED:
                            msg.obj = content;
                            break;
                    }
                } catch (Exception e) {
                    msg.what = 605;
                } finally {
                    ProgressDialogTools.stop();
                    mHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Builds a new filter popup on every call, anchored below the search box. The reporter, date
     * and status choices are stored in fields that querySalesList reads when the popup's search
     * button is pressed.
     */
    private void showWindow(View parent) {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.patrol_popwindow, null);
        // 汇报人员
        et_inputcode = (TextView) popupView.findViewById(R.id.keylocation);
        et_inputcode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SalesListActivity.this, MainTabActivity.class);
                // The "ListType", "rightConfig" and request code 2014 extras are what
                // onActivityResult and the picker use. The previous selection goes along as
                // "SelectedContactList".
                intent.putExtra("ListType", 2);
                intent.putParcelableArrayListExtra("SelectedContactList", visitContactList);
                intent.putExtra("rightConfig", "3");
                startActivityForResult(intent, 2014);
            }
        });

        start_date = (Button) popupView.findViewById(R.id.start_date);
        start_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing "1" makes the picked start date also fill the end date.
                createDateDialog(SalesListActivity.this, start_date, "1");
            }
        });
        end_date = (Button) popupView.findViewById(R.id.end_date);
        end_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createDateDialog(SalesListActivity.this, end_date, "2");
            }
        });
        sp_patrolstatus = (TextView) popupView.findViewById(R.id.sp_patrolstatus);
        sp_patrolstatus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(SalesListActivity.this).setTitle("选择状态")
                        .setItems(statusname, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sp_patrolstatus.setText(statusname[which]);
                                // The index maps the label to the server status code. For example,
                                // choosing "执行中" sets sp_statusid to "1".
                                sp_statusid = statusid[which];
                            }
                        }).show();
            }
        });
        sp_patrolstatus.setHint("请选择状态");

        et_patroloutlet = (EditText) popupView.findViewById(R.id.et_patroloutlet);

        popsearch_btn = (Button) popupView.findViewById(R.id.search_btn);

        /*
         * 指定大小
         */
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        popupWindow.setFocusable(true); // 设置是否可以获取焦点
        popupWindow.setOutsideTouchable(true); // 设置窗口外部可点击
        // 设置背景，才能让其点击外部自动消失
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        // 在父控件的下面
        popupWindow.showAsDropDown(parent, 0, 0);

        popsearch_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // Dropping the adapter makes the 600 handler create a new one bound to the cleared
                // list.
                adapter = null;
                currentPage = 1;
                // The date buttons start empty, so an unpicked date sends an empty startDate or
                // endDate.
                sdate = start_date.getText().toString();
                edate = end_date.getText().toString();
                setHintDisplay(HINT_LOADING);
                // The status id is passed in the date slot. For type "6" the URL takes the status
                // from sp_statusid instead.
                querySalesList(et_patroloutlet.getText().toString(), sp_statusid, currentPage, 10001);
            }
        });
    }

    /**
     * Popup filter state for type "6". wqId holds picked user ids joined with "|", and sdate and
     * edate hold dates formatted by createDateDialog. The search button and the search box click
     * reset all of them to "".
     */
    private String wqUserName = "";
    private String wqId = "";
    private String sdate = "";
    private String edate = "";
    private String sp_statusid = "";
    /**
     * Set only for type "3". It stays "" for the other types, which do not use it.
     */
    private String shopId = "";
    /**
     * Patrol detail parsed by getDetailList for type "1" and sent to PatrolDetailslActivity as
     * "PInfo".
     */
    private PatrolInfo PInfo;

    /**
     * 设置日期，选择开始日期时同时填入结束日期
     *
     * @param tv 显示日期的按钮
     * @param s  "1"表示开始日期
     */

    private void createDateDialog(Context context, final Button tv, final String s) {
        // The picker opens on the current day from the device calendar.
        Calendar c = Calendar.getInstance();
        Dialog dateDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months are zero-based, so one is added. Single-digit month and day
                // values get a leading zero; for example, month index 2 and day 5 produce the text
                // "yyyy-03-05".
                String month = (monthOfYear + 1) + "";
                String day = dayOfMonth + "";
                if (month.length() == 1) {
                    month = "0" + month;
                }
                if (day.length() == 1) {
                    day = "0" + day;
                }
                String date = year + "-" + month + "-" + day;
                tv.setText(date);
                if (s.equals("1")) {
                    end_date.setText(date);
                }
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dateDialog.show();
    }

    /*****************************************************************************
     * 以下是友盟数据统计
     ****************************************************************************/
    @Override
    public void onPause() {
        // Reports the page's pause and resume to the analytics helper under the class name.
        UmengAnalyticsUtils.onPauseActivityAnalytics(this, getClass().getName());
        super.onPause();
    }

    @Override
    public void onResume() {
        UmengAnalyticsUtils.onResumeActivityAnalytics(this, getClass().getName());
        super.onResume();
    }

    private void initReceiver() {
        refreshReceiver = new RefreshContactReceiver();
        IntentFilter filter = new IntentFilter();
        // Listens for upload broadcasts. Only those with resourcesId "17", the same module id that
        // getCacheRecord reads, trigger a reload.
        filter.addAction("cn.mellerex.uploadfile");
        mContext.registerReceiver(refreshReceiver, filter);
    }

    public class RefreshContactReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("cn.mellerex.uploadfile")) {
                String resourcesId = intent.getStringExtra("resourcesId");
                if (resourcesId != null && !resourcesId.equals("")) {
                    if (resourcesId.equals("17")) {
                        // With "flush" set, the cache list is reloaded whatever the type.
                        // getCacheRecord then ends in threadInit through message 10000.
                        if (intent.getBooleanExtra("flush", false)) {
                            getCacheRecord(10001);
                        } else {
                            if (type.equals("1")) {
                                getCacheRecord(10001);
                            } else {
                                threadInit();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Local unuploaded type "1" records. getCacheRecord fills this list on a worker thread, and
     * the handler reads it only after that thread posts its message.
     */
    private List<Patrol> patrolCacheLists = new ArrayList<Patrol>();
    /**
     * Upload bundle built by getCacheDetail on its worker thread. Message 10005 passes it to the
     * upload service as the "parcel" extra.
     */
    private FileItemList parameter = new FileItemList();

    private void getCacheRecord(final int msg_arg2) {
        // Only a first load shows the loading overlay. The handler ignores arg2 and always follows
        // with threadInit.
        if (msg_arg2 == 10001) {
            setHintDisplay(HINT_LOADING);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 10000;
                try {

                    // Cleared on the worker thread before refilling, so repeated calls never
                    // duplicate cached rows.
                    patrolCacheLists.clear();
                    // 得到模块的表单缓存列表
                    List<FormCache> fCaches = iCacheBiz.getModularFormCacheList("17", mContext);
                    if (fCaches != null && fCaches.size() != 0) {
                        for (int i = 0; i < fCaches.size(); i++) {
                            FormCache formCache = fCaches.get(i);

                            System.out.println("Already=" + formCache.getFormData());
                            Patrol photoDto = new Patrol();
                            // Each cached form's JSON becomes a Patrol whose id is replaced by the
                            // local cache id. hasUploadForm is set to "false", which blocks server
                            // detail lookup on item click.
                            photoDto = JsonUtils.getObjectFromJson((formCache.getFormData()), Patrol.class);
                            photoDto.id = formCache.getCacheId();
                            try {
                                photoDto.createDate = formCache.getUpdateTime();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            photoDto.hasUploadForm = "false";
                            patrolCacheLists.add(photoDto);
                        }
                    }

                    msg.arg2 = msg_arg2;
                } catch (CommonException e) {
                    e.printStackTrace();
                }
                mHandler.sendMessage(msg);

            }
        }).start();
    }

    /**
     * Reads one cached form and its file rows on a worker thread, then assembles parameter for the
     * upload service. The result is reported as message 10005, with arg1 1000 when the cache row
     * was found and 1 when it was missing or the cache layer threw.
     */
    private void getCacheDetail(final String cacheId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 10005;
                try {
                    currentFCache = iCacheBiz.getFormCacheByCacheId(cacheId, mContext);
                    if (currentFCache != null) {
                        // A new bundle per call, so nothing carries over from a previous record.
                        parameter = new FileItemList();
                        List<String> fileDrrList = new ArrayList<String>();
                        if (currentFCache.isHasFiles()) {
                            Set<FileItemInfo> fiInfos = new HashSet<FileItemInfo>();
                            List<FileCache> fileCaches = iCacheBiz.getFileCacheListByCacheId(cacheId, mContext);
                            if (fileCaches != null && fileCaches.size() != 0) {
                                for (int i = 0; i < fileCaches.size(); i++) {
                                    FileCache fileCache = fileCaches.get(i);
                                    // 已上传且已返回的文件无需再上传
                                    if (fileCache.isHasUploadFile() && fileCache.isReturn()) {
                                    } else {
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
                                    // 获取文件ticket
                                    if (fileCache.getTicket() != null && !fileCache.getTicket().equals("")) {
                                        parameter.setUrlFileString(fileCache.getTicket());
                                    }

                                }
                                // 设置缓存id
                                parameter.setRecordId(currentFCache.getCacheId());
                                // 设置缓存数据需要上传的文件
                                parameter.setTicketFile(fiInfos);
                            }
                        }
                        // Set even when the form has no files, in which case the list is empty.
                        parameter.setFileLists(fileDrrList);
                        // 设置formData缓存数据
                        parameter.setFormdata(JsonUtils.getMapFromJson(currentFCache.getFormData()));
                        // 封装公用参数
                        parameter.setCacheId(currentFCache.getCacheId());
                        parameter.setResourcesId(currentFCache.getModelId());
                        parameter.setModular(currentFCache.getModelName());
                        parameter.setCodeTable(currentFCache.getCodeTable());
                        // Only this value makes message 10005 start the upload service.
                        msg.arg1 = 1000;

                    } else {
                        msg.arg1 = 1;
                    }
                } catch (CommonException e) {
                    e.printStackTrace();
                    msg.arg1 = 1;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                mHandler.sendMessage(msg);
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Must match the registration made in initReceiver through the same context.
        if (refreshReceiver != null) {
            mContext.unregisterReceiver(refreshReceiver);
            refreshReceiver = null;
        }

    }

}
