/*
 * Searches tasks by title for one tab. The "flag" extra (7, 8 or 9) is used as the query type, and
 * the matching tab flag 2, 4 or 6 drives the adapter and the detail role. Initial search, refresh
 * and load-more all call getData, whose worker thread fills taskLists and posts a Message: arg1
 * carries the request kind (10001 init, 10002 load-more, 10003 refresh) and what carries the
 * result. The main-thread handler copies the page into taskListAll, which backs the adapter. sign
 * acts as a busy flag, set before each fetch and cleared by every handled message, and
 * network_data selects the empty or failure hint.
 */
package cn.mellerex.waiqin.android.modulartask.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mellerex.common.library.activity.XListViewActivity;
import cn.mellerex.common.library.common.URLs;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.utils.CommonUtils;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.utils.ViewUtils;
import cn.mellerex.common.library.widget.XListView;
import cn.mellerex.waiqin.android.modulartask.adapter.TaskListAdapter;
import cn.mellerex.waiqin.android.modulartask.biz.ITaskBiz;
import cn.mellerex.waiqin.android.modulartask.biz.impl.TaskBizImpl;
import cn.mellerex.waiqin.android.modulartask.dto.TaskDto;
import cn.mellerex.waiqin.android.modulartask.dto.TaskListDto;

import java.util.ArrayList;
import java.util.List;

public class TaskSearchActivity extends XListViewActivity {

    private EditText searchEditText;
    private TextView tv_search;
    private Context mContext;
    private Handler handler;
    // 1 表示正在加载数据
    private int sign = 0;
    /**
     * Page size sent with every request.
     */
    private int max = 10;
    private TaskListAdapter adapter;
    /**
     * taskLists holds the latest fetched page and is written on the worker thread; taskListAll is
     * the accumulated list the adapter shows and is changed only in the handler.
     */
    private List<TaskDto> taskLists = new ArrayList<TaskDto>();
    private List<TaskDto> taskListAll = new ArrayList<TaskDto>();
    private LinearLayout backLayout;

    /**
     * flag stays 2 when the extra is missing or unrecognised; type takes the extra as given,
     * defaulting to 0.
     */
    private int flag = 2;
    private int type = 2;
    private String keyWord = "";
    private ITaskBiz taskBizImpl;
    private int network_data = 0;// 提示状态：0 有数据，3 无数据，4 网络失败

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        injectView();
        init();
        setListener();
        initHandler();
    }

    @Override
    public void init() {
        mContext = this;
        taskBizImpl = new TaskBizImpl();
        setTitle("搜索任务");

        // Example: an extra of 8 sets flag 4 and sends type 8 unchanged to getTaskRecords.
        type = getIntent().getIntExtra("flag", 0);
        if (type == 7) {
            flag = 2;
        } else if (type == 8) {
            flag = 4;
        } else if (type == 9) {
            flag = 6;
        }

        searchEditText = getSearchEditText();
        searchEditText.setHint("输入任务标题搜索");

        backLayout = getBackLayout();
        tv_search = getSearchTextView();

        hideTitleView();
        showSearchTitleView();

        searchEditText.requestFocus();
        setHintDisplay(2);
    }

    @Override
    public void setListener() {
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtils.hideSoftKeyboard(TaskSearchActivity.this);
                finish();
            }
        });

        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacts only to the key-down of Enter; returning false lets the key event
                // continue to the field.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    ViewUtils.hideSoftKeyboard(TaskSearchActivity.this);
                    keyWord = searchEditText.getText().toString();
                    threadInitData();
                }
                return false;
            }
        });

        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtils.hideSoftKeyboard(TaskSearchActivity.this);
                // The label doubles as a cancel action: any text other than "搜索" simply closes the
                // screen.
                if (tv_search.getText().toString().equals("搜索")) {
                    keyWord = searchEditText.getText().toString();
                    threadInitData();
                } else {
                    finish();
                }
            }
        });

        xlistview.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                // Refresh and load-more are refused while a fetch is running and the list
                // animation is stopped at once.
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
                // Position 0 is the list header, so items are read at position − 1; e.g. position
                // 3 opens taskListAll[2].
                if (arg2 != 0) {
                    if (sign == 0) {
                        TaskDto currentTaskDto = taskListAll.get(arg2 - 1);
                        Intent intent = new Intent(mContext, TaskDetailActivity.class);
                        // The unread marker is passed only on the received tab (flag 2) and only
                        // when readFlag is "0".
                        if (flag == 2 && currentTaskDto.getReadFlag().equals("0")) {
                            intent.putExtra("isRead", "0");
                        }
                        intent.putExtra("taskId", currentTaskDto.getId());
                        // Role is derived from the tab flag: 2 → 0, 4 → 1, 6 → 2.
                        intent.putExtra("role", flag / 2 - 1);
                        startActivityForResult(intent, 1);
                    } else {
                        ToastUtils.showMsgShort(mContext, "正在加载数据，请稍候");
                    }
                }
            }
        });

    }

    @Override
    public void injectView() {

    }

    @Override
    public void threadInitData() {
        // Ignored while busy, unlike refresh and load-more, which rely on their callers to check
        // sign.
        if (sign == 1) {
            ToastUtils.showMsgShort(mContext, "正在加载数据，请稍候");
            return;
        }
    	// Clears the old page and resets the hint state to 0 before fetching with the current
    	// keyWord.
    	setTextClickTip("无搜索结果");
        sign = 1;
        taskLists.clear();
        setHintDisplay(0);
        getData(10001);

    }

    @Override
    public void threadRefresh() {
        sign = 1;
        getData(10003);
    }

    @Override
    public void threadLoadMore() {
        sign = 1;
        getData(10002);
    }

    /*************************************************
     * 获取网络数据：成功 what=1000；成功但是无数据 what=1001；失败 what=异常状态码
     ***********************************************/

    private void getData(final int msg_arg1) {
        // The session id is copied into the shared static before the request thread starts.
        URLs.jsessionId = LoginInfo.getSessionId(mContext);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.arg1 = msg_arg1;
                try {
                    String lastId = "";
                    // Load-more pages from the id of the last item in the previous page; init and
                    // refresh clear the page and start with an empty lastId.
                    if (msg_arg1 == 10002) {
                        lastId = taskLists.get(taskLists.size() - 1).getId();
                    } else {
                        taskLists.clear();
                    }
                    // keyWord and type go to the request exactly as stored; an empty keyword is
                    // sent as is.
                    TaskListDto pld = taskBizImpl.getTaskRecords(keyWord, max,lastId, type);

                    List<TaskDto> notices = pld.getWhTaskList();
                    if (notices != null && notices.size() > 0) {
                        taskLists.clear();
                        taskLists.addAll(notices);
                        msg.what = 1000;
                        network_data = 0;
                    } else {
                        msg.what = 1001;
                        // If a load-more page comes back empty, taskLists keeps the previous
                        // page. Init and refresh start from an empty taskLists.
                        network_data = 3;
                    }

                } catch (CommonException e) {
                    msg.what = e.getStatus();
                    msg.obj = e;
                    network_data = 4;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sent on every path so the handler can clear the busy flag.
                handler.sendMessage(msg);
            }
        });
        thread.start();
    }

    /*************************************************
     * 初始化handler
     ***********************************************/
    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // sign is cleared first for every message, including the ones that restart a fetch
                // below.
                sign = 0;
                switch (msg.arg1) {
                // getData never sets arg1 to 10000; such messages restart the fetch, choosing init
                // or refresh by arg2, and return before showNullTip.
                case 10000:
                    if (msg.arg2 == 10001) {
                        threadInitData();
                        return;
                    }
                    if (msg.arg2 == 10003) {
                        threadRefresh();
                    }
                    return;
                case 10003:
                    // Refresh replaces the shown list with the new page. Because taskLists was
                    // cleared before the request, a failed refresh empties the list; stopRefresh
                    // reports success only for what 1000.
                    taskListAll.clear();
                    taskListAll.addAll(taskLists);
                    if (adapter == null) {
                        adapter = new TaskListAdapter(mContext, taskListAll, flag, handler);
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
                case 10002:
                    // Only a successful page is appended. Anything else, including the 1001
                    // empty-page result, goes to CommonUtils.dealCommonException.
                    if (msg.what == 1000) {
                        taskListAll.addAll(taskLists);
                        if (adapter == null) {
                            adapter = new TaskListAdapter(mContext, taskListAll, flag, handler);
                            xlistview.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        CommonUtils.dealCommonException(TaskSearchActivity.this, msg, true);
                    }
                    xlistview.stopLoadMore();
                    break;
                case 10001:
                    // Init always builds a fresh adapter over the new list. Hint state 2 is set
                    // first, and showNullTip may replace it when the list is empty.
                    setHintDisplay(2);
                    taskListAll.clear();
                    taskListAll.addAll(taskLists);
                    adapter = new TaskListAdapter(mContext, taskListAll, flag, handler);
                    xlistview.setAdapter(adapter);
                    break;
                default:
                    break;
                }
                showNullTip();
            }
        };
    }

    /*************************************************
     * 显示提示文字
     ***********************************************/
    private void showNullTip() {
        // With an empty list the hint follows network_data: 4 wires the retry button, and any
        // other value makes the top area tappable. Both rerun the search with the current keyWord;
        // a non-empty list uses hint state 2.
        if (taskListAll == null || taskListAll.size() == 0) {
            setHintDisplay(network_data);
            if (network_data == 4) {
                // 重新加载
                btn_again_load.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        threadInitData();
                    }
                });
            } else {
                // 无数据时点击重新加载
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

}
