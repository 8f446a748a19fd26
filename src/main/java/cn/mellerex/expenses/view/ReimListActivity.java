/*
 * Shows a paged list of expense reimbursement records, fetched five at a time from a server URL
 * built from the session ID and an optional date filter. Every list load goes through getCostList,
 * whose HTTP callback parses the reply and sends a Message to handler. handleMessage then merges
 * the page into reimLists, refreshes the adapter and toggles the loading or retry hint. The
 * request code carried in msg.arg1 tells the handler whether the load was a fresh query (10001), a
 * load-more (10002) or a pull-to-refresh (10003). Tapping a row fetches that record's detail and
 * opens ReimDetailActivity.
 */
package cn.mellerex.expenses.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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
import cn.mellerex.expenses.util.ReimAdapter;
import cn.mellerex.waiqin.android.workassistcommon.common.Constant;
import cn.mellerex.waiqin.android.workassistcommon.dto.ReimApp;
import cn.mellerex.waiqin.android.workassistcommon.xml.ReimDetailParser;
import cn.mellerex.waiqin.android.workassistcommon.xml.ReimListParser;

import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 票据审核列表界面
 */
public class ReimListActivity extends Activity {

    private XListView taskListView;
    private ReimAdapter adapter;
    private Button btn_select;
    private Button bt_addcost;
    private TextView tv_date;
    /**
     * Holds the page parsed by the latest list callback until handleMessage appends it to
     * reimLists and sets it back to null.
     */
    public List<ReimApp> reimList = null;
    /**
     * Backing list given to ReimAdapter; it is cleared and refilled in place so the adapter keeps
     * pointing at the same list.
     */
    private List<ReimApp> reimLists = new ArrayList<ReimApp>();
    /**
     * Last date filter sent to the server. Refresh and load-more reuse it, so a search keeps
     * applying until a reload passes an empty filter.
     */
    private String currentDate = "";
    /**
     * One-based page index; totalPage is recomputed from the server's total count after each
     * successful list reply.
     */
    private int currentPage = 1;
    private int totalPage = 0;
    /**
     * Also drives the server offset in getCostList and the page count derived from the total.
     */
    private final static int pageSize = 5;
    private ReimApp reimApp;

    protected RelativeLayout linearTop; //发生异常是，点击重新加载按钮，包含了进度条，加载文字
    private LinearLayout linearLoading;  //加载动画和文字组件
    private TextView textClickTip;  //点击重新加载文件标识

    public ReimListActivity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.billaudit_reim_list);

        tv_date = (TextView) findViewById(R.id.etKeyword);
        btn_select = (Button) findViewById(R.id.btn_select);
        bt_addcost = (Button) findViewById(R.id.bt_addcost);

        findXWidget();
        setListener();

        // Pull-down reaches threadRefresh and pull-up reaches threadLoadMore through the listener
        // set in setListener.
        taskListView.setPullLoadEnable(true);
        taskListView.setPullRefreshEnable(true);

        threadInit();
    }

    /**
     * 设置组建监听器
     */
    private void setListener() {
        btn_select.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(ReimListActivity.this, "billaudit_list_search_btn", "票据管理列表-查询按钮");
                // Resets to page 1 and empties the shown rows before the request, so rows from the
                // old filter do not linger while the new one loads.
                currentPage = 1;
                reimLists.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                ProgressDialogTools.create(ReimListActivity.this, "获取数据中...");
                ProgressDialogTools.show();
                getCostList(currentPage, tv_date.getText().toString(), 10001);
            }
        });

        //添加费用申请单
        bt_addcost.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(ReimListActivity.this, "billaudit_list_add_btn", "票据管理列表-添加按钮");

                Intent intent = new Intent(ReimListActivity.this, ReimApplyActivity.class);
                // Request code 1 is shared with the detail screen, and onActivityResult treats
                // both the same way.
                startActivityForResult(intent, 1);
            }
        });

        taskListView.setXListViewListener(new XListView.IXListViewListener() {

            public void onRefresh() {
                threadRefresh();
            }

            @Override
            public void onLoadMore() {
                threadLoadMore();
            }
        });

        taskListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // 列表首项为下拉刷新头部，故位置减一
                ReimApp tInfo = reimLists.get(position - 1);
                getReimDetailList(tInfo.id);
            }
        });
    }

    private void threadInit() {
        // Shows the spinner and drops any retry click listener before the first request. Because
        // it uses currentDate, a retry from the empty tip keeps the last filter.
        setHintDisplay(HINT_LOADING);
        currentPage = 1;
        getCostList(currentPage, currentDate, 10001);
    }

    private void threadRefresh() {
        // Reloads page 1 after 100 ms. Code 10003 makes the handler clear the old rows before
        // adding the new page.
        taskListView.postDelayed(new Runnable() {

            public void run() {
                currentPage = 1;
                getCostList(currentPage, currentDate, 10003);
            }
        }, 100);
    }

    private void threadLoadMore() {
        taskListView.postDelayed(new Runnable() {

            @Override
            public void run() {

                // The page is advanced before the checks. For example, with totalPage 3 on page 1,
                // currentPage becomes 2, the toast reads page 2 of 3, and page 2 is requested with
                // code 10002; a failed request makes the handler step it back.
                currentPage++;
                // Single-page case: the page moved from 1 to 2 while totalPage is 1, so the code
                // reports page 1 of 1 and ends the load-more spinner without a request.
                if ((currentPage - 1) == 1 && totalPage == 1) {
                    ToastUtils.showMsgShort(ReimListActivity.this, "当前是第1页 | 共" + totalPage + "页！");
                    taskListView.stopLoadMore();
                    return;
                }

                if (currentPage <= totalPage) {
                    ToastUtils.showMsgShort(ReimListActivity.this, "当前是第" + currentPage + "页 | 共" + totalPage + "页！");
                    getCostList(currentPage, currentDate, 10002);
                } else {
                    ToastUtils.showMsgShort(ReimListActivity.this, "当前已是最后一页！");
                    taskListView.stopLoadMore();
                }
            }
        }, 1000);

    }

    private void findXWidget() {
        this.taskListView = (XListView) findViewById(R.id.xlistview);

        this.linearTop = (RelativeLayout) findViewById(R.id.xlistview_linearlayout_top);
        this.linearLoading = (LinearLayout) findViewById(R.id.xlistview_linearlayout_loading);
        this.textClickTip = (TextView) findViewById(R.id.xlistview_textview_click_tip);
    }

    /**
     * Runs after every handler message. An empty list shows the tap-to-reload hint, whose click
     * reruns threadInit; otherwise the hint layer is hidden.
     */
    private void showNullTip() {

        if (reimLists == null || reimLists.size() == 0) {
            setHintDisplay(HINT_CLICK);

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

    protected final int HINT_LOADING = 0;
    protected final int HINT_CLICK = 1;
    protected final int HINT_DISMISS = 2;

    /**
     * 设置加载界面中“加载等待”与“点击重新加载”的显示与隐藏
     *
     * @param state 参照值：<br>
     *              HINT_LOADING: 显示“加载等待”，隐藏“点击重新加载”<br>
     *              HINT_CLICK: 隐藏“加载等待”，显示“点击重新加载”<br>
     *              HINT_DISMISS: 隐藏加载界面<br>
     */
    protected void setHintDisplay(int state) {
        switch (state) {
            case HINT_LOADING:
                linearLoading.setVisibility(View.VISIBLE);
                textClickTip.setVisibility(View.GONE);
                linearTop.setVisibility(View.VISIBLE);
                // Clearing the listener stops taps on the hint from starting a second load while
                // one is running. showNullTip attaches it again when the list ends up empty.
                linearTop.setOnClickListener(null);
                break;
            case HINT_CLICK:
                linearLoading.setVisibility(View.GONE);
                textClickTip.setVisibility(View.VISIBLE);
                linearTop.setVisibility(View.VISIBLE);
                break;
            case HINT_DISMISS:
                linearLoading.setVisibility(View.VISIBLE);
                textClickTip.setVisibility(View.GONE);
                linearTop.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the apply screen and the detail screen; only a RESULT_OK
        // return clears the date filter and reloads page 1.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                currentPage = 1;
                tv_date.setText("");
                currentDate = "";
                ProgressDialogTools.create(ReimListActivity.this, "获取数据中...");
                ProgressDialogTools.show();
                getCostList(currentPage, currentDate, 10001);
            }
        }
    }

    //分页获取票据审核列表
    private void getCostList(int page, String date, final int request_code) {

        // Stores the unencoded text, so later refresh and load-more calls pass raw text that is
        // encoded once here. If encoding throws, the raw date goes into the URL.
        currentDate = date;

        try {
            date = URLEncoder.encode(date, "UTF-8");
        } catch (Exception e) {
        }

        // The server takes an offset and a count. For example, page 3 gives offset (3-1)*5 = 10
        // and count 5.
        String getUrl = String.format(Constant.EXPENSESLIST_URL,
                LoginInfo.getSessionId(getApplicationContext()), date, (page - 1) * pageSize, pageSize);

        DebugLog.d("票据审核列表：page=" + page + ", date=" + currentDate);
        HttpClient httpClient = new HttpClient(this);
        httpClient.get(getUrl, new HttpClient.HttpListener() {

            @Override
            public void onHttpResult(HttpClient.HttpResultCode resultCode, String result) {
                DebugLog.d("票据审核列表result=" + result);
                Message msg = new Message();
                // Starts at 601, so only a parsed SUCESS reply becomes 600, and a thrown exception
                // turns it into 605.
                msg.what = 601;
                try {
                    switch (resultCode) {
                        case SUCESS:
                            ReimListParser parser = new ReimListParser();
                            reimList = parser.parse(result);
                            // Ceiling division of the static ReimListParser.totalSize read after
                            // parsing. A total of 12 gives 12/5+1 = 3 pages, and a total of 10
                            // gives exactly 2.
                            totalPage = ReimListParser.totalSize % pageSize == 0 ? ReimListParser.totalSize / pageSize : ReimListParser.totalSize / pageSize + 1;
                            msg.what = 600;
                            break;
                        case FAILED:
                            msg.obj = "信息获取失败";
                            break;
                    }
                } catch (Exception e) {
                    msg.what = 605;
                } finally {
                    // Set in finally so every outcome, exceptions included, carries the request
                    // code the handler needs to clear rows or roll back currentPage.
                    msg.arg1 = request_code;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * 获取费用详情信息
     */
    private void getReimDetailList(String recordId) {
        ProgressDialogTools.create(this, "审核明细获取中...");
        ProgressDialogTools.show();
        String getUrl = String.format(Constant.EXPENSEDETAIL_URL,
                LoginInfo.getSessionId(getApplicationContext()), recordId);

        DebugLog.d("票据审核明细：" + recordId);
        HttpClient httpClient = new HttpClient(this);
        httpClient.get(getUrl, new HttpClient.HttpListener() {

            @Override
            public void onHttpResult(HttpClient.HttpResultCode resultCode, String result) {
                DebugLog.d("票据审核明细result=" + result);
                Message msg = new Message();
                // 2 is the fallback that shows the no-records toast. Only a successful parse
                // switches it to 3, which opens the detail screen with reimApp.
                msg.what = 2;
                try {
                    switch (resultCode) {
                        case SUCESS:
                            msg.what = 3;
                            ReimDetailParser parser = new ReimDetailParser();
                            reimApp = parser.parse(result);
                            break;
                        case FAILED:
                            break;
                    }
                } catch (Exception e) {
                    msg.what = 605;
                } finally {
                    ProgressDialogTools.stop();
                    handler.sendMessage(msg);
                }
            }
        });
    }


    @Override
    protected void onPause() {
        UmengAnalyticsUtils.onPauseActivityAnalytics(this, this.getClass().getName());
        super.onPause();
    }

    @Override
    protected void onResume() {
        UmengAnalyticsUtils.onResumeActivityAnalytics(this, this.getClass().getName());
        super.onResume();
    }

    /**
     * Runs the list and detail results from the HTTP callbacks. All adapter, list and view changes
     * for loads happen here.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Every outcome closes the progress dialog, whether a search, a result reload or a
            // detail fetch opened it.
            ProgressDialogTools.stop();

            switch (msg.what) {
                case 2:
                    // 设置提示信息
                    ToastUtils.showMsgShort(ReimListActivity.this, "没有票据审核记录");
                    break;
                case 3:
                    Intent intent = new Intent(ReimListActivity.this, ReimDetailActivity.class);
                    // reimApp was filled by the detail callback before message 3 was sent. Passing
                    // it as an extra requires ReimApp to be Serializable or Parcelable.
                    intent.putExtra("reimApp", reimApp);
                    startActivityForResult(intent, 1);
                    break;
                case 600:
                    setHintDisplay(HINT_DISMISS);
                    // A fresh query or pull-refresh replaces the rows, while load-more (10002)
                    // appends to them.
                    if (msg.arg1 == 10001 || msg.arg1 == 10003) {
                        reimLists.clear();
                    }
                    if (reimList != null) {
                        if (reimList.size() == 0) {
                            ToastUtils.showMsgShort(ReimListActivity.this, "很抱歉，没有相关票据信息！");
                        }
                        reimLists.addAll(reimList);
                        // The adapter is created on the first non-null page and bound to
                        // reimLists, so later pages only need notifyDataSetChanged.
                        if (adapter == null) {
                            adapter = new ReimAdapter(ReimListActivity.this, reimLists);
                            taskListView.setAdapter(adapter);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    taskListView.stopRefresh(true);
                    reimList = null;
                    break;
                case 601:
                    if (msg.arg1 == 10002) {
                        // Rolls back the page advanced in threadLoadMore, so the next pull retries
                        // the same page.
                        currentPage--;
                    }
                    taskListView.stopRefresh(false);
                    ToastUtils.showMsgShort(ReimListActivity.this, (String) msg.obj);
                    break;
                case 605:
                    // Same rollback as the failure case, so a load-more that threw while parsing
                    // can be retried for that page.
                    if (msg.arg1 == 10002) {
                        currentPage--;
                    }
                    String str = getResources().getString(R.string.str_exception_tip);
                    ToastUtils.showMsgShort(ReimListActivity.this, str);
                    break;
            }

            showNullTip();
        }
    };
}
