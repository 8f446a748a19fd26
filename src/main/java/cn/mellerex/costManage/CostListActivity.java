/*
 * Shows a paged list of cost applications in one of two modes, picked by the launching intent's
 * action: "record" lists the user's own applications and allows adding new ones, while "check"
 * lists applications awaiting approval. Every load goes through getCostList, which builds a URL
 * with a page offset, fetches it over HTTP, parses the reply into costList and posts a result
 * message to mHandler. The handler then merges that page into costLists, which backs the adapter.
 * A flag carried in each message tells the handler whether the load replaces the rows (first load,
 * search, refresh) or appends them (load more).
 */
package cn.mellerex.costManage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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
import cn.mellerex.costManage.util.CostAdapter;
import cn.mellerex.waiqin.android.workassistcommon.common.Constant;
import cn.mellerex.waiqin.android.workassistcommon.dto.CostApp;
import cn.mellerex.waiqin.android.workassistcommon.xml.CostAppParser;

import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class CostListActivity extends Activity implements View.OnClickListener{
	/**
	 * Accumulated rows shown by the adapter; pages are appended here, and it is cleared only when
	 * a first-page load succeeds.
	 */
	public List<CostApp> costLists = new ArrayList<CostApp>();
	private EditText tvPlace;
	private Button btn_select,bt_addcost;
	/**
	 * Holds only the most recently parsed page: the HTTP callback writes it, and mHandler consumes
	 * it and then sets it to null.
	 */
	public List<CostApp> costList = new ArrayList<CostApp>();
	private String action;
	private TextView tvTitle;
	/**
	 * Last search text, kept unencoded so that refresh and load-more repeat the same query.
	 */
	private String currentDate = "";
	/**
	 * Rows per page; the request offset is (currentPage-1)*pageSize, so page 3 starts at row 10.
	 */
	private static final int pageSize = 5;
	private int currentPage = 1;
	private int totalPage = 0;
	private CostAdapter adapter;
	private XListView taskListView;
	protected RelativeLayout linearTop;// 第一次启动显示布局
	private LinearLayout linearLoading;// 加载动画
	private TextView textClickTip;// 点击提示
	/**
	 * Modes passed to setHintDisplay to switch the loading, tap-to-retry and hidden states of the
	 * top area.
	 */
	protected final int HINT_LOADING = 0;
	protected final int HINT_CLICK = 1;
	protected final int HINT_DISMISS = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_record);
		
		// The action sets the title, the add button's visibility, where a row click leads and
		// which URL getCostList builds; any action other than "record" or "check" leaves the URL
		// empty.
		action = getIntent().getAction();
		findViews();
		setListener();

		// 开启上拉加载和下拉刷新
		taskListView.setPullLoadEnable(true);
		taskListView.setPullRefreshEnable(true);

		// 初始化列表信息
		threadInit();
	}

	private void findViews() {
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvPlace = (EditText) findViewById(R.id.tv_place);
		btn_select = (Button) findViewById(R.id.btn_select);
		bt_addcost = (Button) findViewById(R.id.bt_addcost);
		if ("check".equals(action)) {
			bt_addcost.setVisibility(View.GONE);
			tvTitle.setText("审批列表");
		} else if("record".equals(action)){
			tvTitle.setText("费用申请");
		}

		findXWidget();
	}

	private void setListener() {
		btn_select.setOnClickListener(this);
		bt_addcost.setOnClickListener(this);
		
		taskListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				threadRefresh();
			}

			@Override
			public void onLoadMore() {
				threadLoadMore();
			}
		});

		taskListView
		.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Row positions run one above the data index, so position 1 maps to costLists[0].
				CostApp costApp = costLists.get(position-1);
				if("record".equals(action)){
					Intent intent = new Intent(CostListActivity.this,CostFactInput.class);
					intent.putExtra("id", costApp.id);
					startActivityForResult(intent, 1);
				} else if("check".equals(action)){
					// Status "0" opens the approval screen and waits for its result; statuses "1",
					// "2" and "4" only open the details screen with the status passed along; any
					// other status opens nothing.
					if(costApp.status.equals("0")){
						Intent intent = new Intent(CostListActivity.this,CostCheckActivity.class);
						intent.putExtra("id", costApp.id);
						startActivityForResult(intent, 1);
					}else if(costApp.status.equals("1")){
						Intent intent = new Intent(CostListActivity.this,CostCheckdetails.class);
						intent.putExtra("id", costApp.id);
						intent.putExtra("status", costApp.status);
						startActivity(intent);
					}else if(costApp.status.equals("2")){
						Intent intent = new Intent(CostListActivity.this,CostCheckdetails.class);
						intent.putExtra("id", costApp.id);
						intent.putExtra("status", costApp.status);
						startActivity(intent);
					}else if(costApp.status.equals("4")){
						Intent intent = new Intent(CostListActivity.this,CostCheckdetails.class);
						intent.putExtra("id", costApp.id);
						intent.putExtra("status", costApp.status);
						startActivity(intent);
					}
				}
			}
		});
	}

	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_select) {
			// 点击事件
			MobclickAgent.onEvent(this, "cost_list_search_btn", "费用管理列表-查询按钮");
			// Searching restarts at page 1, and flag 10001 makes the handler replace the rows
			// rather than append them.
			currentPage = 1;
			getCostList(tvPlace.getText().toString(), currentPage, 10001);
		} else if (id == R.id.bt_addcost) {
			MobclickAgent.onEvent(this, "cost_list_add_btn", "费用管理列表-添加按钮");
			Intent intent = new Intent(this,CostApplyActivity.class);
			intent.putExtra("sign", "1");
			startActivityForResult(intent, 1);
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Only a screen started with request code 1 that returned RESULT_OK triggers a reload; the
		// search text is cleared so the reload fetches the unfiltered first page.
		if(requestCode==1&&resultCode==RESULT_OK)
		  {
			  currentPage=1;
			  tvPlace.setText("");
			currentDate="";
              getCostList("",currentPage , 10001);
		  }
	}
	/**
	 * Bound to the thread that created the activity, so results from the HTTP callback touch views
	 * only here. The what codes are 600 for a parsed page, 601 for a failed request and 605 for an
	 * exception; arg1 carries the load flag: 10001 for first load or search, 10002 for load more,
	 * 10003 for refresh.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 600:
				// Replacing loads clear the old rows only after the new page has arrived, so a
				// failed refresh keeps the current list.
				if (msg.arg1 == 10001
						|| msg.arg1 == 10003) {
					costLists.clear();
				}
				setHintDisplay(HINT_DISMISS);
				if (costList != null) {
					if (costList.size() == 0) {
						ToastUtils.showMsgShort(CostListActivity.this, "很抱歉，没有相关费用信息！");
					}
					costLists.addAll(costList);
					if (adapter == null) {
						adapter = new CostAdapter(CostListActivity.this,
								costLists,action);
						taskListView.setAdapter(adapter);
					} 
				}
				adapter.notifyDataSetChanged();
				// 加载结束处理
				taskListView.stopRefresh(true);
				// Dropped after merging; the next successful callback assigns a fresh list.
				costList = null;
				break;

			case 601:
				// A failed load-more undoes the page increment made in threadLoadMore, so the next
				// attempt asks for the same page again.
				if (msg.arg1 == 10002) {
					currentPage--;
				}
				taskListView.stopRefresh(false);
				String failed = (String)msg.obj;
				ToastUtils.showMsgShort(CostListActivity.this,failed);
				break;
			case 605:
				if (msg.arg1 == 10002) {
					currentPage--;
				}
				String exception = getResources().getString(R.string.str_exception_tip);
				ToastUtils.showMsgShort(CostListActivity.this,exception);
				break;
			}
			// Runs after every outcome, so an empty list falls back to the tap-to-retry hint.
			showNullTip();
		};
	};

	private void threadInit() {
		/* 显示加载界面 */
		setHintDisplay(HINT_LOADING);
		currentPage = 1;
		getCostList(currentDate, currentPage, 10001);
	}

	private void threadRefresh() {
		// Deferred by 100 ms on the list's message queue; a refresh always restarts at page 1 with
		// the saved search text.
		taskListView.postDelayed(new Runnable() {
			@Override
			public void run() {
				currentPage = 1;
				getCostList(currentDate, currentPage,
						10003);
			}
		}, 100);
	}

	private void threadLoadMore() {
		taskListView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The page advances before the check. For example, with totalPage 3, moving from
				// page 2 to 3 fetches, while moving from 3 to 4 only shows the last-page toast;
				// the first branch covers a list with a single page.
				currentPage = currentPage + 1;
				if (currentPage - 1 == 1 && totalPage == 1) {
					ToastUtils.showMsgShort(CostListActivity.this,"当前是第1页 | 共" + totalPage + "页！");
					taskListView.stopLoadMore();
				} else if (currentPage <= totalPage) {
					ToastUtils.showMsgShort(CostListActivity.this, "当前是第"
							+ currentPage + "页 | 共" + totalPage + "页！");
					getCostList(currentDate, currentPage,
							10002);
				} else {
					ToastUtils.showMsgShort(CostListActivity.this, "当前已是最后一页！");
					taskListView.stopLoadMore();
				}
			}
		}, 1000);

	}
	// 查找组建
	private void findXWidget() {
		taskListView = (XListView) findViewById(R.id.xlistview);
		linearTop = (RelativeLayout) findViewById(R.id.xlistview_linearlayout_top);
		linearLoading = (LinearLayout) findViewById(R.id.xlistview_linearlayout_loading);
		textClickTip = (TextView) findViewById(R.id.xlistview_textview_click_tip);
	}

	// 判断无数据显示提示，隐藏listview
	private void showNullTip() {
		// With no rows, the top area becomes a tap target that reruns the initial load;
		// HINT_LOADING removes that listener again, so taps during loading do nothing.
		if (costLists == null || costLists.size() == 0) {
			// 没有费用信息时
			setHintDisplay(HINT_CLICK);
			// 点击屏幕再次加载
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
	 * Xlistview加载框控制
	 */
	protected void setHintDisplay(int flag) {
		switch (flag) {
		case HINT_LOADING:
			linearLoading.setVisibility(View.VISIBLE);
			textClickTip.setVisibility(View.GONE);
			linearTop.setVisibility(View.VISIBLE);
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

	private void getCostList(String place, int curentpage,
			final int threadFlag) {
		// The raw text is saved before encoding so later refreshes can reuse it; if encoding
		// throws, the unencoded text is sent.
		currentDate = place;
		try {
			place = URLEncoder.encode(place, "UTF-8");
		} catch (Exception e) {
		}
		String sessionId = LoginInfo.getSessionId(getApplicationContext());
		String url = "";
		if ("check".equals(action)) {
			// The offset comes from the currentPage field, not the curentpage parameter, so
			// callers must set currentPage before calling.
			url = String.format(Constant.COST_APPLY_URL,
					sessionId, place, (currentPage-1)*pageSize,pageSize);
		} else if("record".equals(action)){
			url = String.format(Constant.COST_SELECT_URL,
					sessionId, "", place,
					(currentPage-1)*pageSize, pageSize);
		}
		// 日志中隐藏会话ID
		String logUrl = url;
		// The session id is masked only in the logged copy; the request itself still uses the real
		// url.
		if (sessionId != null && sessionId.length() > 0) {
			logUrl = url.replace(sessionId, "***");
		}
		DebugLog.d("费用url="+logUrl);
		HttpClient httpClient = new HttpClient(this);
		httpClient.get(url, new HttpClient.HttpListener() {
			@Override
			public void onHttpResult(HttpClient.HttpResultCode httpResultCode, String content) {

				DebugLog.d("费用result="+content);

				// Defaults to 601, so a result code other than SUCESS or FAILED reaches the
				// handler as code 601.
				Message msg = new Message();
				msg.what = 601;
				try {
					switch (httpResultCode) {
					case SUCESS:
						CostAppParser parser = new CostAppParser();
						costList = parser.parse(content);
						// Rounds the parser's total row count up to whole pages: 12 rows give
						// 12/5+1 = 3 pages, and 10 rows give exactly 2.
						totalPage = CostAppParser.totalSize % pageSize == 0 ? CostAppParser.totalSize
								/ pageSize
								: (CostAppParser.totalSize / pageSize + 1);
						msg.what = 600;
						break;
					case FAILED:
						msg.obj = "信息获取失败";
						break;
					}
				} catch (Exception e) {
					msg.what = 605;
				} finally {
					// The finally block tags the message with the load flag and posts it, so the
					// handler sees every outcome, including exceptions.
					ProgressDialogTools.stop();
					msg.arg1 = threadFlag;
					mHandler.sendMessage(msg);
				}
			}
		});
	}
	@Override
	protected void onPause() {
		// Reports the screen to analytics by its class name on pause and on resume.
		UmengAnalyticsUtils.onPauseActivityAnalytics(this,
				this.getClass().getName());
		super.onPause();
	}

	@Override
	protected void onResume() {
		UmengAnalyticsUtils.onResumeActivityAnalytics(this, this.getClass()
				.getName());
		super.onResume();
	}
}
