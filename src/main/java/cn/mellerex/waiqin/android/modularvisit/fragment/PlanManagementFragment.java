/*
 * Shows a paged, pull-to-refresh list of users and their visit plans for one date, and opens a
 * per-user screen on tap. init builds the calendar header, sets today as the date and starts the
 * first load. Refresh, load more, a calendar pick or certain activity results start further loads.
 * getData fetches a page on a worker thread and posts it to a main-thread handler, tagged with the
 * load kind and a request number. The handler ignores replies to superseded requests, then
 * replaces or extends visitPlantListAll, which backs the adapter and item clicks. It also updates
 * the empty-state hint.
 */
package cn.mellerex.waiqin.android.modularvisit.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.baseinterface.IBaseMethod;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.fragment.XListviewFragment;
import cn.mellerex.common.library.utils.CommonUtils;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.SHSCalendarControl;
import cn.mellerex.common.library.widget.XListView;
import cn.mellerex.waiqin.android.modularvisit.activity.PlanUserActivity;
import cn.mellerex.waiqin.android.modularvisit.adapter.VisitPlanAdapter;
import cn.mellerex.waiqin.android.modularvisit.biz.IVisitBiz;
import cn.mellerex.waiqin.android.modularvisit.biz.impl.VisitBizImpl;
import cn.mellerex.waiqin.android.modularvisit.dto.VisitPlanManageDto;
import cn.mellerex.waiqin.android.workassistcommon.common.WorkAssistApplication;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("ValidFragment")
public class PlanManagementFragment extends XListviewFragment implements IBaseMethod, SHSCalendarControl.ICallback {
	/** 用于更新UI的Handler **/
	private Handler handler;

	private FragmentActivity mContext;// 上下文

	/**
	 * Page size, sent as the first request argument.
	 */
	private int max = 10;

	private IVisitBiz iVisitBiz;

	private VisitPlanAdapter visitPlanAdapter;

	// 请求进行中为1，空闲为0
	private int sign = 0;

	// Number of the latest request; replies carrying another number are ignored.
	private int requestId = 0;

	/**
	 * Holds only the most recent page fetched; the handler fills it on the main thread and
	 * copies it into visitPlantListAll.
	 */
	private List<VisitPlanManageDto.VisitManagementListDto> visitPlantList = new ArrayList<VisitPlanManageDto.VisitManagementListDto>();

	/**
	 * Everything the adapter shows: init and refresh replace it, load more appends to it. Item
	 * clicks index into it.
	 */
	private List<VisitPlanManageDto.VisitManagementListDto> visitPlantListAll = new ArrayList<VisitPlanManageDto.VisitManagementListDto>();

	// 日历控件
	private SHSCalendarControl shscc;

	public PlanManageFragmentCall iCallback;

	/**
	 * Turns visitDate into the yyyy-MM-dd form sent with each request.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	// 需要加载的日期
	private String visitDate;

	// 传给setHintDisplay的提示状态
	private int network_data = 0;

	/**
	 * Must be set before a calendar pick, because func reports the new date through it.
	 */
	public void setCallback(PlanManageFragmentCall callback) {
		this.iCallback = callback;
	}

	public interface PlanManageFragmentCall {
		void setDate(String date);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Assumes the host is a FragmentActivity; any other host fails this cast.
		mContext = (FragmentActivity) activity;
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

	@Override
	protected void onFragmentCreate(View rootView) {
	}

	@Override
	public void injectView() {
	}

	@Override
	public void init() {
		iVisitBiz = new VisitBizImpl();
		// The header is inflated with no parent and given to setLy_view. Its calendar reports
		// picks to func.
		View mainView = getActivity().getLayoutInflater().inflate(R.layout.modular_visit_plan_main, null);
		shscc = (SHSCalendarControl) mainView.findViewById(R.id.shs_calendar);
		shscc.setICallback(this);
		setLy_view(mainView);
		// Today is the default date for the first load.
		visitDate = sdf.format(new Date());
		// The handler is created before threadInitData so the first reply has somewhere to go.
		initHandler();
		threadInitData();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void setListener() {
		xlistview.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// While a load runs, the gesture is refused and its spinner is stopped at once.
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
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 第0项是列表头
				if (position != 0) {
					if (sign == 0) {
						Intent intent = new Intent(mContext, PlanUserActivity.class);
						// The position is shifted by one for the header row, so it lines up with
						// visitPlantListAll.
						intent.putExtra("VisitManagementListDto", (Serializable) visitPlantListAll.get(position - 1));
						intent.putExtra("visitDate", visitDate);
						mContext.startActivityForResult(intent, 4098);
					} else {
						ToastUtils.showMsgShort(mContext, "正在加载数据，请稍候");
					}
				}
			}
		});
	}

	private Handler initHandler() {
		// Bound to the main looper, so handleMessage and every list change run on the UI thread,
		// whichever thread sends.
		handler = new Handler(WorkAssistApplication.getContext().getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// A reply whose number is not the latest is dropped. It still stops its own
				// spinner, but it leaves sign alone because the newer request will clear it.
				if (msg.arg2 != requestId) {
					if (msg.arg1 == 10002) {
						xlistview.stopLoadMore();
					} else if (msg.arg1 == 10003) {
						xlistview.stopRefresh(false);
					}
					return;
				}
				sign = 0;
				// Becomes 0 for data and 1 for no data, and any other what (an exception status)
				// becomes 4. For example, a CommonException with status 500 gives 4, which makes
				// showNullTip wire up the retry button.
				network_data = msg.what == 1000 ? 0 : (msg.what == 1001 ? 1 : 4);
				if (msg.what == 1000) {
					// Only a successful reply replaces the latest page, so after a failure getData
					// keeps taking its load-more cursor from the previous page.
					visitPlantList.clear();
					visitPlantList.addAll((List<VisitPlanManageDto.VisitManagementListDto>) msg.obj);
				}
				// arg1：10001初始化，10002加载更多，10003刷新；what：1000有数据，1001无数据
				switch (msg.arg1) {
					case 10001: {
						// Uses the same hint state that showNullTip uses for a non-empty list.
						setHintDisplay(2);
						if (msg.what == 1000) {
							visitPlantListAll.clear();
							visitPlantListAll.addAll(visitPlantList);
							if (visitPlanAdapter == null) {
								visitPlanAdapter = new VisitPlanAdapter(mContext, visitPlantListAll);
								xlistview.setAdapter(visitPlanAdapter);
							} else {
								visitPlanAdapter.notifyDataSetChanged();
							}
						}
						// On an error reply neither branch runs, so the current list stays and
						// showNullTip only shows the error if that list is empty.
						if (msg.what == 1001) {
							visitPlantListAll.clear();
							if (visitPlanAdapter == null) {
								visitPlanAdapter = new VisitPlanAdapter(mContext, visitPlantListAll);
								xlistview.setAdapter(visitPlanAdapter);
							} else {
								visitPlanAdapter.notifyDataSetChanged();
							}
						}
					}
					break;

					// New users are appended. Any other what, including 1001 when no further page
					// came back, is passed to CommonUtils.dealCommonException.
					case 10002: {
						if (msg.what == 1000) {
							visitPlantListAll.addAll(visitPlantList);
							if (visitPlanAdapter == null) {
								visitPlanAdapter = new VisitPlanAdapter(mContext, visitPlantListAll);
								xlistview.setAdapter(visitPlanAdapter);
							} else {
								visitPlanAdapter.notifyDataSetChanged();
							}
						} else {
							CommonUtils.dealCommonException(getActivity(), msg, true);
						}
						xlistview.stopLoadMore();
					}
					break;

					// On failure the old list is kept and only the refresh spinner is stopped.
					case 10003:
						if (msg.what == 1000) {
							visitPlantListAll.clear();
							visitPlantListAll.addAll(visitPlantList);
							if (visitPlanAdapter == null) {
								visitPlanAdapter = new VisitPlanAdapter(mContext, visitPlantListAll);
								xlistview.setAdapter(visitPlanAdapter);
							} else {
								visitPlanAdapter.notifyDataSetChanged();
							}
							xlistview.stopRefresh(true);
						} else {
							xlistview.stopRefresh(false);
						}
						break;
				}
				// Runs after every current reply, so the empty-state view follows
				// visitPlantListAll.
				showNullTip();
			}
		};
		return handler;
	}

	private void showNullTip() {
		// With an empty list, 1 shows the no-records text, 4 arms the retry button, and any other
		// state lets a tap on linearTop reload. setOnClickListener replaces the earlier listener
		// rather than adding one.
		if (visitPlantListAll == null || visitPlantListAll.size() == 0) {
			if (network_data == 1) {
				setTextClickTip("暂无计划记录");
			}
			setHintDisplay(network_data);
			if (network_data == 4) {
				btn_again_load.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						threadInitData();
					}
				});
			} else {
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

	@Override
	public void threadInitData() {
		// Marked busy before the request, so list gestures are refused until the handler clears
		// it.
		sign = 1;
		setHintDisplay(0);
		getData(10001);
	}

	@Override
	public void threadLoadMore() {
		sign = 1;
		getData(10002);
	}

	@Override
	public void threadRefresh() {
		sign = 1;
		getData(10003);
	}

	/**
	 * 网络数据请求
	 */
	private void getData(final int msg_arg1) {
		// Each request gets a fresh number, so older replies no longer match. For example, if init
		// sends 1 and a calendar pick sends 2 before reply 1 arrives, reply 1 only stops spinners.
		final int requestNo = ++requestId;
		// The date is captured now, so a later calendar pick cannot change this request.
		final String date = visitDate;
		// The cursor is the userId of the last entry of the latest page, or empty for init,
		// refresh, or load more with no page kept. For example, a page ending at userId 57 gives
		// "57".
		String cursor = "";
		if (msg_arg1 == 10002) {
			if (visitPlantList.size() > 0) {
				cursor = visitPlantList.get(visitPlantList.size() - 1).userId + "";
			}
		}
		final String lastId = cursor;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.arg1 = msg_arg1;
				msg.arg2 = requestNo;
				try {
					VisitPlanManageDto etList = iVisitBiz.getVisitManagePlanList(max + "", lastId, date, "");
					// A null response, a null list and an empty list all become 1001.
					if (etList != null && etList.visitManagementList != null && etList.visitManagementList.size() > 0) {
						msg.obj = etList.visitManagementList;
						msg.what = 1000;
					} else {
						msg.what = 1001;
					}

				} catch (CommonException e) {
					// The exception status becomes what, and the exception goes in obj for
					// dealCommonException.
					msg.what = e.getStatus();
					msg.obj = e;
				}
				// initHandler also stores the handler in the field, so it is built at most once
				// here.
				if (handler == null) {
					handler = initHandler();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	public void func(String getTime) {
		try {
			SimpleDateFormat s = new SimpleDateFormat("yyyy年MM月dd日");
			Date dateTime = s.parse(getTime);
			visitDate = sdf.format(dateTime);
			iCallback.setDate(visitDate);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		// 根据不同的时间请求接口获得计划
		threadInitData();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not checked, so a child result with any of these three codes reloads from
		// the first page.
		if (resultCode == 518 || resultCode == 532
				|| resultCode == 4099) {
			threadInitData();
		}
	}

}
