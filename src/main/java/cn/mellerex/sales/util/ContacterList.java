/*
 * Activity that lets the user pick a customer, either from a paged, keyword-searchable server list
 * or by searching near the current position. Initial load, search, pull-to-refresh, load-more and
 * retry all call getCustomerInfoList. Its HTTP callback posts 600 (success), 601 (failure) or 605
 * (parse exception) to mHandler, with the request kind in arg1; the handler merges pages into
 * customerLists and updates the hint views. The nearby button chains location, GPS-to-Baidu
 * conversion and reverse geocoding through the same handler, then opens PerimeterActivity. Tapping
 * a row, or a customer id coming back from PerimeterActivity, finishes this activity with that
 * customer in the result intent.
 */
package cn.mellerex.sales.util;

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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.http.HttpClient;
import cn.mellerex.common.library.utils.BaiduLocation;
import cn.mellerex.common.library.utils.DebugLog;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.ProgressDialogTools;
import cn.mellerex.common.library.utils.TimingLocationMsg;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.XListView;
import cn.mellerex.waiqin.android.workassistcommon.activity.PerimeterActivity;
import cn.mellerex.waiqin.android.workassistcommon.common.Constant;
import cn.mellerex.waiqin.android.workassistcommon.dto.Customer;
import cn.mellerex.waiqin.android.workassistcommon.xml.CustomerInfoListParser;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ContacterList extends Activity implements BaiduLocation.LocationResult, OnGetGeoCoderResultListener{
	/**
	 * Used as the request limit, as the offset step per page, and to round the server's total
	 * count into pages.
	 */
	private final static int pageSize = 10;		//分页--每页大小
	private RadioAdapter adapter;
	private Activity context;
	private XListView customerListView;
	/**
	 * Holds only the page just parsed. It lives between the HTTP callback and handler case 600,
	 * which appends it to customerLists and then sets it back to null.
	 */
	public List<Customer> customerList = null;
	/**
	 * All rows currently shown by RadioAdapter. A new load or refresh clears it; load-more appends
	 * to it.
	 */
	private List<Customer> customerLists = new ArrayList<Customer>();
	
	private Customer curCustomer = null;				//当前选中的客户信息
	/**
	 * Last keyword requested, stored before URL encoding. Refresh, load-more, retry and the reload
	 * for request code 1 reuse it, so later pages stay on the same search.
	 */
	private String currentData = "";
	private int currentPage = 1;						//当前页
	private int totalPage = 0;						//总页数
	
	
	BaiduLocation myLocation = new BaiduLocation();
	/**
	 * Message codes for the location steps; they do not collide with the 600/601/605 codes used
	 * for the customer list.
	 */
	private final int LOCATING = 30;
	private final int LOCATE_FAILED = 31;
	private final int GET_LOCATION_SUCCESS = 32;
	private final int TRANS_SUSSCESS = 33;
	private final int TRUE_BAIDU = 34;
	
	private EditText keyword_et;			//关键字
	private Button search_btn, search_near_btn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacterlist);
		context = this;
		DebugLog.d("ContacterList:onCreate");
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);//隐藏键盘
		// Reverse geocode results arrive in onGetReverseGeoCodeResult, which this activity
		// registers for here.
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		
		findAllView();
		setClickListener();
		
		customerListView.setPullLoadEnable(true);				//上拉加载
		customerListView.setPullRefreshEnable(true);			//下拉刷新
		
		// Must run after findAllView, because the first thing it does is set the loading hint on
		// those views.
		threadInit();
	}
	private void findAllView(){
		keyword_et = (EditText) findViewById(R.id.contacterlist_keyword_et);
		search_btn = (Button) findViewById(R.id.contacterlist_search_btn);
		search_near_btn = (Button) findViewById(R.id.contacterlist_near_btn);
		
		findXWidget();
	}
	
	private void setClickListener() {
		search_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(ContacterList.this.getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				
				// A new search restarts at page 1 with flag 10001, so the handler clears the rows
				// of the previous search before adding new ones.
				currentPage = 1;
				ProgressDialogTools.create(ContacterList.this, "获取数据中...");
				ProgressDialogTools.show();
				getCustomerInfoList(currentPage, keyword_et.getText().toString(), 10001);
			}
		});
		search_near_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result comes back asynchronously in gotLocation; LOCATING only shows a
				// progress dialog while it waits.
				myLocation.getLocation(ContacterList.this, ContacterList.this);
				SendHandlerMessage(LOCATING);
			}
		});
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
	}
	
	/**
	 * threadFlag tells the handler what kind of request this was: 10001 is a new load or search,
	 * 10002 is the next page, and 10003 is a pull refresh.
	 */
	private void getCustomerInfoList(int currentPage, String title, final int threadFlag){
		currentData = title;
		Context friendContext = null;
		try {
			title = URLEncoder.encode(title, "UTF-8");
			// Session and user id are read through the context of the cn.mellerex.appworkassist
			// package. If creating it throws, friendContext stays null and is passed on as is.
			friendContext = createPackageContext("cn.mellerex.appworkassist", 0);
		} catch (Exception e) {}
		
		// The offset is the number of rows to skip; for example, page 3 with a page size of 10
		// gives an offset of 20.
		String url = String.format(Constant.GET_CUSTOMER_LIST, LoginInfo.getSessionId(friendContext), LoginInfo.getUserId(friendContext), 
				title, pageSize, ( currentPage - 1 ) * pageSize);
		DebugLog.d("客户信息列表：第" + currentPage + "页");
		HttpClient httpClient = new HttpClient(this);
		httpClient.get(url, new HttpClient.HttpListener() {
			@Override
			public void onHttpResult(HttpClient.HttpResultCode httpResultCode, String content) {
				// Starts as 601 so that FAILED and every other result code are reported as a
				// failure unless SUCESS overrides it.
				Message msg = new Message();
				msg.what = 601;
				try {
					switch (httpResultCode) {
						case SUCESS:{
								CustomerInfoListParser customerInfoListParser = new CustomerInfoListParser();
								customerList = customerInfoListParser.parse(content);
								// Ceiling division: a totalSize of 25 gives 25/10 = 2 with
								// remainder 5, so 3 pages; a totalSize of 20 gives exactly 2
								// pages.
								totalPage = customerInfoListParser.totalSize % pageSize == 0 ? customerInfoListParser.totalSize / pageSize : customerInfoListParser.totalSize / pageSize + 1;
								msg.what = 600;
							}
							break;
						case FAILED:
							msg.obj = content;
							break;
						default:
							break;
					}
				} catch (Exception e) {
					msg.what = 605;
				}finally {
					// The finally block closes the dialog and delivers the message on every path,
					// including when the parser throws (605).
					ProgressDialogTools.stop();
					msg.arg1 = threadFlag;
					mHandler.sendMessage(msg);
				}
			}
		});
	}
	
	/**
	 * XListView刷新数据
	 */
	private void threadInit() {
		setHintDisplay(HINT_LOADING);
		currentPage = 1;
		getCustomerInfoList(currentPage, currentData, 10001);
	}
	
	private void threadRefresh() {
		customerListView.postDelayed(new Runnable() {
			@Override
			public void run() {
				currentPage = 1;
				getCustomerInfoList(currentPage, currentData, 10003);
			}
		}, 100);
	}

	private void threadLoadMore(){
		customerListView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The page is advanced before the checks. If the user was on page 1 of a single
				// page, nothing is fetched. For example, with totalPage 3, page 2 becomes 3 and is
				// fetched; the next call makes it 4, which is greater than 3, so only the
				// last-page toast appears.
				currentPage ++;
				if(currentPage - 1 == 1 && totalPage == 1){			//若当前是第一页且总页数是第一页
					ToastUtils.showMsgShort(ContacterList.this, "当前是第1页 | 共" + totalPage + "页！");
					customerListView.stopLoadMore();
				}else if(currentPage <= totalPage){
					ToastUtils.showMsgShort(ContacterList.this, "当前是第" + currentPage + "页 | 共" + totalPage + "页！");
					getCustomerInfoList(currentPage, currentData, 10002);
				}else{
					ToastUtils.showMsgShort(ContacterList.this, "当前已是最后一页！");
					customerListView.stopLoadMore();
				}
			}
		}, 1000);
	}

	/**
	 * 绑定XListView控件
	 */
	protected RelativeLayout linearTop;				//圆圈上方的布局
	private LinearLayout linearLoading;			//圆圈的线性布局
	private TextView textClickTip;					//加载失败提示
	
	/**
	 * These views form the loading and retry overlay that setHintDisplay switches between states.
	 */
	private void findXWidget() {
		customerListView = (XListView) findViewById(R.id.xlistview);
		linearTop = (RelativeLayout) findViewById(R.id.xlistview_linearlayout_top);
		linearLoading = (LinearLayout) findViewById(R.id.xlistview_linearlayout_loading);
		textClickTip = (TextView) findViewById(R.id.xlistview_textview_click_tip);
	}
	
	/**
	 * 显示客户列表中的提示信息
	 */
	private void showNullTip() {
		//如果有客户信息显示则隐藏提示
		if (customerLists != null && customerLists.size() != 0) {
			setHintDisplay(HINT_DISMISS);
		} else {//否则显示提示
			// An empty list shows the retry tip, and tapping it reruns threadInit. That reloads
			// page 1 with the last keyword.
			setHintDisplay(HINT_CLICK);
			linearTop.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					threadInit();
				}
			});
		}
	}
	protected final int HINT_LOADING = 0;			//正在加载...提示
	protected final int HINT_CLICK = 1;			//点击重试提示
	protected final int HINT_DISMISS = 2;			//隐藏提示
	/**
	 * HINT_LOADING removes the overlay's click listener so that tapping it during a load does not
	 * start another request.
	 */
	protected void setHintDisplay(int flag) {
		switch(flag){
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
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful result for request code 1 reloads page 1 of the current search as a fresh
		// list.
		if(requestCode == 1 && resultCode == RESULT_OK){
			currentPage = 1;
			ProgressDialogTools.create(this, "获取数据中...");
			ProgressDialogTools.show();
			getCustomerInfoList(currentPage, currentData, 10001);
		}else if(requestCode == 2 && resultCode == RESULT_OK){
			String cusName = data.getStringExtra("cusName");
			String cusId = data.getStringExtra("cusid");
			if(cusId != null){
				Intent intent = new Intent();
				intent.putExtra("cusName", cusName);
				intent.putExtra("cusid", cusId);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}
	
	@Override
	public void gotLocation(TimingLocationMsg tmsg) {
		if(tmsg != null){
			if(tmsg.getLongitude()!=0){
				tiMsg = tmsg;
				if(tmsg.getType()== 2){
					SendHandlerMessage(TRANS_SUSSCESS);
				}
				else{
					SendHandlerMessage(TRUE_BAIDU);
				}
			}else{
				SendHandlerMessage(LOCATE_FAILED);
			}
		}else{
			SendHandlerMessage(LOCATE_FAILED);
		}		
	}
	/**
	 * Converts a GPS fix into Baidu coordinates and stores them in the Bd fields of tiMsg.
	 * GET_LOCATION_SUCCESS then reverse geocodes those converted values.
	 */
	private void GpsToBaidu(double latitude,double longitude){
		CoordinateConverter converter= new CoordinateConverter();  
		converter.from(CoordinateConverter.CoordType.GPS);  
		LatLng ll = new LatLng(latitude,longitude);
		converter.coord(ll);  
		LatLng desLatLng = converter.convert();		
		tiMsg.setBdlongitude(desLatLng.longitude);
		tiMsg.setBdlatitude(desLatLng.latitude);
		SendHandlerMessage(GET_LOCATION_SUCCESS);   
	} 
	private GeoCoder mSearch = null;
	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {
		
	}
	private TimingLocationMsg tiMsg = new TimingLocationMsg();
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		Message msg = new Message();
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			msg.what = LOCATE_FAILED;
		} else {
			System.out.println("地址=" + result.getAddress());
			tiMsg.setAddress(result.getAddress());
			msg.what = TRANS_SUSSCESS;
		}
		mHandler.sendMessage(msg);		
	}	
	
	/**
	 * Location steps post through mHandler so that dialogs, toasts and activity starts run in the
	 * handler rather than in the location or geocoder callbacks.
	 */
	private void SendHandlerMessage(int messageNum){
		Message msg = new Message();
		msg.what = messageNum;
		mHandler.sendMessage(msg);
	}
	private class RadioHolder {
		private TextView item;

		public RadioHolder(View view) {
			item = (TextView) view.findViewById(R.id.item_tv);
		}
	}

	/**
	 * Reads customerLists directly, so any change to that list must be followed by
	 * notifyDataSetChanged.
	 */
	private class RadioAdapter extends BaseAdapter{
		private Context context;
		public RadioAdapter(Context context) {
			this.context = context;
		}
		@Override
		public int getCount() {
			return customerLists.size();
		}

		@Override
		public Object getItem(int position) {
			return customerLists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			RadioHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.contacter_item, null);
				holder = new RadioHolder(convertView);
				convertView.setTag(holder);
			}else{
				holder = (RadioHolder) convertView.getTag();
			}
			Customer tempCus = customerLists.get(position);
			holder.item.setText(tempCus.cusName);
			final int mPosition = position;
			// Returns the tapped customer's fields as the activity result; cusName carries the
			// Customer's toString value.
			holder.item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					curCustomer = customerLists.get(mPosition);
					Intent intent = new Intent();
					if(curCustomer != null){
						intent.putExtra("cusName", curCustomer.toString());
						intent.putExtra("cusid", curCustomer.id);
						intent.putExtra("cusAddress", curCustomer.cusAddress);
						intent.putExtra("contacterName", curCustomer.contacterName);
						intent.putExtra("contacterTel", curCustomer.contacterTel);
					}
					setResult(RESULT_OK, intent);
					finish();
				}
			});
			return convertView;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		context.finish();
	}
	
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case LOCATING:
				ProgressDialogTools.create(ContacterList.this, "正在定位...");
				ProgressDialogTools.show();
				break;
			case LOCATE_FAILED:
				ProgressDialogTools.stop();
				ToastUtils.showMsgShort(ContacterList.this,
						"暂时无法定位，请稍候再重试。");
				break;
			case GET_LOCATION_SUCCESS:
				LatLng ll = new LatLng(tiMsg.getBdlatitude(),
						tiMsg.getBdlongitude());
				mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
				break;
			case TRANS_SUSSCESS:
				ProgressDialogTools.stop();
				if (tiMsg.getAddress() != null
						&& !tiMsg.getAddress().equals("")) {
					Intent intents = new Intent(ContacterList.this,
							PerimeterActivity.class);
					intents.putExtra("latitude", tiMsg.getLatitude() + "");
					intents.putExtra("longitude", tiMsg.getLongitude() + "");
					intents.putExtra("address", tiMsg.getAddress());
					intents.putExtra("type", "2");
					startActivityForResult(intents, 2);
				} else {
					ToastUtils.showMsgShort(ContacterList.this,
							"暂时无法定位，请稍候再重试。");
				}
				break;
			case TRUE_BAIDU:
				GpsToBaidu(tiMsg.getLatitude(),tiMsg.getLongitude());
				break;
			// Flags 10001 and 10003 replace the rows; 10002 (load-more) appends the new page after
			// the existing ones.
			case 600:			//加载成功
				setHintDisplay(HINT_DISMISS);
				if(msg.arg1 == 10001 || msg.arg1 == 10003){	//数据重新加载
					customerLists.clear();
				}
				if (customerList != null) {
					if((customerList!=null)&&(customerList.size()==0)){
						ToastUtils.showMsgShort(ContacterList.this,"很抱歉，没有相关客户信息！");
					}
					customerLists.addAll(customerList);
					if(adapter==null){
						adapter = new RadioAdapter(ContacterList.this);		//适配器
						customerListView.setAdapter(adapter);
					}
				} 
				adapter.notifyDataSetChanged();
				customerListView.stopRefresh(true);
				// Cleared so that a later message cannot append the same page a second time.
				customerList = null;
				break;
			case 601:			//加载失败
				// threadLoadMore already advanced currentPage before the request, so a failed next
				// page steps it back.
				if(msg.arg1 == 10002){	//加载更多失败，回退页码
					currentPage --;
				}
				customerListView.stopRefresh(false);
				ToastUtils.showMsgShort(ContacterList.this, "获取客户信息失败，请稍候再重试。");
				break;
			case 605:		//异常提示
				String str = getResources().getString(R.string.str_exception_tip);
				ToastUtils.showMsgShort(ContacterList.this, str);
				break;
			default:
				break;
			}
			// Runs after every message, including the location ones, so the overlay always
			// reflects whether customerLists is empty.
			showNullTip();
		}
	};
}
