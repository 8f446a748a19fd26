/*
 * Shows a paged list of NFC patrol lines for one date, with a calendar header that picks the date.
 * Each of init, refresh and load more marks the fragment busy and calls getData, which asks
 * INFCPatrolBiz for a page on a worker thread and posts the result to a Handler. The handler drops
 * replies from outdated requests, stores the page, then fills or extends the list the adapter
 * shows. Tapping a row opens the line detail screen, and a result code of 1 or a calendar pick
 * reloads from the first page.
 */
package cn.mellerex.waiqin.android.modular.nfcpatrol.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.baseinterface.IBaseMethod;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.fragment.XListviewFragment;
import cn.mellerex.common.library.utils.CommonUtils;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.SHSCalendarControl;
import cn.mellerex.common.library.widget.XListView;
import cn.mellerex.waiqin.android.modular.nfcpatrol.activity.NFCLineDetailActivity;
import cn.mellerex.waiqin.android.modular.nfcpatrol.adapter.NFCVisitingTodayPlanLineAdapter;
import cn.mellerex.waiqin.android.modular.nfcpatrol.biz.INFCPatrolBiz;
import cn.mellerex.waiqin.android.modular.nfcpatrol.biz.impl.NFCPatrolBizImpl;
import cn.mellerex.waiqin.android.modular.nfcpatrol.dto.VisitingLineDto;
import cn.mellerex.waiqin.android.modular.nfcpatrol.dto.VisitingLineListDto;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * NFC巡检，历史记录
 */
@SuppressLint("ValidFragment")
public class NFCPastRecordsFragment extends XListviewFragment implements IBaseMethod, SHSCalendarControl.ICallback
{
	/**
	 * Set in onAttach by a cast, so the host activity must be a FragmentActivity.
	 */
	private FragmentActivity mContext; // 上下文对象
	private Handler handler; // 线程交互信息
	/**
	 * Data index of the tapped row, which is the list position minus one because position 0 is
	 * skipped.
	 */
	private int currentPosition = 0; // 点击item的下标

	/**
	 * 交互标志。0:用户可操作； 1 :正在获取数据， 不能刷新加载
	 */
	private int sign = 0;

	/** 记录用数据，初始化、加载 */
	private List<VisitingLineDto> visitLineList = new ArrayList<VisitingLineDto>();

	/** 线路数据 */
	private List<VisitingLineDto> visitLineListAll = new ArrayList<VisitingLineDto>();

	/** 记录用适配器 */
	private NFCVisitingTodayPlanLineAdapter visitPlanAdapter;

	/** 拜访 */
	public String action_typle = "拜访";

	/** 拜访日期 */
	private String visitDate;

	/**
	 * Request date format, also the target when calendar strings are converted in func.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * 网络请求信息
	 * 0:成功获取数据； 1：成功获取数据，但是暂无数据； 4：网络环境或服务端异常； 
	 */
	private int network_data = 0;

	/**
	 * 业务接口
	 */
	private INFCPatrolBiz iNFCPatrolBiz;

	private SHSCalendarControl shscc;

	/** 最近一次请求的序号，旧请求的结果不再处理 */
	private int requestSerial = 0;

	/**
	 * 获取上下文对象
	 */
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		mContext = (FragmentActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	/**
	 * 绑定视图，设定布局文件
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// injectView is empty, so init builds the header, and setListener runs afterwards on
		// xlistview.
		injectView();
		init();
		setListener();
	}

	@Override
	protected void onFragmentCreate(View view)
	{

	}

	@Override
	public void injectView()
	{

	}

	/**
	 * 写入数据逻辑
	 */
	public void init()
	{
		// Action word shown in the empty tip, falling back to the default when the login info has
		// none.
		action_typle = LoginInfo.getCusAction(mContext);
		if (StringUtils.isEmpty(action_typle))
		{
			action_typle = "拜访";
		}

		iNFCPatrolBiz = new NFCPatrolBizImpl();

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View ownerDefView = inflater.inflate(R.layout.modular_visit_plan_main, null);
		shscc = (SHSCalendarControl) ownerDefView.findViewById(R.id.shs_calendar);
		// Registers this fragment so calendar picks reach func.
		shscc.setICallback(this);
		setLy_view(ownerDefView);
		
		// Starts on today's date until the calendar changes it.
		visitDate = sdf.format(new Date());

		setTextClickTip("暂无待" + action_typle +"线路");

		// Must come before threadInitData, since the worker thread sends its reply through
		// handler.
		initHandler();
		threadInitData();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	/**
	 * 设置监听，都放这儿
	 */
	@Override
	public void setListener()
	{
		xlistview.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh()
			{
				// While a request is in flight a pull only shows a toast and closes the indicator.
				if (sign == 0)
				{
					threadRefresh();
				}
				else
				{
					ToastUtils.showMsgShort(mContext, "正在加载数据，请稍候");
					xlistview.stopRefresh(true);
				}

			}

			@Override
			public void onLoadMore()
			{
				if (sign == 0)
				{
					threadLoadMore();
				}
				else
				{
					ToastUtils.showMsgShort(mContext, "正在加载数据，请稍候");
					xlistview.stopLoadMore();
				}
			}
		});

		xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{

				// Position 0 does not map to a line, so it is ignored.
				if (arg2 == 0)
				{
					return;
				}

				if (sign == 0)
				{
					if (arg2 > 0)
					{
						currentPosition = arg2 - 1;
						//跳转到拜访线路详情
						Intent intent = new Intent(mContext, NFCLineDetailActivity.class);
						intent.putExtra("lineName", visitLineListAll.get(currentPosition).getVisitRoutName());
						intent.putExtra("lineStatus", visitLineListAll.get(currentPosition).getVisitRoutUserStatus());
						intent.putExtra("visitRoutUserId", visitLineListAll.get(currentPosition).getVisitRoutUserId());
						// Request code 4098 is not checked when the result comes back.
						// onActivityResult switches on the result code only.
						mContext.startActivityForResult(intent, 4098);
					}
				}
				else
				{
					ToastUtils.showMsgShort(mContext, "正在加载数据，请稍候");
				}
			}
		});
	}

	/**
	 * 首次加载数据，加载荷载提示和刷新数据
	 */
	@Override
	public void threadInitData()
	{
		sign = 1;
		// Hint mode 0 is shown before the first page arrives. The handler and showNullTip change
		// it afterwards.
		this.setHintDisplay(0);
		visitLineList.clear();
		// 10001, 10002 and 10003 mark init, load more and refresh. They travel in arg1 to choose
		// the handler branch.
		getData(10001);
	}

	/**
	 * 加载更多数据
	 */
	@Override
	public void threadLoadMore()
	{
		sign = 1;
		// visitLineList is not cleared here because getData reads its last item as the cursor.
		getData(10002);
	}

	/**
	 * 刷新数据
	 */
	@Override
	public void threadRefresh()
	{
		sign = 1;
		visitLineList.clear();
		getData(10003);
	}

	/**
	 * 加载数据
	 * 
	 * @param msg_arg1
	 *            加载数据时，用于交互判断用
	 */
	private void getData(final int msg_arg1)
	{
		// The serial and date are captured now, so a later calendar pick does not change this
		// request.
		final int serial = ++requestSerial;
		final String date = visitDate;
		new Thread(new Runnable() {
			public void run()
			{
				Message msg = new Message();
				msg.arg1 = msg_arg1;
				msg.arg2 = serial;
				msg.what = 1000;
				try
				{

					String visitRoutUserId = "";
					// The cursor is the last line's visitRoutUserId for load more, and an empty
					// string for init, for refresh, or when no page is held.
					if (10002 == msg_arg1 && visitLineList.size() > 0)
					{
						visitRoutUserId = visitLineList.get(visitLineList.size() - 1).getVisitRoutUserId();
					}

					VisitingLineListDto visitingLineDto = iNFCPatrolBiz.getVisitingLineList(
							visitRoutUserId, null, date);

					if (visitingLineDto != null)
					{
						List<VisitingLineDto> visitRoutUserList = visitingLineDto.getVisitRoutUserList();
						if (visitRoutUserList != null && visitRoutUserList.size() > 0)
						{
							// The page goes to the handler, which replaces visitLineList with it and
							// decides whether it replaces visitLineListAll (init, refresh) or is
							// appended to it (load more).
							msg.obj = visitRoutUserList;
							msg.what = 1000;
							network_data = 0;
						}
						else
						{
							// 表示数据为空
							msg.what = 1001;
							network_data = 1;
						}
					}
					else
					{
						// 表示数据为空
						msg.what = 1001;
						network_data = 1;
					}
				}
				catch (CommonException e)
				{
					// The exception's status becomes what, and the exception goes in obj for
					// CommonUtils.dealCommonException.
					msg.what = e.getStatus();
					msg.obj = e;
					network_data = 4;
				}

				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 线程交互信息
	 */
	private void initHandler()
	{
		handler = new Handler() {
			public void handleMessage(Message msg)
			{
				// Replies to a request that a newer request has replaced are dropped.
				if (msg.arg2 != requestSerial)
				{
					// A stale reply only closes its own indicator and leaves sign at 1, because
					// the newer request is still running.
					if (msg.arg1 == 10002)
					{
						xlistview.stopLoadMore();
					}
					else if (msg.arg1 == 10003)
					{
						xlistview.stopRefresh(false);
					}
					return;
				}
				sign = 0;
				// Maps 1000 to 0, 1001 to 1, and any other status, such as an exception code, to
				// 4.
				network_data = msg.what == 1000 ? 0 : (msg.what == 1001 ? 1 : 4);
				if (msg.what == 1000)
				{
					// Replaced only on success. After an empty reply the previous page stays, so
					// the next load more reuses the old cursor.
					visitLineList.clear();
					visitLineList.addAll((List<VisitingLineDto>) msg.obj);
				}
				switch (msg.arg1)
				{
				/** 首次加载，进入界面操作此处，应显示请求loading */
				case 10001:
					// On init, an empty reply clears the list and an error status keeps the old
					// rows. showNullTip then resets the hint.
					setHintDisplay(2);
					if (msg.what == 1000)
					{
						visitLineListAll.clear();
						visitLineListAll.addAll(visitLineList);
						if (visitPlanAdapter == null)
						{
							visitPlanAdapter = new NFCVisitingTodayPlanLineAdapter(mContext, visitLineListAll);
							xlistview.setAdapter(visitPlanAdapter);
						}
						else
						{
							visitPlanAdapter.notifyDataSetChanged();
						}
					}
					if (msg.what == 1001)
					{
						visitLineListAll.clear();
						if (visitPlanAdapter == null)
						{
							visitPlanAdapter = new NFCVisitingTodayPlanLineAdapter(mContext, visitLineListAll);
							xlistview.setAdapter(visitPlanAdapter);
						}
						else
						{
							visitPlanAdapter.notifyDataSetChanged();
						}
					}

					break;

				/** 获取新数据 */
				case 10002:
					// Appends the new page. Any other reply, including an empty 1001 with no obj,
					// goes to CommonUtils.dealCommonException.
					if (msg.what == 1000)
					{
						visitLineListAll.addAll(visitLineList);
						if (visitPlanAdapter == null)
						{
							visitPlanAdapter = new NFCVisitingTodayPlanLineAdapter(mContext, visitLineListAll);
							xlistview.setAdapter(visitPlanAdapter);
						}
						else
						{
							visitPlanAdapter.notifyDataSetChanged();
						}
					}
					else
					{
						CommonUtils.dealCommonException(getActivity(), msg, true);
					}
					xlistview.stopLoadMore();
					break;

				/** 刷新数据 */
				case 10003:
					// Replaces the list only on success, and the flag passed to stopRefresh
					// reports whether the refresh worked.
					if (msg.what == 1000)
					{
						visitLineListAll.clear();
						visitLineListAll.addAll(visitLineList);
						if (visitPlanAdapter == null)
						{
							visitPlanAdapter = new NFCVisitingTodayPlanLineAdapter(mContext, visitLineListAll);
							xlistview.setAdapter(visitPlanAdapter);
						}
						else
						{
							visitPlanAdapter.notifyDataSetChanged();
						}
						xlistview.stopRefresh(true);
					}
					else
					{
						xlistview.stopRefresh(false);
					}
					break;
				}
				// Runs after every accepted reply, so the empty-state hint follows the list.
				showNullTip();
			}
		};
	}

	private void showNullTip()
	{
		// With no rows the hint shows network_data. Code 4 wires the retry button and other codes
		// make linearTop tappable, and either one reloads from the first page.
		if (visitLineListAll == null || visitLineListAll.size() == 0)
		{
			if (1 == network_data)
			{

				setTextClickTip("暂无历史拜访线路");
			}
			setHintDisplay(network_data);
			if (network_data == 4)
			{
				btn_again_load.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v)
					{
						threadInitData();
					}
				});
			}
			else
			{
				// 点击获得数据
				linearTop.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v)
					{
						threadInitData();
					}
				});
			}
		}
		else
		{
			setHintDisplay(2);
		}
	}

	// 日历选择
	@Override
	public void func(String str)
	{
		try
		{
			// Shadows the field. It parses calendar text in the year年MM月dd日 pattern, and the field
			// then formats it as yyyy-MM-dd.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
			Date datestr = sdf.parse(str);
			visitDate = this.sdf.format(datestr);
		}
		catch (Exception e)
		{
			// If parsing fails, the previous visitDate stays but the list still reloads.
			e.printStackTrace();
		}

		threadInitData();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code with result 1 reloads from the first page.
		switch (resultCode)
		{
		case 1:
			threadInitData();
			break;
		}
	}
}
