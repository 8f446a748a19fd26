/*
 * Searches notices by title and lists the results with pull-to-refresh and load-more paging. A
 * search, refresh or load-more sets the busy flag sign to 1 and calls getData. getData fetches one
 * page on a background thread into taskLists and posts a Message whose arg1 names the request kind
 * (10001 search, 10002 load more, 10003 refresh) and whose what holds the result code. The Handler
 * clears sign and copies taskLists into taskListAll, replacing it or appending for load more, then
 * refreshes the adapter; showNullTip picks a hint panel from network_data when the list is empty.
 * While sign is 1, new requests and item clicks only show a toast.
 */
package cn.mellerex.waiqin.android.modularnotice.activity;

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
import cn.mellerex.waiqin.android.modularnotice.adapter.AllNoticeListAdapter;
import cn.mellerex.waiqin.android.modularnotice.biz.INoticeBiz;
import cn.mellerex.waiqin.android.modularnotice.biz.impl.NoticeBizImpl;
import cn.mellerex.waiqin.android.modularnotice.dto.NoticeInfoDto;
import cn.mellerex.waiqin.android.modularnotice.dto.NoticeListDto;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 公告搜索
 */
public class NoticeSearchActivity extends XListViewActivity{

	private AllNoticeListAdapter adapter;
	private LinearLayout backLayout;
	private Handler handler;
	private INoticeBiz iNoticeBiz;
	private Context mContext;
	private EditText searchEditText;
	private TextView tv_search;
	
	/**
	 * 1 while a request is in flight and 0 otherwise; each thread* method sets it and the handler
	 * clears it.
	 */
	private int sign=0;
	/**
	 * Page size sent with every request.
	 */
	private int max = 10;
	/**
	 * Holds only the most recently fetched page; taskListAll is the accumulated list the adapter
	 * shows.
	 */
	private List<NoticeInfoDto> taskLists = new ArrayList<NoticeInfoDto>();
	private List<NoticeInfoDto> taskListAll = new ArrayList<NoticeInfoDto>();
	/**
	 * Read from the "flag" extra, sent with each request and passed on to the detail screen as a
	 * string.
	 */
	private int type=1;//notice_type
	private String keyWord="";
	
	//0正在加载；1没有网络；2加载成功;3没有数据;4网络异常
	private int network_data=0;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		injectView();
		init();
		setListener();
		initHandler();
	}

	/**
	 * 初始化相关数据
	 */
	@Override
	public void init() {
		mContext=this;
		iNoticeBiz=new NoticeBizImpl();
		setTitle("搜索任务");
		type = getIntent().getIntExtra("flag", 1);
		System.out.println("type=" + type);
		searchEditText=getSearchEditText();
		searchEditText.setHint("输入公告标题搜索");
		backLayout=getBackLayout();
		tv_search = getSearchTextView();
		hideTitleView();
		showSearchTitleView();
		searchEditText.requestFocus();
		// State 2 hides the empty and error panels until the first search.
		setHintDisplay(2);
	}

	/**
	 * 为控件添加响应
	 */
	@Override
	public void setListener() {
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ViewUtils.hideSoftKeyboard(NoticeSearchActivity.this);
				NoticeSearchActivity.this.finish();
			}
		});
		searchEditText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down of Enter starts a search; returning false lets the EditText
				// still handle the key.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					ViewUtils.hideSoftKeyboard(NoticeSearchActivity.this);
					keyWord = searchEditText.getText().toString();
					threadInitData();
				}
				return false;
			}

		});
		tv_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ViewUtils.hideSoftKeyboard(NoticeSearchActivity.this);
				// When tv_search does not read "搜索", it acts as a cancel button and closes the
				// screen.
				if(tv_search.getText().toString().equals("搜索")){
					keyWord = searchEditText.getText().toString();
					threadInitData();
				}else{
					finish();
				}
			}
		});
		xlistview.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				if(sign == 0){
					threadRefresh();
				}else{
					ToastUtils.showMsgShort(mContext, "正在加载数据，请稍候");
					xlistview.stopRefresh(true);
				}
			}

			@Override
			public void onLoadMore() {
				if(sign == 0){
					threadLoadMore();
					}else{
						ToastUtils.showMsgShort(mContext, "正在加载数据，请稍候");
						xlistview.stopLoadMore();
					}
				}
		});
		xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is skipped and the rest are shifted by one, so position 3 opens
				// taskListAll.get(2).
				if(position != 0){
					if (sign == 0) {
						NoticeInfoDto niDto = taskListAll.get(position - 1);
						Intent intent = new Intent(mContext, NoticeDetailActivity.class);
						intent.putExtra("noticeId", niDto.getId());
						intent.putExtra("notice_type", "" + type);
						intent.putExtra("isRead", niDto.getRead());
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

	/**
	 * 
	 * 初始化数据
	 */
	@Override
	public void threadInitData() {
		// A second search while one is running is refused, not queued.
		if (sign == 1) {
			ToastUtils.showMsgShort(mContext, "正在加载数据，请稍候");
			return;
		}
		setTextClickTip("无搜索结果");
		sign=1;
		taskLists.clear();
		setHintDisplay(0);
		// 10001 tells the handler to replace the list and bind a new adapter.
		getData(10001);
	}
	
	/**
	 * 下拉刷新 
	 * 
	 */
	@Override
	public void threadRefresh() {
		// No busy check here; onRefresh checks sign before calling. This re-queries the first page
		// with the current keyWord.
		sign=1;
		getData(10003);
	}

	/**
	 * 
	 * 点击加载更多
	 */
	@Override
	public void threadLoadMore() {
		// Paging continues from the last id in taskLists, so taskLists must hold the previous
		// page.
		sign=1;
		getData(10002);
	}

	
	private void getData(final int msg_arg1) {
		// The current session id is copied into URLs.jsessionId before the request is made.
		URLs.jsessionId = LoginInfo.getSessionId(mContext);

		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Message msg=new Message();
				msg.arg1 = msg_arg1;
				try {
					String lastId = "";
					// Load more pages from the id of the last notice already fetched; every other
					// kind starts over with an empty lastId and an empty taskLists.
					if(msg_arg1==10002){
						lastId = (taskLists.get(taskLists.size() - 1)).getId();
					}else{
						taskLists.clear();
					}
					//异步请求
					NoticeListDto pld=iNoticeBiz.getNoticeRecords(keyWord,max,lastId,type);
					List<NoticeInfoDto> noticeinfos = pld.getNotices();
					//请求的数据不为空
					if(noticeinfos != null && noticeinfos.size() > 0){
						
							// taskLists is replaced, not extended, so it holds at most one page.
							taskLists.clear();
							taskLists.addAll(noticeinfos);
							// what is 1000 for data, 1001 for an empty page, or the
							// CommonException status on failure.
							msg.what=1000;
							network_data=0;
						
					}else{
						// An empty or null page leaves taskLists as it was. A new search or a
						// refresh starts from an empty taskLists, so it shows no results.
						msg.what=1001;
						network_data=3;
					}
				} catch (CommonException e) {
					msg.what = e.getStatus();
					// The exception travels in obj so dealCommonException can read it on the UI
					// thread.
					msg.obj = e;
					network_data=4;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Every caught outcome still posts the message, so the handler always resets sign.
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * 处理数据
	 */
	private void initHandler() {
		
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The busy flag is cleared before any branch, including the retry branch.
				sign=0;
				switch (msg.arg1) {
				// 初始化数据
				case 10001:
					// A new search replaces taskListAll and builds a fresh adapter whatever the
					// result code.
					setHintDisplay(2);
					taskListAll.clear();
					taskListAll.addAll(taskLists);
					adapter=new AllNoticeListAdapter(NoticeSearchActivity.this, taskListAll, handler, false);
					xlistview.setAdapter(adapter);
					break;
					
				// 10000 re-runs the request named in arg2, search or refresh, and returns before
				// showNullTip.
				case 10000:
					if(msg.arg2 == 10001){
						threadInitData();
					}else if(msg.arg2 == 10003){
						threadRefresh();
					}
					return;
					
				case 10002:
					// 网络异常
					if(msg.what != 1000){
						CommonUtils.dealCommonException(NoticeSearchActivity.this, msg, true);
					}else{
						taskListAll.addAll(taskLists);
						if (adapter == null) {
							// 没有适配器对象，新建
							adapter = new AllNoticeListAdapter(NoticeSearchActivity.this, taskListAll,
									handler, false);
							xlistview.setAdapter(adapter);
						} else {
							// 更新
							adapter.notifyDataSetChanged();
						}
					}
					// 停止加载更多
					xlistview.stopLoadMore();
					break;
				// A refresh replaces the list; stopRefresh gets true only when data came back.
				case 10003:
					taskListAll.clear();
					taskListAll.addAll(taskLists);

					if (adapter == null) {
						// 没有适配器对象，新建
						adapter = new AllNoticeListAdapter(NoticeSearchActivity.this, taskListAll,
								handler, false);
						xlistview.setAdapter(adapter);
					} else {
						// 更新
						adapter.notifyDataSetChanged();
					}
					if(msg.what == 1000){
						xlistview.stopRefresh(true);
					}else{
						xlistview.stopRefresh(false);
					}
					break;
				}
				// Runs after every kind except 10000.
				showNullTip();
			}
		};
	}

	/**
	 * 
	 * 没有数据和网络异常显示的提示面板
	 */
	private void showNullTip(){
		// An empty list shows the panel for network_data, such as 3 for no data or 4 for a network
		// error. State 4 wires the retry button; other states make a tap on linearTop rerun the
		// search.
		if(taskListAll == null || taskListAll.size() == 0){
			setHintDisplay(network_data);
			//返回数据异常
			if(network_data == 4){
				btn_again_load.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						threadInitData();
					}
				});
			}else{
				linearTop.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						threadInitData();
					}
				});
			}
		}else{
			setHintDisplay(2);
		}
	}
	
}
