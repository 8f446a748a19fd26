/*
 * Lets the user pick an outlet and returns its name and id to the calling activity. On start it
 * shows recently chosen outlets from a local file, or fetches page one from the server if the file
 * is empty. Keyword search, pull-to-refresh and load-more each call getStippleInfoList, whose HTTP
 * callback fills outletsList and posts a message to mHandler, which merges it into
 * outletsInfoLists behind the adapter. Nearby search goes from a location fix to TaskService, then
 * onReceiveResult, then PerimeterActivity, whose pick is passed straight back. Tapping a row
 * records the choice in the recents file, which keeps the newest ten, and finishes.
 */
package cn.mellerex.sales.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.common.UmengAnalyticsUtils;
import cn.mellerex.common.library.http.HttpClient;
import cn.mellerex.common.library.utils.DebugLog;
import cn.mellerex.common.library.utils.FileUtils;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.ProgressDialogTools;
import cn.mellerex.common.library.utils.TimingLocationMsg;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.XListView;
import cn.mellerex.sales.util.TaskResultReceiver;
import cn.mellerex.sales.util.TaskService;
import cn.mellerex.waiqin.android.workassistcommon.activity.PerimeterActivity;
import cn.mellerex.waiqin.android.workassistcommon.common.Constant;
import cn.mellerex.waiqin.android.workassistcommon.dto.OutletsInfo;
import cn.mellerex.waiqin.android.workassistcommon.utils.BaiduMyLocation;
import cn.mellerex.waiqin.android.workassistcommon.xml.OutletsListParser;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 选择网点
 */
public class ChooseOutletsList extends Activity implements BaiduMyLocation.LocationResult, TaskResultReceiver.Receiver
{

	private Button search_btn;
	private Button search_near_btn;
	private Button comfirm_btn;
	private EditText keyword_et;

	private XListView customerListView;

	/**
	 * Staging list handed from a loader (the cache file or the HTTP callback) to mHandler;
	 * LOAD_SUCCESS appends it to outletsInfoLists and then sets it to null.
	 */
	public List<OutletsInfo> outletsList = null;
	private RadioAdapter adapter;

	/**
	 * Rows shown by RadioAdapter: cleared on init or refresh, appended to on load-more.
	 */
	private List<OutletsInfo> outletsInfoLists = new ArrayList<OutletsInfo>();
	/**
	 * Set when a row is tapped and read by choose(); if it is still null, choose() returns
	 * RESULT_OK with no extras.
	 */
	private OutletsInfo curOutletsInfo = null;

	/**
	 * Kept so that refresh and load-more repeat the last keyword searched.
	 */
	private String currentData = "";// 记录当前搜索的内容
	private int currentPage = 1;// 初始为第一页
	/**
	 * Number of server pages, rounded up from the parser's totalSize on each successful load.
	 */
	private int totalPage = 0;// 返回总页数
	private final static int pageSize = 10;// SIZE=10

	/**
	 * Filled by gotLocation and passed to both TaskService and PerimeterActivity.
	 */
	private String longitude = "";
	private String latitude = "";

	BaiduMyLocation myLocation = new BaiduMyLocation();

	private TaskResultReceiver mTaskReceiver;

	/**
	 * These what-codes share mHandler's switch with LOAD_SUCCESS and the others, so the values
	 * must stay distinct.
	 */
	private final int LOCATING = 0x1E;// 标记系统正在定位
	private final int LOCATE_FAILED = 0x1F;// 标记系统定位失败

	private final int GET_LOCATION_SUCCESS = 0x20;// 获取定位信息成功
	private final int TRANCE = 0x21;// 逆地址编码成功
	/**
	 * Place text taken from the reverse-geocode reply; TRANCE treats an empty value as a failed
	 * lookup.
	 */
	private String locMsg = "";
	
	private Activity context;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stipplelist);

		context = this;
		// 限制软键盘输入法
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		findAllView();
		setClickListener();

		mTaskReceiver = new TaskResultReceiver(new Handler());
		mTaskReceiver.setReceiver(this);

		customerListView.setPullRefreshEnable(true);

		// Chooses between the cached recents and a network load.
		nativelist();
	}

	private void nativelist()
	{
		// Cached records are separated by ";" and have the fields timestamp, id, name separated by
		// ",", as choose() writes them, e.g. "T,42,Shop A;".
		File file = new File(Constant.OutletsFile);
		String content = FileUtils.readFile(file);

		if (content == null || content.length() == 0)
		{
			threadInit();
		}
		else
		{
			// The cached list is not paged, so load-more is turned off until threadInit enables it
			// again.
			customerListView.setPullLoadEnable(false);
			outletsList = new ArrayList<OutletsInfo>();
			// A file holding a single record has no ";", because choose() writes its first record
			// without one, so that case is parsed separately.
			if (content.contains(";"))
			{
				String str[] = content.split(";");
				DebugLog.d("content=" + content);
				for (int i = 0; i < str.length; i++)
				{

					String s2[] = str[i].split(",");

					// Records with fewer than three fields are skipped; a name containing a comma
					// keeps only the part before that comma.
					if (s2.length > 2)
					{
						OutletsInfo out = new OutletsInfo();
						out.shopName = s2[2];
						out.Id = s2[1];
						outletsList.add(out);

					}
				}
			}
			else
			{

				String s2[] = content.split(",");

				if (s2.length > 2)
				{
					OutletsInfo out = new OutletsInfo();
					out.shopName = s2[2];
					out.Id = s2[1];
					outletsList.add(out);

				}

			}
			// Goes through the same LOAD_SUCCESS path as a network page; THREAD_INIT makes the
			// handler clear the old rows first.
			Message msg = new Message();
			msg.what = LOAD_SUCCESS;
			msg.arg1 = THREAD_INIT;
			mHandler.sendMessage(msg);
		}
	}

	private void findAllView()
	{
		keyword_et = (EditText) this.findViewById(R.id.contacterlist_keyword_et);
		search_btn = (Button) this.findViewById(R.id.contacterlist_search_btn);
		search_near_btn = (Button) this.findViewById(R.id.contacterlist_near_btn);

		comfirm_btn = (Button) this.findViewById(R.id.contacterlist_commit_btn);
		// Hidden; rows are picked by tapping their text, which calls choose() directly.
		comfirm_btn.setVisibility(View.GONE);

		findXWidget();
	}

	private void setClickListener()
	{
		comfirm_btn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				choose();
			}
		});

		search_btn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);

				// A null adapter makes LOAD_SUCCESS build and attach a fresh one.
				adapter = null;// 再判断第一页为是否为空
				currentPage = 1;

				currentData = keyword_et.getText().toString();
				threadInit();
			}
		});

		search_near_btn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// 得到当前位置
				myLocation.getLocation(ChooseOutletsList.this, ChooseOutletsList.this);
				// The fix arrives later in gotLocation; LOCATING only shows the progress dialog.
				SendHandlerMessage(LOCATING);
			}
		});

		customerListView.setXListViewListener(new XListView.IXListViewListener()
		{

			@Override
			public void onRefresh()
			{
				threadRefresh();
			}

			@Override
			public void onLoadMore()
			{
				threadLoadMore();
			}
		});

		customerListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{

			}

		});
	}

	private void choose()
	{
		// The result is RESULT_OK in every case; the extras are present only when an outlet was
		// selected.
		Intent intent = new Intent();

		if (curOutletsInfo != null)
		{

			intent.putExtra("shopName", curOutletsInfo.toString());
			intent.putExtra("shopId", curOutletsInfo.Id);

			// Id and display text form the identity used to find earlier copies of this outlet in
			// the file.
			String str1 = curOutletsInfo.Id + "," + curOutletsInfo.toString();
			List<String> list = new ArrayList<String>();
			File file = new File(Constant.OutletsFile);
			String content = FileUtils.readFile(file);
			if (content == null || content.length() == 0)
			{

				// The first record gets a millisecond timestamp and no trailing ";" (see
				// nativelist).
				str1 = (new Date()).getTime() + "," + str1;
				FileUtils.writeFile(file, str1, false);
			}
			else
			{

				String str[] = content.split(";");
				List<String> lists = new ArrayList<String>();

				for (int i = 0; i < str.length; i++)
				{

					// Drops earlier records holding the same id and name, by substring match, so a
					// re-chosen outlet appears once with a new timestamp.
					if (!str[i].contains(str1))
					{
						list.add(str[i] + ";");
					}

				}

				list.add((new Date()).getTime() + "," + str1 + ";");

				String sorts[] = new String[list.size()];
				for (int j = 0; j < list.size(); j++)
				{
					sorts[j] = list.get(j);
				}

				// A lexicographic sort of strings that start with millisecond timestamps of equal
				// length orders them oldest first.
				Arrays.sort(sorts);

				// 按时间倒序保留最近的10条
				for (int m = sorts.length - 1, j = 0; m >= 0; m--, j++)
				{
					if (j == 10)
					{
						break;
					}
					lists.add(sorts[m]);

				}

				String outles = "";
				for (int j = 0; j < lists.size(); j++)
				{
					outles += lists.get(j);
				}

				FileUtils.writeFile(file, outles, false);
			}

		}

		setResult(RESULT_OK, intent);
		finish();
	}

	private void threadInit()
	{
		// Server results are paged, so load-more is turned back on.
		customerListView.setPullLoadEnable(true);
		setHintDisplay(HINT_LOADING);
		currentPage = 1;// 设置当前页
		getStippleInfoList(currentPage, currentData, THREAD_INIT);
	}

	private void threadRefresh()
	{
		// After 100 ms, reloads page 1 with the same keyword into a new adapter.
		customerListView.postDelayed(new Runnable()
		{
			public void run()
			{
				adapter = null;
				customerListView.setPullLoadEnable(true);
				currentPage = 1;// 设置当前页
				getStippleInfoList(currentPage, currentData, THREAD_REFRESH);
			}
		}, 100);
	}

	private void threadLoadMore()
	{
		// Runs after 1 s; currentPage is increased before the checks and is not decreased in the
		// two branches that stop.
		customerListView.postDelayed(new Runnable()
		{
			public void run()
			{
				currentPage++;// 翻页
				// Only changes the toast: with one page in total, moving to page 2 would fail the
				// next check anyway. For example, totalPage 1 and page 1 become 2, so "page 1 of
				// 1" is shown.
				if (currentPage - 1 == 1 && totalPage == 1)
				{
					ToastUtils.showMsgShort(ChooseOutletsList.this, "当前是第" + 1 + "页 | 共" + totalPage
							+ "页！");
					customerListView.stopLoadMore();
				}
				// 如果当前页不大于总页数
				else if (currentPage <= totalPage)
				{
					ToastUtils.showMsgShort(ChooseOutletsList.this, "当前是第" + currentPage + "页 | 共"
							+ totalPage + "页！");
					getStippleInfoList(currentPage, currentData, THREAD_LOAD_MORE);
				}
				else
				// 当前页大于最大页
				{
					// 给予用户提示
					ToastUtils.showMsgShort(ChooseOutletsList.this, "当前已是最后一页！");
					customerListView.stopLoadMore();
				}
			}
		}, 1000);
	}

	/**
	 * 设置提示
	 */
	private LinearLayout linearLoading;
	private TextView textClickTip;
	protected RelativeLayout linearTop; // 整个顶层布局

	/**
	 * The top bar holds a loading indicator and a tap-to-retry tip.
	 */
	private void findXWidget()
	{

		customerListView = (XListView) findViewById(R.id.xlistview);
		linearTop = (RelativeLayout) findViewById(R.id.xlistview_linearlayout_top);
		linearLoading = (LinearLayout) findViewById(R.id.xlistview_linearlayout_loading);
		textClickTip = (TextView) findViewById(R.id.xlistview_textview_click_tip);
	}

	// 判断是否显示空提示信息
	private void showNullTip()
	{
		// On an empty list the top bar shows the tip and tapping it reloads page 1 with the
		// current keyword.
		if (outletsInfoLists == null || outletsInfoLists.size() == 0)
		{
			setHintDisplay(HINT_CLICK);
			// 设置点击顶部事件
			linearTop.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					threadInit();
				}
			});
		}
		else
		{
			setHintDisplay(HINT_DISMISS);
		}
	}

	/**
	 * HINT_LOADING also removes the top bar's click listener, so taps while loading do not start
	 * another request; flags not handled here are ignored.
	 */
	protected void setHintDisplay(int flag)
	{
		switch (flag)
		{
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
			// The loading view is left visible, but its parent bar is hidden.
			linearLoading.setVisibility(View.VISIBLE);
			textClickTip.setVisibility(View.GONE);
			linearTop.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	private class RadioAdapter extends BaseAdapter
	{
		HashMap<String, Boolean> states = new HashMap<String, Boolean>();
		private Context context;

		public RadioAdapter(Context context)
		{
			this.context = context;
		}

		@Override
		public int getCount()
		{
			return outletsInfoLists.size();
		}

		@Override
		public Object getItem(int position)
		{
			return outletsInfoLists.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent)
		{
			// The holder is created once per inflated row and stored in the view's tag for
			// recycled rows.
			RadioHolder holder = null;
			if (convertView == null)
			{
				convertView = LayoutInflater.from(context).inflate(R.layout.stipple_item, null);
				holder = new RadioHolder(convertView);
				convertView.setTag(holder);
			}
			else
			{
				holder = (RadioHolder) convertView.getTag();
			}

			// The check view is hidden on every bind; the radio button is looked up again and kept
			// in the holder.
			convertView.findViewById(R.id.check_item).setVisibility(View.GONE);
			RadioButton mRadioButton = (RadioButton) convertView
					.findViewById(R.id.contacter_item_rb);
			holder.radio = mRadioButton;

			OutletsInfo tempCus = outletsInfoLists.get(position);
			holder.item.setText(tempCus.shopName);

			final int mPosition = position;

			// Tapping the name text selects that outlet and finishes at once through choose().
			holder.item.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					curOutletsInfo = outletsInfoLists.get(mPosition);
					choose();
				}
			});

			return convertView;
		}
	}

	/**
	 * The constructor binds only the text view; radio is set in getView.
	 */
	private class RadioHolder
	{
		private TextView item;
		private RadioButton radio;

		public RadioHolder(View view)
		{
			item = (TextView) view.findViewById(R.id.item_tv);
		}
	}

	/************************************************************************************************
	 * XListview定义的变量
	 ***********************************************************************************************/
	protected final int HINT_LOADING = 0;
	protected final int HINT_CLICK = 1;
	protected final int HINT_DISMISS = 2;

	/**
	 * Carried in msg.arg1 so LOAD_SUCCESS knows whether to replace or append rows, and
	 * THREAD_FAILLOAD knows whether to step the page back.
	 */
	private static final int THREAD_INIT = 10001;// 首次加载
	private static final int THREAD_LOAD_MORE = 10002;// 加载更多
	private static final int THREAD_REFRESH = 10003;// 下拉刷新

	private static final int LOAD_SUCCESS = 600;// 加载成功
	private static final int THREAD_FAILLOAD = 601;// 通讯失败
	private static final int EXCEPTION_SHOW = 605;// 解析异常

	/************************************************************************************************
	 * XListview的Handler
	 ***********************************************************************************************/
	private Handler mHandler = new Handler()
	{

		// After every message, including the location ones, the switch is followed by the
		// empty-list check.
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{

			case LOCATING:

				ProgressDialogTools.create(ChooseOutletsList.this, "正在定位...");
				ProgressDialogTools.show();
				break;

			case LOCATE_FAILED:

				ProgressDialogTools.stop();
				ToastUtils.showMsgShort(ChooseOutletsList.this, "暂时无法定位，请稍候再重试。");
				break;
			case GET_LOCATION_SUCCESS:

				// Action 3 asks TaskService to resolve these coordinates; its answer comes back
				// through mTaskReceiver to onReceiveResult.
				Intent intent = new Intent(ChooseOutletsList.this, TaskService.class);
				intent.putExtra("receiver", mTaskReceiver);
				intent.putExtra("action", 3);
				intent.putExtra("longitude", longitude);
				intent.putExtra("latitude", latitude);
				startService(intent);
				break;
			case TRANCE:
				ProgressDialogTools.stop();
				if (locMsg.equals("")) ToastUtils.showMsgShort(ChooseOutletsList.this, "暂时无法定位，请稍候再重试。");
				else
				{

					Intent intents = new Intent(ChooseOutletsList.this, PerimeterActivity.class);
					intents.putExtra("latitude", latitude);
					intents.putExtra("longitude", longitude);
					intents.putExtra("address", locMsg);
					intents.putExtra("type", "3");
					// Request code 2 is handled in onActivityResult, which passes the pick back to
					// the caller.
					startActivityForResult(intents, 2);
				}
				break;

			case LOAD_SUCCESS:
				setHintDisplay(HINT_DISMISS);
				// Init and refresh replace the rows; load-more keeps them and appends.
				if (msg.arg1 == THREAD_INIT || msg.arg1 == THREAD_REFRESH)
				{
					outletsInfoLists.clear();
				}
				if (outletsList != null)
				{
					if (outletsList.size() == 0)
					{
						ToastUtils.showMsgShort(ChooseOutletsList.this, "很抱歉，没有相关网点信息！");
					}
					outletsInfoLists.addAll(outletsList);
					if (adapter == null)
					{
						adapter = new RadioAdapter(ChooseOutletsList.this);
						customerListView.setAdapter(adapter);
					}
				}
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
				customerListView.stopRefresh(true);
				// Cleared so a later message cannot append the same batch again.
				outletsList = null;
				break;
			case THREAD_FAILLOAD:// 通讯失败
				if (msg.arg1 == THREAD_LOAD_MORE)
				{
					// A failed load-more steps the page back, so the next attempt asks for the
					// same page.
					currentPage--;
				}
				customerListView.stopRefresh(false);
				// msg.obj holds the server's reply text when the HTTP result is FAILED.
				ToastUtils.showMsgShort(ChooseOutletsList.this, (String) msg.obj);
				break;
			case EXCEPTION_SHOW:
				String str = getResources().getString(R.string.str_exception_tip);
				ToastUtils.showMsgShort(ChooseOutletsList.this, str);
				break;
			default:
				break;
			}
			// 判断是否显示空提示信息
			showNullTip();
		}
	};

	/**
	 * 在线查询网点信息
	 * 
	 * @param currentPage
	 * @param titleKey
	 * @param threadFlag
	 */
	private void getStippleInfoList(int currentPage, String titleKey, final int threadFlag)
	{
		// The raw keyword is stored before encoding, so later calls reuse the unencoded text.
		currentData = titleKey;
		try
		{
			// If encoding throws, the raw keyword is used as is.
			titleKey = URLEncoder.encode(titleKey, "UTF-8");
		}
		catch (Exception e)
		{
		}

		// Arguments are session id, encoded keyword, row offset and page size; page 3 gives offset
		// (3-1)*10 = 20.
		String url = String.format(Constant.SHOPLIST_URL, LoginInfo.getSessionId(this), titleKey,
				(currentPage - 1) * pageSize, pageSize);
		DebugLog.d("网点列表：" + url);

		HttpClient httpClient = new HttpClient(this);
		httpClient.get(url, new HttpClient.HttpListener()
		{

			@Override
			public void onHttpResult(HttpClient.HttpResultCode httpResultCode, String result)
			{
				DebugLog.d("网点列表：result=" + result);
				Message msg = new Message();
				// Defaults to failure; only a successful parse changes it to LOAD_SUCCESS.
				msg.what = THREAD_FAILLOAD;
				try
				{
					switch (httpResultCode)
					{
					case SUCESS:
						OutletsListParser parser = new OutletsListParser();
						outletsList = parser.parse(result);

						// Rounds up: totalSize 25 gives 25/10 + 1 = 3 pages, 30 gives 3, and 0
						// gives 0.
						totalPage = parser.totalSize % pageSize == 0 ? parser.totalSize / pageSize
								: parser.totalSize / pageSize + 1;

						msg.what = LOAD_SUCCESS;
						break;
					case FAILED:
						msg.obj = result;
						break;
					default:
						break;
					}
				}
				catch (Exception e)
				{
					msg.what = EXCEPTION_SHOW;
					// The finally block still runs after this return, so the EXCEPTION_SHOW
					// message is sent anyway.
					return;
				}
				finally
				{
					// Runs on every path: closes the dialog, tags the message with the request
					// type, and posts it to the handler.
					ProgressDialogTools.stop();
					msg.arg1 = threadFlag;
					mHandler.sendMessage(msg);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode)
		{
		case 1:

			if (resultCode == RESULT_OK)
			{
				// Request code 1 reloads page 1 when the opened screen returns OK.
				threadInit();
			}
			break;
		case 2:// 周边网点选择返回

			if (resultCode == RESULT_OK)
			{
				String cusName = data.getStringExtra("shopName");
				String cusId = data.getStringExtra("shopId");
				// The nearby pick is passed back only when it carries an id.
				if (cusId != null)
				{
					Intent intent = new Intent();
					intent.putExtra("shopName", cusName);
					intent.putExtra("shopId", cusId);
					setResult(RESULT_OK, intent);
					finish();
				}

			}
			break;
		}

	}

	/*
	 * 当获取到定位信息
	 */
	@Override
	public void gotLocation(TimingLocationMsg tmsg)
	{
		if (tmsg != null)
		{
			// A longitude of exactly 0.0 is treated as a failed fix.
			if (tmsg.getLongitude() != 0.0)
			{
				longitude = tmsg.getLongitude() + "";
				latitude = tmsg.getLatitude() + "";
				SendHandlerMessage(GET_LOCATION_SUCCESS);
			}
			else
			{
				SendHandlerMessage(LOCATE_FAILED);
			}
		}
		else
		{
			SendHandlerMessage(LOCATE_FAILED);
		}
	}

	// 发送消息到主线程
	private void SendHandlerMessage(int messageNum)
	{
		Message msg = new Message();
		msg.what = messageNum;
		mHandler.sendMessage(msg);
	}

	@Override
	public void onReceiveResult(int resultCode, Bundle resultData)
	{
		switch (resultCode)
		{
		// Code 1 carries TaskService's reply and code 2 signals failure; locMsg becomes the text
		// between the first <result> and </result> tags, and stays unchanged if the tag is absent.
		case 1:
			String result = resultData.getString("info");
			String keyword = "<result>";
			if (result.contains(keyword))
			{
				locMsg = result.substring(result.indexOf(keyword) + keyword.length(),
						result.indexOf("</result>"));
			}
			SendHandlerMessage(TRANCE);

			break;

		case 2:

			SendHandlerMessage(LOCATE_FAILED);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		context.finish();
	}
	
	@Override
	public void onPause()
	{
		// The page pause and resume are reported to the analytics helper before the superclass
		// call.
		UmengAnalyticsUtils.onPauseActivityAnalytics(this, getClass().getName());
		super.onPause();
	}

	@Override
	public void onResume()
	{
		UmengAnalyticsUtils.onResumeActivityAnalytics(this, getClass().getName());
		super.onResume();
	}

}
