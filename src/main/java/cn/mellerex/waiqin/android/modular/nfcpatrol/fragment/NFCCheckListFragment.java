/*
 * Shows a paged list of patrol route assignments in the base class's pull-to-refresh list. Initial
 * load, refresh and load-more each mark the fragment busy and call getData, whose background
 * thread refills dataLists and posts a Message to the main-thread handler. In that Message, arg1
 * names the request (10001 initial, 10002 load-more, 10003 refresh) and what gives the outcome.
 * The handler copies dataLists into dataListAll, the list the adapter shows, and clears the busy
 * flag. A filter result from another screen stores new filter values and reloads from page 1.
 */
package cn.mellerex.waiqin.android.modular.nfcpatrol.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.mellerex.common.library.common.URLs;
import cn.mellerex.common.library.fragment.XListviewFragment;
import cn.mellerex.common.library.utils.CommonUtils;
import cn.mellerex.common.library.utils.DebugPrintUtils;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.XListView;
import cn.mellerex.waiqin.android.modular.nfcpatrol.adapter.NFCVisitingTodayPlanLineAdapter;
import cn.mellerex.waiqin.android.modular.nfcpatrol.biz.INFCPatrolBiz;
import cn.mellerex.waiqin.android.modular.nfcpatrol.biz.impl.NFCPatrolBizImpl;
import cn.mellerex.waiqin.android.modular.nfcpatrol.dto.VisitingLineDto;
import cn.mellerex.waiqin.android.modularvisit.dto.VisitRecordFilterDto;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 巡逻点列表
 * 
 */
@SuppressLint("ValidFragment")
public class NFCCheckListFragment extends XListviewFragment {

	private final String LOG_TAG = NFCCheckListFragment.class.getSimpleName();
	private Context mContext;

	private NFCVisitingTodayPlanLineAdapter adapter;


	private Handler handler;
	//巡逻点共用接口类
	private INFCPatrolBiz iNFCPatrolBiz;
	private String customerId = "";
	private String beginDate = "";
	private String endDate = "";
	/**
	 * Filled by the worker thread in getData; the handler copies it into dataListAll instead of
	 * giving it to the adapter.
	 */
	private List<VisitingLineDto> dataLists = new ArrayList<VisitingLineDto>();
	/**
	 * Backing list of the adapter: cleared by initial load and refresh, appended to by load-more,
	 * so one adapter instance can be kept and just notified.
	 */
	private List<VisitingLineDto> dataListAll = new ArrayList<VisitingLineDto>();  //点击更多的数据
	private int max = 10;  //每次请求最大的条数
	private int currentPage = 1;  //当前页的初始值
	/**
	 * Page count that threadLoadMore compares currentPage against.
	 */
	private int totalPn;
	/**
	 * Set to 1 when a request starts and back to 0 in the handler, or when load-more stops without
	 * fetching; the list listeners refuse new loads while it is 1.
	 */
	private int sign = 0;//0刷新完成，1正在刷新


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		injectView();
		init();
		setListener();
	}

	private void injectView() {

	}

	private void init() {
		iNFCPatrolBiz = new NFCPatrolBizImpl();
		// Copies the stored session id into the shared URLs holder before the first request.
		URLs.jsessionId = LoginInfo.getSessionId(mContext);
		// The handler must exist before threadInitData starts the worker thread, which posts to
		// it.
		initHandler();
		threadInitData();
	}

	private void setListener() {
		xlistview.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// While a load is in flight the pull is refused and the spinner stopped, so no
				// second load starts.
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
	}

	@Override
	public void threadInitData() {
		sign = 1;
		//每次都从第一页
		currentPage = 1;
		setHintDisplay(0);//进度条
		getData(10001);
	}

	@Override
	public void threadRefresh() {
		sign = 1;
		currentPage = 1; //刷新从第一页开始
		getData(10003);
	}

	@Override
	public void threadLoadMore() {
		sign = 1;
		
		// Example: the first load-more moves currentPage from 1 to 2; with totalPn 1 the first
		// branch stops at once, with totalPn 3 page 2 is fetched, and once currentPage exceeds
		// totalPn loading stops.
		currentPage++;
		if ((currentPage - 1) == 1 && totalPn == 1) {
			//已经到最大，不加载数据
			xlistview.stopLoadMore();
			// No message will arrive in this branch, so the busy flag is cleared here.
			sign = 0;
		}else if (currentPage <= totalPn) {  //如果小于总共的页数
			getData(10002);
		} else {
			xlistview.stopLoadMore();
			sign = 0;
		}
	}

	@Override
	protected void onFragmentCreate(View layout) {

	}

	private void initHandler() {
		// Built with no Looper argument on the thread running init, the main thread in
		// onActivityCreated, so handleMessage may touch the list view.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Every reply ends the busy state, whatever the request kind or outcome.
				sign = 0;
				switch (msg.arg1) {
				case 10001:
					if (msg.what == 1000) {
						dataListAll.clear();
						dataListAll.addAll(dataLists);
						// The adapter is made once, bound to dataListAll; later replies only
						// notify it.
						if (adapter == null) {
							adapter = new NFCVisitingTodayPlanLineAdapter(mContext, dataListAll);
							xlistview.setAdapter(adapter);

						} else {
							adapter.notifyDataSetChanged();
						}
					}
					// 1001 on the initial load empties the shown rows without adding any.
					if (msg.what == 1001) {
						dataListAll.clear();
						if (adapter == null) {
							adapter = new NFCVisitingTodayPlanLineAdapter(mContext, dataListAll);
							xlistview.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					}
					break;
				case 10002:
					if (msg.what == 1000) {
						// Load-more appends the new page below the rows already shown.
						dataListAll.addAll(dataLists);
						if (adapter == null) {
							adapter = new NFCVisitingTodayPlanLineAdapter(mContext, dataListAll);
							xlistview.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					}
					// The footer is stopped for success and failure alike.
					xlistview.stopLoadMore();
					break;
				case 10003:
					if (msg.what == 1000) {
						dataListAll.clear();
						dataListAll.addAll(dataLists);
						if (adapter == null) {
							adapter = new NFCVisitingTodayPlanLineAdapter(mContext, dataListAll);
							xlistview.setAdapter(adapter);

						} else {
							adapter.notifyDataSetChanged();
						}
						xlistview.stopRefresh(true);
					} else {
						// stopRefresh gets true on success and false otherwise.
						xlistview.stopRefresh(false);
					}
					break;
				}
				// Every reply, successful or not, goes to the shared exception helper after the
				// list is updated.
				CommonUtils.dealCommonException(getActivity(), msg, true);
				showNullTip();
				super.handleMessage(msg);
			}
		};
	}

	private void getData(final int msg_arg1) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread, so the result goes back as a Message for the handler
				// to apply to the views.
				Message msg = new Message();
				msg.arg1 = msg_arg1;
				// Always reports 1000, so the handler takes its success branch for whichever
				// request arg1 names.
				msg.what = 1000;
				dataLists.clear();
				// Two fixed records are built, one with status "0" and one with status "1".
				VisitingLineDto visitingLineDto = new VisitingLineDto();
				visitingLineDto.setVisitRoutId("1");
				visitingLineDto.setVisitRoutName("示例大厦5楼");
				visitingLineDto.setVisitRoutUserName("张三");
				visitingLineDto.setBeginDate("2015-12-17 12:00");
				visitingLineDto.setEndDate("2015-12-18 12:00");
				visitingLineDto.setVisitRoutUserStatus("0");
				dataLists.add(visitingLineDto);
				VisitingLineDto visitingLineDto1 = new VisitingLineDto();
				visitingLineDto1.setVisitRoutId("2");
				visitingLineDto1.setVisitRoutName("示例大厦5楼");
				visitingLineDto1.setVisitRoutUserName("张三");
				visitingLineDto1.setBeginDate("2015-12-17 08:00");
				visitingLineDto1.setEndDate("2015-12-17 11:00");
				visitingLineDto1.setVisitRoutUserStatus("1");
				dataLists.add(visitingLineDto1);
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 显示无数据提示
	 */
	private void showNullTip() {
		// Hint state 2 when rows exist; otherwise state 1, and tapping linearTop retries the
		// initial load.
		if (dataListAll != null && dataListAll.size() != 0) {
			setHintDisplay(2);
			return;
		}
		setHintDisplay(1);
		// Each empty result sets a new listener, replacing the previous one on the view.
		linearTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				threadInitData();
			}
		});

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// A cancelled result or a missing Intent leaves the filters and the list untouched.
		case 4099:
			if (data == null || resultCode != Activity.RESULT_OK)
				return;
			DebugPrintUtils.getInstance().printOut(LOG_TAG, "VisitMainActivity.SEARCH_RECORD");
			VisitRecordFilterDto visitInfoDto = (VisitRecordFilterDto) data.getSerializableExtra("visitRecord");
			// A null extra keeps the previous filter values but still reloads from page 1.
			if (visitInfoDto != null) {
				customerId = visitInfoDto.getCusId();
				beginDate = visitInfoDto.getCreateDate();
				endDate = visitInfoDto.getEndDate();
			}
			threadInitData();
			break;
		}

	}
}
