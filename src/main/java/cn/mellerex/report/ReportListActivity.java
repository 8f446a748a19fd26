/*
 * Shows a paged list of report entries fetched over HTTP and lets the user search by keyword, pull
 * to refresh, load further pages, add a report or open one. getReportList builds a query from the
 * keyword, page and session id and parses the reply into the shared field list. It then posts a
 * Message whose what code gives the outcome and whose arg1 gives the source flag: 10001 for
 * initial or search, 10002 for load more, 10003 for refresh. mHandler reads these to replace or
 * append rows in lists, roll back the page counter on failure, and toggle the top hint bar.
 * Tapping a row either opens the sign screen or fetches the detail through getReportDetailList,
 * whose result comes back to mHandler as message 3 or 2.
 */
package cn.mellerex.report;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.common.UmengAnalyticsUtils;
import cn.mellerex.common.library.http.HttpClient;
import cn.mellerex.common.library.utils.DebugLog;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.ProgressDialogTools;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.XListView;
import cn.mellerex.report.util.ReportAdapter;
import cn.mellerex.waiqin.android.workassistcommon.common.Constant;
import cn.mellerex.waiqin.android.workassistcommon.dto.ReportInfo;
import cn.mellerex.waiqin.android.workassistcommon.xml.ReportDetailParser;
import cn.mellerex.waiqin.android.workassistcommon.xml.ReportListParser;

import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 外勤报备列表
 */
public class ReportListActivity extends Activity {

    /**
     * Created only once, on the first successful list result, and reused afterwards; it is built
     * on lists.
     */
    private ReportAdapter reportAdapter;// 报备适配器
    /**
     * Backing rows for the adapter, which is handed this same list; it is cleared on a first-page
     * load and appended to on load more.
     */
    private List<ReportInfo> lists = new ArrayList<ReportInfo>(); // 报备数据集合
    private ReportInfo reportInfo;// 外勤报备
    /**
     * The page just parsed by the HTTP callback, read by mHandler on message 600 and then reset to
     * null.
     */
    private List<ReportInfo> list; // 报备数据集合
    private Button bt_addreport;// 添加报备
    private EditText tvDate;// 编辑框
    private Button btn_select;// 查询按钮
    /**
     * Last keyword sent, reused by refresh and load more so that paging keeps the same search.
     */
    private String currentdata; // 获取网络数据时输入的内容

    /**
     * Also the divisor for totalPage, e.g. 25 records give 25 / 10 = 2 with remainder 5, so 3
     * pages.
     */
    private static final int pageSize = 10; // 每页显示不超过10条记录
    /**
     * One-based page number; it is advanced before a load-more request and decremented again if
     * that request fails.
     */
    private int currentPage = 1; // 当前页码
    /**
     * Stays 0 until the first successful parse, so load more before then falls into the last-page
     * branch.
     */
    private int totalPage = 0;// 总页码
    // X控件
    private XListView lvReportList; // XListView控件
    protected RelativeLayout linearTop; // 顶部布局
    private LinearLayout linearLoading; // 加载布局
    private TextView textClickTip; // 加载失败布局
    /**
     * Codes accepted by setHintDisplay; any other value leaves the hint views unchanged.
     */
    protected final int HINT_LOADING = 0; // 加载中
    protected final int HINT_CLICK = 1; // 点击加载
    protected final int HINT_DISMISS = 2; // 隐藏

    /**
     * 处理网络请求结果并更新界面
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Codes 600, 601 and 605 come from getReportList; 3, 2 and also 605 come from
            // getReportDetailList. Since the HTTP callbacks only post Messages, all view updates
            // run on the thread whose Looper this handler was bound to.
            switch (msg.what) {
                case 600:// 网络请求获取列表成功标志
                    setHintDisplay(HINT_DISMISS);
                    // Initial load, search and refresh replace the list, while load more (10002)
                    // keeps the earlier rows and appends to them.
                    if (msg.arg1 == 10001 || msg.arg1 == 10003) {
                        lists.clear();
                    }
                    // Null means no new page was parsed for this message, so nothing is added.
                    if (list != null) { // 获取数据正常
                        if (list.size() == 0) { // 网络请求返回数据为0
                            ToastUtils.showMsgShort(ReportListActivity.this,
                                "很抱歉，没有相关报备信息信息！");
                        }
                        lists.addAll(list);
                        if (reportAdapter == null) {// 如果列表未创建，则创建一个并设置适配器
                            reportAdapter = new ReportAdapter(ReportListActivity.this, lists);
                            lvReportList.setAdapter(reportAdapter);
                        }
                    }
                    reportAdapter.notifyDataSetChanged();
                    lvReportList.stopRefresh(true);
                    // Clearing it keeps a later message from adding the same page twice.
                    list = null;
                    break;
                // 访问网络获取列表失败标志
                case 601:
                    // Undoes the currentPage++ made in threadLoadMore, so the next pull retries
                    // the same page.
                    if (msg.arg1 == 10002) {
                        currentPage--;
                    }
                    lvReportList.stopRefresh(false);
                    ToastUtils.showMsgShort(ReportListActivity.this, (String) msg.obj);
                    break;
                default:
                    break;
                // Reached when parsing or another step in the callback threw; the page rollback
                // matches case 601.
                case 605:// 数据异常
                    if (msg.arg1 == 10002) {
                        currentPage--;
                    }
                    String tipMsg = getResources().getString(R.string.str_exception_tip);
                    ToastUtils.showMsgShort(ReportListActivity.this, tipMsg);
                    break;
                // reportInfo was set by getReportDetailList just before this message was sent;
                // request code 1 makes a RESULT_OK return reload the list.
                case 3:
                    // 跳转到详情界面
                    Intent intent = new Intent(ReportListActivity.this, ReportDetailActivity.class);
                    intent.putExtra("ReportInfo", reportInfo);
                    startActivityForResult(intent, 1);
                    break;
                case 2:
                    ToastUtils.showMsgShort(ReportListActivity.this, (String) msg.obj);
                    break;
            }
            // Runs after every message, so the empty or click-to-retry hint always reflects the
            // current contents of lists.
            showNullTip();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_list);
        findViews(); // 初始化控件
        setListener(); // 设置监听
        lvReportList.setPullLoadEnable(true);// 设置可上拉加载
        lvReportList.setPullRefreshEnable(true);// 设置可下拉刷新
        // Shows the loading hint and requests page 1 using currentdata, which is still unset at
        // this point.
        threadInit();// 访问网络数据
    }

    /**
     * 初始化各个view控件
     * 
     * @return void
     */
    private void findViews() {
        tvDate = (EditText) findViewById(R.id.etKeyword);// 输入框
        bt_addreport = (Button) findViewById(R.id.report_add_btn);// 添加按钮
        btn_select = (Button) findViewById(R.id.btn_select);// 确定按钮

        findXWidget(); // 初始化X控件
    }

    /**
     * 设置各个控件的监听事件
     * 
     * @return void
     */
    private void setListener() {
        bt_addreport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(ReportListActivity.this, "report_list_add_btn", "外勤报备列表-添加按钮");
                // 跳转到新增报备
                Intent intent = new Intent(ReportListActivity.this, AddReportActivity.class);
                startActivityForResult(intent, 1);// 待返回值
            }
        });
        // 查询按钮监听
        btn_select.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(ReportListActivity.this, "report_list_search_btn", "外勤报备列表-查询按钮");
                // 隐藏输入法
                ReportListActivity.this.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                // A new search always starts from the first page; flag 10001 makes mHandler clear
                // the old rows.
                currentPage = 1;// 重置
                // 访问网络
                ProgressDialogTools.create(ReportListActivity.this, "获取数据中...");
                ProgressDialogTools.show();
                getReportList(tvDate.getText().toString(), currentPage, 10001);
            }
        });
        // 设置XListView
        lvReportList.setXListViewListener(new XListView.IXListViewListener() {
            public void onRefresh() {// 刷新
                threadRefresh();
            }

            public void onLoadMore() {// 加载
                threadLoadMore();
            }
        });
        // 点击某项
        lvReportList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is one greater than the index in lists, so lists.get(position
                // - 1) gives the tapped row.
                ReportInfo rInfo = lists.get(position - 1);
                // States "0" and "1" open the sign screen with the row itself, "2" fetches the
                // full detail first, and any other state does nothing.
                if (rInfo.state.equals("0")) {
                    Intent intent = new Intent(ReportListActivity.this, ReportSignActivity.class);
                    intent.putExtra("Report", rInfo);
                    startActivityForResult(intent, 1);
                } else if (rInfo.state.equals("1")) {
                    Intent intent = new Intent(ReportListActivity.this, ReportSignActivity.class);
                    intent.putExtra("Report", rInfo);
                    startActivityForResult(intent, 1);
                } else if (rInfo.state.equals("2")) {
                    // 获取报备明细
                    getReportDetailList(rInfo.id);
                }
            }
        });
    }

    /**
     * 初始化获取网络数据
     * 
     * @return void
     */
    private void threadInit() {
        // 访问网络获取数据
        setHintDisplay(HINT_LOADING);
        // Resets paging to page 1 so the result replaces the list; it is also the retry action
        // bound by showNullTip.
        currentPage = 1;
        getReportList(currentdata, currentPage, 10001);
    }

    /**
     * 刷新数据
     * 
     * @return void
     */
    private void threadRefresh() {
        // 访问网络获取数据
        lvReportList.postDelayed(new Runnable() {
            public void run() {
                // Flag 10003 tells mHandler to clear lists before adding the fresh first page.
                currentPage = 1;// 刷新跳转到第一页
                getReportList(currentdata, currentPage, 10003);
            }
        }, 100);
    }

    /**
     * 加载更多数据
     * 
     * @return void
     */
    private void threadLoadMore() {
        // 获取下一页面的数据
        lvReportList.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The counter is advanced before the checks, and only a failed request (message
                // 601 or 605) moves it back.
                currentPage++;
                // Catches the single-page case, e.g. currentPage going from 1 to 2 with totalPage
                // 1, and stops the footer without a request.
                if (currentPage - 1 == 1 && totalPage == 1) {
                    ToastUtils.showMsgShort(ReportListActivity.this, "当前是第1页 | 共" + totalPage
                        + "页！");
                    lvReportList.stopLoadMore();
                } else if (currentPage <= totalPage) {
                    // Shows the page now being requested out of totalPage, e.g. page 2 of 3,
                    // before the fetch.
                    ToastUtils.showMsgShort(ReportListActivity.this, "当前是第" + currentPage + "页 | 共"
                        + totalPage + "页！");
                    // 访问网络获取数据
                    getReportList(currentdata, currentPage, 10002);
                } else {
                    // Past the last page; no request is made and the load-more footer is stopped.
                    ToastUtils.showMsgShort(ReportListActivity.this, "当前已是最后一页！");
                    lvReportList.stopLoadMore();
                }
            }
        }, 1000);
    }

    /**
     * 初始化X控件
     * 
     * @return void
     */
    private void findXWidget() {
        lvReportList = (XListView)findViewById(R.id.xlistview);
        linearTop = (RelativeLayout)findViewById(R.id.xlistview_linearlayout_top);
        linearLoading = (LinearLayout)findViewById(R.id.xlistview_linearlayout_loading);
        textClickTip = (TextView)findViewById(R.id.xlistview_textview_click_tip);
    }

    /**
     * 显示列表为空的提示
     */
    private void showNullTip() {
        if (lists == null || lists.size() == 0) {// 数据为空
            setHintDisplay(HINT_CLICK);
            // Reattached each time because setHintDisplay(HINT_LOADING) removes this listener.
            linearTop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    threadInit();
                }
            });
        } else {
            setHintDisplay(HINT_DISMISS);
        }
    }

    /**
     * 设置顶部加载提示
     * 
     * @param flag
     *            flag为0显示加载提示，flag为1显示加载失败提示，flag为2, 是隐藏提示
     */
    protected void setHintDisplay(int flag) {
        switch (flag) {
            case HINT_LOADING:
                linearLoading.setVisibility(View.VISIBLE);
                textClickTip.setVisibility(View.GONE);
                linearTop.setVisibility(View.VISIBLE);
                // Removes any retry listener so taps do nothing while a load is in progress.
                linearTop.setOnClickListener(null);
                break;
            case HINT_CLICK:
                linearLoading.setVisibility(View.GONE);
                textClickTip.setVisibility(View.VISIBLE);
                linearTop.setVisibility(View.VISIBLE);
                break;
            case HINT_DISMISS:
                // The whole top bar is hidden with GONE, so the loading view's own visibility has
                // no effect here.
                linearLoading.setVisibility(View.VISIBLE);
                textClickTip.setVisibility(View.GONE);
                linearTop.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 新增返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 处理返回的data
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case RESULT_OK: // 初始化
                // 访问网络获取列表
                if (requestCode == 1) {
                    // Any screen started with request code 1 that returns RESULT_OK clears the
                    // keyword field and reloads the first page as a new search.
                    currentPage = 1;
                    currentdata = "";
                    tvDate.setText("");
                    ProgressDialogTools.create(this, "获取数据中...");
                    ProgressDialogTools.show();
                    getReportList(currentdata, currentPage, 10001);
                }
                break;
        }
    }

    /**
     * 根据title的值去访问网络得到数据
     * 
     * @param title
     *            查询内容
     * @param currentpage
     *            页码
     * @param threadFlag
     *            访问网络来源标志
     * @return void
     */
    private void getReportList(String title, int currentpage, int threadFlag) {

        // Stored before the request so that later refresh and load-more calls keep the same
        // keyword.
        this.currentdata = title;

        String reportTitle = "";
        // Any exception from encoding is swallowed, and reportTitle keeps its initial empty value.
        try {
            reportTitle = URLEncoder.encode(title, "UTF-8");
        } catch (Exception e) {
        }

        // The record offset is taken from the field currentPage, e.g. page 3 gives (3 - 1) * 10 =
        // 20.
        int start = (currentPage - 1) * 10;
        String url = Constant.GetFilingList_URL;
        // The order of the arguments must match the placeholders in Constant.GetFilingList_URL:
        // session id, title, start, page size.
        String patrameters = String.format(url,
            LoginInfo.getSessionId(getApplicationContext()), reportTitle, start, pageSize);
        DebugLog.d("外勤报备列表url：" + patrameters);
        final HttpClient httpClient = new HttpClient(this);
        httpClient.get(patrameters, new HttpClient.HttpListener() {
            @Override
            public void onHttpResult(HttpClient.HttpResultCode httpResultCode, String content) {
                DebugLog.d("外勤报备列表result：" + content);
                Message msg = new Message();
                // Defaults to failure, so a result code not handled in the switch is reported as
                // 601 with no text.
                msg.what = 601;
                try {
                    switch (httpResultCode) {
                        case SUCESS: {
                            ReportListParser parser = new ReportListParser();
                            list = parser.parse(content);
                            // Rounds up to whole pages, e.g. a total of 20 gives 2 and a total of
                            // 21 gives 3.
                            totalPage = parser.total % pageSize == 0 ? parser.total / pageSize
                                : parser.total / pageSize + 1;
                            msg.what = 600;
                            break;
                        }
                        case FAILED:
                            msg.obj = "信息获取失败";
                            break;
                    }
                } catch (Exception e) {
                    // Overrides both any earlier failure text and the 600 code when parsing throws
                    // after the list was assigned.
                    msg.obj = "信息获取失败";
                    msg.what = 605;
                } finally {
                    ProgressDialogTools.stop();
                    // Set in finally so every outcome carries its source flag, which mHandler uses
                    // to choose between clear and append.
                    msg.arg1 = threadFlag; // 访问网络来源标志
                    mHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * 报备明细按钮的响应
     * 
     * @return void
     */
    private void getReportDetailList(String id) {
        ProgressDialogTools.create(ReportListActivity.this, "明细获取中...");
        ProgressDialogTools.show();
        String url = Constant.GetFilingDetail_URL;
        String patrameters = String.format(url,
            LoginInfo.getSessionId(getApplicationContext()), id);
        DebugLog.d("外勤报备明细 url=" + patrameters);
        final HttpClient httpClient = new HttpClient(this);
        httpClient.get(patrameters, new HttpClient.HttpListener() {
                @Override
                public void onHttpResult(HttpClient.HttpResultCode httpResultCode, String content) {
                    DebugLog.d("外勤报备明细 result=" + content);
                    Message msg = new Message();
                    // Code 2 shows msg.obj as a toast; for result codes not handled in the switch,
                    // obj stays null.
                    msg.what = 2;
                    try {
                        switch (httpResultCode) {
                            case SUCESS: {
                                ReportDetailParser parser = new ReportDetailParser();
                                // Written to the shared field and read when mHandler handles
                                // message 3.
                                reportInfo = parser.parse(content);
                                msg.what = 3;
                                break;
                            }
                            case FAILED:
                                msg.obj = "信息获取失败";
                                break;
                        }
                    } catch (Exception e) {
                        // Sent without arg1, so the page rollback in case 605 does not apply to
                        // detail requests.
                        msg.what = 605;
                    } finally {
                        ProgressDialogTools.stop();
                        mHandler.sendMessage(msg);
                    }
                }
            });
    }

    /**
     * 友盟统计onPause
     */
    @Override
    protected void onPause() {
        // The analytics pause and resume calls are paired per screen, using the class name as the
        // page key.
        UmengAnalyticsUtils.onPauseActivityAnalytics(this, getClass().getName());
        super.onPause();
    }

    /**
     * 友盟统计onResume
     */
    @Override
    protected void onResume() {
        UmengAnalyticsUtils.onResumeActivityAnalytics(this, getClass().getName());
        super.onResume();
    }
}
