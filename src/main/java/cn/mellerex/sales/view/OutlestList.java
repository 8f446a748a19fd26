/*
 * Shows a paged list of outlets (shops) and keeps a local history of the ten outlets opened most
 * recently. On start the list is filled from that history file if it has content, otherwise page 1
 * is fetched from the server; search, pull-to-refresh and load-more all go through getInfoList,
 * whose HTTP callback posts a Message that mHandler turns into list updates, toasts or screen
 * changes. Tapping a row rewrites the history file and then requests that outlet's detail, which
 * opens the Outlets screen. The "near" button runs a location lookup, passes the coordinates to
 * TaskService, and opens PerimeterActivity with the address text parsed from the service reply.
 */
package cn.mellerex.sales.view;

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
import cn.mellerex.common.library.utils.FileUtils;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.ProgressDialogTools;
import cn.mellerex.common.library.utils.TimingLocationMsg;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.XListView;
import cn.mellerex.sales.util.ListInfoAdapter;
import cn.mellerex.sales.util.TaskResultReceiver;
import cn.mellerex.sales.util.TaskService;
import cn.mellerex.waiqin.android.workassistcommon.activity.PerimeterActivity;
import cn.mellerex.waiqin.android.workassistcommon.common.Constant;
import cn.mellerex.waiqin.android.workassistcommon.dto.OutletsInfo;
import cn.mellerex.waiqin.android.workassistcommon.utils.BaiduMyLocation;
import cn.mellerex.waiqin.android.workassistcommon.xml.OutletsListParser;
import cn.mellerex.waiqin.android.workassistcommon.xml.OutltesDetailParser;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Acts as the location callback (gotLocation) and as the receiver for TaskService results
 * (onReceiveResult); both report back by posting codes to mHandler.
 */
public class OutlestList extends Activity implements BaiduMyLocation.LocationResult,
    TaskResultReceiver.Receiver {

  private Button bt_addcost;
  private EditText etKeyword;
  /**
   * Holds only the latest batch, from the history file or one server page; mHandler appends it to
   * outletsLists and then sets it back to null.
   */
  public List<OutletsInfo> outletsList = null;
  /**
   * Accumulated rows across pages, and the list the adapter displays, so it is cleared in place
   * rather than replaced.
   */
  private List<OutletsInfo> outletsLists = new ArrayList<OutletsInfo>();
  // 搜索关键字
  private String currentData = "";
  private Button btn_select,btn_near;
  /**
   * totalPage is derived from the server's total count in getInfoList; it stays 0 until the first
   * successful page, which makes load-more report the last page.
   */
  private int currentPage = 1;
  private int totalPage = 0;
  // 一页显示条数
  private static final int pageSize = 10;
  // ListView适配器
  private ListInfoAdapter adapter;

  // 网点明细实体
  private OutletsInfo outletsInfo;

  // 自定义前台listview，下拉刷新等操作
  private XListView taskListView;
  // 顶部提示栏
  protected RelativeLayout linearTop;

  // 具体的提示内容 loading/点击刷新/...
  private LinearLayout linearLoading; // "正在加载数据" 进度条
  private TextView textClickTip; // "点击刷新" 提示

  // 显示与提示语
  protected final int HINT_LOADING = 0;
  protected final int HINT_CLICK = 1;
  protected final int HINT_DISMISS = 2;

  BaiduMyLocation myLocation = new BaiduMyLocation();
  private final int LOCATING = 30;
  private final int LOCATE_FAILED = 31; // 定位失败
  private final int GET_LOCATION_SUCCESS = 32; // 位置获取成功
  private final int TRANCE = 33; // 位置获取成功并转换成功

  private String longitude = "";

  private String latitude = "";
  private String locMsg = "";
  /**
   * 1 means the rows came from the history file and 2 means they came from the server; the value
   * is only written to debug logs.
   */
  private int flag=-1;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.common_list);
    etKeyword = (EditText) this.findViewById(R.id.commonlist_keyword_et);
    bt_addcost = (Button) this.findViewById(R.id.commonlist_commit_btn);
    btn_select = (Button) this.findViewById(R.id.commonlist_search_btn);
    btn_near = (Button) this.findViewById(R.id.commonlist_near_btn);
    findXWidget();
    setListener();
    // The receiver is handed to TaskService through the intent, and its results arrive in
    // onReceiveResult on this Handler's thread.
    mTaskReceiver = new TaskResultReceiver(new Handler());
    mTaskReceiver.setReceiver(this);
    taskListView.setPullRefreshEnable(true);
    // Must run after findXWidget and setListener, because it touches taskListView and may post to
    // mHandler straight away.
    nativelist();
  }
  /**
   * Each history entry has the form timestamp,Id,shopName, and entries are joined by ";". For
   * example, "1700,7,ShopA;1600,3,ShopB" yields two rows, ShopA and then ShopB. The rows are
   * delivered as message 600 with arg1 10001, just like a fresh first page. Paging is switched off
   * because the history is not paged.
   */
  private void nativelist(){
	  File file = new File(Constant.OutletsFile);
	  String content = FileUtils.readFile(file);
	  if(content==null||content.length()==0){
		    threadInit(); 
	  }else{
		  taskListView.setPullLoadEnable(false);
		  flag=1;
		  String[] str = null;
		  outletsList = new ArrayList<OutletsInfo>();
		  // A single entry is written without a trailing ";", so content with no ";" is parsed as
		  // one record.
		  if(content.contains(";")){
			  str = content.split(";");
				DebugLog.d("content="+content);
			  for (int i = 0; i < str.length; i++) {
					// Field 0 is the timestamp and is not used for display. The -1 limit keeps
					// trailing empty fields, so an empty shop name still takes position 2.
					String[] s2 = str[i].split(",", -1);
					if (s2.length > 0) {
						OutletsInfo out = new OutletsInfo();
						out.shopName = s2[2];
						out.Id = s2[1];
						outletsList.add(out);
					}
				}
		  }else{
			  	String[] s2 = content.split(",", -1);
			  if (s2.length > 0) {
				  OutletsInfo out = new OutletsInfo();
					out.shopName = s2[2];
					out.Id = s2[1];
					outletsList.add(out);
			  }
		  }
			Message msg = new Message();
			msg.what =  600;
			msg.arg1 = 10001;
			mHandler.sendMessage(msg);
	  }

  }
  
  private void setListener() {
    bt_addcost.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Request code 1 means that a RESULT_OK return reloads page 1 in onActivityResult.
        Intent inten = new Intent(OutlestList.this, Outlets.class);
        inten.putExtra("sign", "1");
        startActivityForResult(inten, 1);
      }
    });

    btn_select.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Clearing the adapter makes mHandler build a new one for the search results. The keyword
        // is saved so that later refresh and load-more calls reuse it.
        adapter = null;
        currentData = etKeyword.getText().toString();
        threadInit();
      }
    });
    btn_near.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
    	  // gotLocation receives the fix, and the LOCATING message shows a progress dialog until
    	  // the result or a failure arrives.
    	  myLocation.getLocation(OutlestList.this, OutlestList.this);
          SendHandlerMessage(LOCATING);
      }
    });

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

    taskListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // The pull-refresh header takes position 0 in the list, so row data is at pos - 1.
        OutletsInfo c = outletsLists.get(pos - 1);
        DebugLog.d("flag="+flag);
	        		String str1 = c.Id+","+c.shopName;
	        		List<String> list = new ArrayList<String>();
	         		File file = new File(Constant.OutletsFile);
	          		String content = FileUtils.readFile(file); 
	          		// The first saved entry is written with no ";" separator, which matches the
	          		// single-entry branch in nativelist.
	          		if(content==null||content.length()==0){
	          				String s = new Date().getTime()+","+str1;
	            			FileUtils.writeFile(file,s,false);
	           		}else{
	           				String str[] = content.split(";");
	           				List<String> lists = new ArrayList<String>();
	           				for (int i = 0; i < str.length; i++) {  
			            		// Drops any existing entry for the same "Id,shopName" by substring
			            		// match, so a reopened outlet appears once, with its new
			            		// timestamp.
			            		if(!str[i].contains(str1)){
			            				list.add(str[i]+";");
			            		}
	           				}
	           				list.add(new Date().getTime()+","+str1+";");
		            		String[] sorts = new String[list.size()];
		            		for (int i = 0; i < list.size(); i++) 
		                         sorts[i] = list.get(i);
		                     // Entries begin with millisecond timestamps, so string order matches
		                     // time order as long as the timestamps have the same number of
		                     // digits.
		                     Arrays.sort(sorts);
		                     // 按时间倒序保留最近的10条记录
		                     int j=0;
		                     lists.clear();
		            		 // Walks from the newest entry down and keeps at most 10. With 12
		            		 // entries, indexes 11 through 2 are kept and the two oldest are
		            		 // dropped.
		            		 for (int i = sorts.length-1; i >=0; i--) {
		            			 if(j==10){
		            				 break;
		            			 }
		            			 lists.add(sorts[i]);
		            			 j++;
		            		 }
		            		 String outles = "";
		            		 for (int i = 0; i < lists.size(); i++) {
		            			 String s = lists.get(i);
		            			 outles +=s;
		            		 }
		            		// Overwrites the whole file, newest first. Every entry here ends with
		            		// ";".
		            		FileUtils.writeFile(file,outles,false);
	           			 }
	          	// The detail request runs after the history update and is not held up by it; its
	          	// reply arrives as message 3, or as 2 or 605.
	          	getDetailList(c.Id);
      }
    });
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Request code 1 comes from both the add button and the detail screen. Only a RESULT_OK return
    // triggers a reload.
    if (requestCode == 1 && resultCode == RESULT_OK) {
      threadInit();
    }
  }

  /**
   * Restarts from page 1 with the current keyword; arg1 10001 makes mHandler clear the old rows
   * before adding the new ones.
   */
  private void threadInit() {
    taskListView.setPullLoadEnable(true);
    setHintDisplay(HINT_LOADING);
    currentPage = 1;
    getInfoList(currentPage, currentData, 10001);
  }

  private void threadRefresh() {
    taskListView.postDelayed(new Runnable() {
      @Override
      public void run() {
        // A null adapter makes mHandler attach a new ListInfoAdapter when the refreshed page
        // arrives; arg1 10003 also clears the old rows.
        adapter = null;
        taskListView.setPullLoadEnable(true);
        currentPage = 1;
        getInfoList(currentPage, currentData, 10003);
      }
    }, 100);
  }

  private void threadLoadMore() {
    taskListView.postDelayed(new Runnable() {
      @Override
      public void run() {
        currentPage += 1;
        // currentPage has already been advanced. If it was 1 and there is only one page, the toast
        // shows page 1 and nothing is fetched. For example, with totalPage 3, a call on page 1
        // moves to page 2 and fetches it.
        if (currentPage - 1 == 1 && totalPage == 1) {
          ToastUtils.showMsgShort(OutlestList.this, "当前是第" + (1) + "页 | " + "共" + totalPage + "页！");
          taskListView.stopLoadMore();
        } else if (currentPage <= totalPage) {
          ToastUtils.showMsgShort(OutlestList.this, "当前是第" + (currentPage) + "页 | " + "共"
              + totalPage + "页！");
          // Failures with arg1 10002 make mHandler decrement currentPage, so the next load-more
          // requests the same page again.
          getInfoList(currentPage, currentData, 10002);
        } else {
          ToastUtils.showMsgShort(OutlestList.this, "当前已是最后一页！");
          taskListView.stopLoadMore();
        }
      }
    }, 1000);
  }

  private void findXWidget() {
    taskListView = (XListView) findViewById(R.id.xlistview);
    linearTop = (RelativeLayout) findViewById(R.id.xlistview_linearlayout_top);
    linearLoading = (LinearLayout) findViewById(R.id.xlistview_linearlayout_loading);
    textClickTip = (TextView) findViewById(R.id.xlistview_textview_click_tip);
  }

  /**
   * Runs after every handled message. While the list is empty, the top bar becomes a tap target
   * that reloads page 1.
   */
  private void showNullTip() {
    if (outletsLists == null || outletsLists.size() == 0) {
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

  // 显示加载状态
  protected void setHintDisplay(int flag) {
    // HINT_LOADING also removes the top bar's click listener, so a tap during a load does not
    // start a second request.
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
      default:
        break;
    }
  }

  /**
   * Created in onCreate before any location flow can start, because GET_LOCATION_SUCCESS puts it
   * into the service intent.
   */
  private TaskResultReceiver mTaskReceiver;
  /**
   * flag 1表示本地数据，2表示网络数据
   * 
   * @param currentPage 当前页
   * @param title 搜索条件
   * @param threadFlag 线程标记，如10001
   */
  private void getInfoList(int currentPage, String title, final int threadFlag) {
	  flag=2;
               currentData = title;
               try {
                 title = URLEncoder.encode(title, "UTF-8");
               } catch (Exception e) {
             }
               // The offset comes from the page number. Page 3 gives (3 - 1) * 10 = 20, which
               // requests rows 20 to 29.
               String url = String.format(Constant.SHOPLIST_URL, LoginInfo.getSessionId(this), title,
            		                     (currentPage - 1) * pageSize, pageSize);
               DebugLog.d("网点列表url：" + url);
           		HttpClient httpClient = new HttpClient(this);
           		httpClient.get(url, new HttpClient.HttpListener() {
           	      @Override
           	      public void onHttpResult(HttpClient.HttpResultCode httpResultCode, String content) {
           	        Message msg = new Message();
           	        // 601 is the default outcome, so a result that matches neither case is treated
           	        // as a failure with a null message text.
           	        msg.what = 601;
           	        try {
           	          switch (httpResultCode) {
           	     	  	case SUCESS:
           	            	OutletsListParser parser = new OutletsListParser();
           	            	outletsList = parser.parse(content);
           	            	// This is a ceiling division. A total of 25 gives 25 / 10 + 1 = 3
           	            	// pages, and a total of 20 gives exactly 2.
           	            	totalPage = parser.totalSize % pageSize == 0 ? parser.totalSize / pageSize
           	            	          : parser.totalSize / pageSize + 1;
           	            	msg.what = 600;
           	            break;
           	            case FAILED:
           	            	msg.obj = content;
	           	          break;
           	          }
           	        	} catch (Exception e) {
           	        		msg.what = 605;
           	            } finally {
           	            // Set in finally so that success, failure and parse exceptions all carry
           	            // the caller's flag to mHandler.
           	            msg.arg1 = threadFlag;
           	            mHandler.sendMessage(msg);
           	          }
           	        }
           	   });
  }

  Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
      case 600:
    	  setHintDisplay(HINT_DISMISS);
          // 初始加载或刷新时清空列表
          if (msg.arg1 == 10001 || msg.arg1 == 10003) {
            // A load-more page (10002) is appended to the existing rows instead.
            outletsLists.clear();
          }
          if (outletsList != null) {
            if (outletsList.size() == 0) {
              ToastUtils.showMsgShort(OutlestList.this, "很抱歉，没有相关网点信息！");
            }
            outletsLists.addAll(outletsList);
            // The adapter wraps outletsLists itself, so later batches only need
            // notifyDataSetChanged. It is rebuilt only after search or refresh clears it.
            if (adapter == null) {
            	DebugLog.d("flag OutlestList="+flag);
                adapter = new ListInfoAdapter(OutlestList.this, outletsLists, "2", mHandler);
                taskListView.setAdapter(adapter);
            }
          }
          adapter.notifyDataSetChanged();
          taskListView.stopRefresh(true);
          // Cleared so that a later message cannot append the same batch twice.
          outletsList = null;
          break;
      case 601:
        if (msg.arg1 == 10002) {
          // Undoes the increment from threadLoadMore so the failed page is requested again next
          // time.
          currentPage--;
        }
        taskListView.stopRefresh(false);
        ToastUtils.showMsgShort(OutlestList.this, (String) msg.obj);
        break;
      case 605:
        String str = getResources().getString(R.string.str_exception_tip);
        ToastUtils.showMsgShort(OutlestList.this, str);
        break;
      // Messages 2 and 3 come from getDetailList: 2 is a failure carrying the server text, and 3
      // means outletsInfo has been parsed.
      case 2:
        ToastUtils.showMsgShort(OutlestList.this, (String) msg.obj);
        break;
      case 3:
        Intent inten = new Intent(OutlestList.this, Outlets.class);
        inten.putExtra("OutletsInfo", outletsInfo);
        inten.putExtra("sign", "3");
        startActivityForResult(inten, 1);
        break;
      case LOCATING:
        ProgressDialogTools.create(OutlestList.this, "正在定位...");
        ProgressDialogTools.show();
        break;
      case LOCATE_FAILED:
        ProgressDialogTools.stop();
        ToastUtils.showMsgShort(OutlestList.this, "暂时无法定位，请稍候再重试。");
        break;
      case GET_LOCATION_SUCCESS: // 位置获取成功
        // Asks TaskService (action 3) to convert the coordinates. Its reply comes back through
        // mTaskReceiver to onReceiveResult.
        Intent intent = new Intent(OutlestList.this, TaskService.class);
        intent.putExtra("receiver", mTaskReceiver);
        intent.putExtra("action", 3);
        intent.putExtra("longitude", longitude);
        intent.putExtra("latitude", latitude);
        OutlestList.this.startService(intent);
        break;
      case TRANCE:
    	  ProgressDialogTools.stop();
          // locMsg is filled only when a reply contains a <result> tag. Otherwise it keeps
          // whatever value it already had, so it is empty only if no reply has ever been parsed.
          if (locMsg.equals("")) {
            ToastUtils.showMsgShort(OutlestList.this, "暂时无法定位，请稍候再重试。");
          } else {
            Intent intents = new Intent(OutlestList.this, PerimeterActivity.class);
            intents.putExtra("latitude", latitude);
            intents.putExtra("longitude", longitude);
            intents.putExtra("address", locMsg);
            intents.putExtra("type", "4");
            startActivity(intents);
          }
          break;
        }
        // Runs for every message code, including the location ones, so the empty-list hint is
        // refreshed each time.
        showNullTip();
      }
    };

    /** 获取定位坐标 */
    public void gotLocation(TimingLocationMsg tmsg) {
      if (tmsg != null) {
        // A longitude of exactly 0 is treated as no fix and reported as a failure.
        if (tmsg.getLongitude() != 0) {
          longitude = tmsg.getLongitude() + "";
          latitude = tmsg.getLatitude() + "";
          SendHandlerMessage(GET_LOCATION_SUCCESS);
        } else {
          SendHandlerMessage(LOCATE_FAILED);
        }
      } else {
        SendHandlerMessage(LOCATE_FAILED);
      }
    }

    /**
     * Posts only a code. The data travels in fields such as longitude, latitude and locMsg, which
     * mHandler reads when it handles the code.
     */
    private void SendHandlerMessage(int messageNum) {
      Message msg = new Message();
      msg.what = messageNum;
      mHandler.sendMessage(msg);
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
      String result;
      String keyword;
      switch (resultCode) {
      case 1:
        result = resultData.getString("info");
        keyword = "<result>";
        // Takes the text between <result> and </result>. For "<result>Main St</result>", start is
        // 8 and locMsg becomes "Main St".
        if (result.contains(keyword)) {
          int start = result.indexOf(keyword) + keyword.length();
          int end = result.indexOf("</result>");
          locMsg = result.substring(start, end);
        }
        SendHandlerMessage(TRANCE);
        break;
      case 2:
        SendHandlerMessage(LOCATE_FAILED);
        break;
      }
    }

    /**
     * 获取网点明细
     * 
     * @param id 网点ID
     */
    private void getDetailList(String id) {
        // The dialog is stopped in the callback's finally block, whether the request succeeds or
        // fails.
        ProgressDialogTools.create(this, "明细获取中...");
        ProgressDialogTools.show();
        String url = String.format(Constant.DETAILSSHOP_URL, LoginInfo.getSessionId(this), id);
        DebugLog.d("网点明细：" + url);
		HttpClient httpClient = new HttpClient(this);
		httpClient.get(url, new HttpClient.HttpListener() {
	      @Override
	      public void onHttpResult(HttpClient.HttpResultCode httpResultCode, String content) {
	    	DebugLog.d("明细result=" + content);
	        Message msg = new Message();
	        // 2 is the default, so a FAILED result shows the returned content as a toast.
	        msg.what =  2;
	        try {
	          switch (httpResultCode) {
	     	  	case SUCESS:
	     	  		// outletsInfo is stored in a field, and message 3 passes it to the Outlets
	     	  		// screen with sign "3".
	     	  		msg.what = 3;
	     	  		OutltesDetailParser parser = new OutltesDetailParser();
	     	  		outletsInfo = parser.parse(content);
	            break;
	            case FAILED:
	           	  	msg.obj = content;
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
     * 友盟
     */
    @Override
    public void onPause() {
	    	UmengAnalyticsUtils.onPauseActivityAnalytics(this, getClass().getName());
	    	super.onPause();
    }
    
    @Override
    public void onResume() {
    	// Analytics calls are paired with onPause, using the class name as the page name.
    	UmengAnalyticsUtils.onResumeActivityAnalytics(this, getClass().getName());
    	super.onResume();
    }
}
