/*
 * Shows one user's visit plans for a single day, with a calendar strip above a list, and lets the
 * viewer add, open, delete or reschedule plans. init reads the user and date from the intent and
 * starts the first load. threadInitData, threadLoadMore and threadRefresh call getData, which
 * fetches a page on a worker thread and posts it to the handler as arg1 10001, 10002 or 10003. The
 * handler runs on the UI thread and updates listAll, the adapter, the title and the empty view.
 * Delete, reschedule, long-click, item-click and calendar events also pass through the same
 * handler. Whenever something changes, isChange is set, and finish reports it to the caller.
 */
package cn.mellerex.waiqin.android.modularvisit.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.XListViewActivity;
import cn.mellerex.common.library.common.URLs;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.utils.CommonUtils;
import cn.mellerex.common.library.utils.DateUtils;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.CustomDialog;
import cn.mellerex.common.library.widget.SHSCalendarControl;
import cn.mellerex.common.library.widget.XListView;
import cn.mellerex.waiqin.android.modularvisit.adapter.VisitPlanOfTodayAdapter;
import cn.mellerex.waiqin.android.modularvisit.biz.IVisitBiz;
import cn.mellerex.waiqin.android.modularvisit.biz.impl.VisitBizImpl;
import cn.mellerex.waiqin.android.modularvisit.dto.VisitPlanDto;
import cn.mellerex.waiqin.android.modularvisit.dto.VisitPlanManageDto;
import cn.mellerex.waiqin.android.workassistcommon.activity.CalendarActivity;

import com.lidroid.xutils.ViewUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * @desc  显示某个人的拜访计划列表
 */
public class PlanUserActivity extends XListViewActivity  implements SHSCalendarControl.ICallback{

	/**每页缓存数量*/
	private int max = 10;
	/**
	 * Index in listAll of the plan last opened for editing; onActivityResult removes this entry
	 * when the edit screen reports a deletion.
	 */
	private int currentPosition= 0;
	/**
	 * 1 while a list request is in flight; the handler resets it to 0 on every message it does not
	 * drop, and the add, edit and pull actions refuse to start while it is 1.
	 */
	private int sign = 0;
	// Number of the latest list request; replies carrying another number are ignored.
	private int requestId = 0;
	/**
	 * Does the blocking network calls; it is only called from worker threads here.
	 */
	private IVisitBiz iVisitBiz;
	/**获得的数据集合*/
	private List<VisitPlanDto>  visitPlanLists = new ArrayList<VisitPlanDto>();
	/**
	 * Backs the adapter and is always changed in place (clear/addAll) rather than reassigned, so
	 * the adapter created on the first reply keeps seeing current data; list position p maps to
	 * index p - 1.
	 */
	private List<VisitPlanDto>  listAll = new ArrayList<VisitPlanDto>();
	private VisitPlanOfTodayAdapter adapter;
	private SHSCalendarControl shscc;
	private TextView tv_filter_type_title;
	private Button btns_addPlan;
	
	/**
	 * Day shown, as "yyyy-MM-dd"; set from the intent, replaced by func when the calendar changes,
	 * and read by loads, the title and the past-date checks.
	 */
	private String visitDate;
	private String userId;//登入用户ID
	private VisitPlanManageDto.VisitManagementListDto visitMListDto;
	/**
	 * Plans selected in selection mode, keyed by visitTaskId; created lazily and handed to the
	 * adapter so it can mark checked rows.
	 */
	private Map<Integer,VisitPlanDto> visitPlanMaps;
	
	/**
	 * True while the list is in multi-select mode, set by a long click and cleared by cancel,
	 * reload or an empty preselection.
	 */
	private boolean clickable = false;
	private TextView deletBtn;
	private TextView editBtn;
	private TextView casolBtn;
	private CustomDialog.Builder builder;
	private CustomDialog customDialog;
	
	private Context mContext;
	/**
	 * These codes serve both as activity request codes and as handler arg1 values, kept apart from
	 * the list codes 10001 to 10003.
	 */
	public static final int ADD_VISIT_PLAN = 0x1002;
	public static final int EDIT_VISIT_PLAN = 0x1003;

	public static final int SET_DATE = 0x1004;
	public static final int DELETEPLANS = 0x1005;
	public static final int CHANGE_VISIT_DATE = 0x1006;
	public static final int LONGCLICK = 0x1007;
	public static final int ITEMCLICK = 0x1008;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	public String name_typle = "客户";
	public String action_typle = "拜访";
	private ImageView rightImageView;
	/**
	 * Set after any add, edit, delete or reschedule, so finish can tell the caller that its data
	 * is out of date.
	 */
	private boolean isChange = false  ;
	private final String TAG = "PlanUserActivity";
	/**
	 * Empty-view state passed to setHintDisplay: 0 for a page received, 1 for an empty reply, 4
	 * for an error; the retry button is wired only for 4.
	 */
	private int network_data = 0;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The handler must exist before init, because init posts SET_DATE and starts the first
        // load; setListener comes last because it uses views assigned in init.
        super.onCreate(savedInstanceState);
        initHandler();
        injectView();
        init();
        setListener();
    }

    @Override
    protected void onResume() {
    	super.onResume();
    }
    
    @Override
	public void finish() {
		// EDIT_VISIT_PLAN tells the caller to reload; RESULT_OK means nothing changed here.
		if (isChange) {
			setResult(EDIT_VISIT_PLAN);
		} else {
			setResult(RESULT_OK);
		}
		super.finish();
	}
    
    @Override
    public void init() {
        mContext=this;
        //头部
        showRightImageView();
      	rightImageView = getRightImageView();
      	rightImageView.setBackgroundResource(R.drawable.add_member);
    	// 登入用户的拜访对象和动作名称
    	userId = LoginInfo.getUserId(mContext);
    	name_typle = LoginInfo.getCusObject(mContext);
    	action_typle= LoginInfo.getCusAction(mContext);
    	
        //内容
        View popupView = getLayoutInflater().inflate(R.layout.modular_visit_plan_main, null);
        //内容上面日历
        tv_filter_type_title = (TextView) popupView.findViewById(R.id.tv_filter_type_title);
        //内容日历
		shscc = (SHSCalendarControl) popupView.findViewById(R.id.shs_calendar);
		shscc.setICallback(this);
		// View.post sends SET_DATE through the UI thread only once the calendar control is
		// attached, so setDate is not applied to a control that is not on screen yet.
		shscc.post(new Runnable() {
			
			@Override
			public void run() {
				Message msg  = handler.obtainMessage();
				msg.arg1 = SET_DATE;
				handler.sendMessage(msg);
			}
		});
	    setLy_view(popupView);
	    //今日计划
	    tv_filter_type_title.setVisibility(View.VISIBLE);
	    //无数据内容
	    View visit_plan = getLayoutInflater().inflate(
				R.layout.modular_visit_planvisit_emptyview, null);
	    btns_addPlan = (Button) visit_plan.findViewById(R.id.add_visitplan_btn);
	    btns_addPlan.setText("添加"+action_typle+"计划");
	    visit_plan.findViewById(R.id.add_templan_btn).setVisibility(View.GONE);
		setTextClickTip("暂无今日"+action_typle+"计划，您可以");
		setXlistviewEmtryView(visit_plan);
		
		// 底部编辑按钮 
		setBottomView();
		setVisibilityBottomLayout(View.GONE);
		builder = new CustomDialog.Builder(mContext);
		iVisitBiz = new VisitBizImpl();
		// This extra is required: setTitle dereferences it at once, so a missing extra ends init
		// with a NullPointerException.
		visitMListDto = (VisitPlanManageDto.VisitManagementListDto) getIntent().getSerializableExtra("VisitManagementListDto");
		setTitle(visitMListDto.userName+"的计划");
		visitDate = getIntent().getStringExtra("visitDate");
		// With both pull gestures off, the list changes only through threadInitData and the
		// handler.
		xlistview.setPullRefreshEnable(false);
		xlistview.setPullLoadEnable(false);
		threadInitData();
    }
    
	/**
	 * Builds the selection-mode bar: delete asks for confirmation, reschedule opens
	 * CalendarActivity so onActivityResult can receive the new date, and cancel leaves selection
	 * mode.
	 */
	private void setBottomView() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View bottomView = inflater.inflate(R.layout.visit_function_btn, null);
		// 按钮
		deletBtn = (TextView) bottomView.findViewById(R.id.btn_commit_fullscreen1);
		editBtn = (TextView) bottomView.findViewById(R.id.btn_commit_fullscreen2);
		casolBtn = (TextView) bottomView.findViewById(R.id.btn_commit_fullscreen3);
		deletBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDeleteDialog();
			}
		});
		editBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent dateIntent= new Intent(mContext,CalendarActivity.class);
				dateIntent.putExtra("TYPE",1);
				startActivityForResult(dateIntent, CHANGE_VISIT_DATE);
			}
		});
		casolBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// visitPlanMaps only exists after a long click, which needs the adapter, so
				// adapter is non-null here.
				if (visitPlanMaps != null) {
					visitPlanMaps.clear();
					clickable = false;
					adapter.setCanCheck(clickable);
					adapter.notifyDataSetChanged();
				}
				setVisibilityBottomLayout(View.GONE);
			}
		});
		setBottomLayout(bottomView);
	}
	//删除弹出框
	private void showDeleteDialog() {
		// The shared builder is reconfigured on each call; the button labelled confirm is the
		// negative one and is the one that runs deletePlans.
		builder.setCancelable(false);
		builder.setMessage("确认删除所选计划？");
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						deletePlans();
						dialog.dismiss();
					}
				});
		builder.setPositiveButton("取消",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		customDialog = builder.create();
		if (!customDialog.isShowing()) {
			customDialog.show();
		}
	}
	//删除计划
	private void deletePlans(){
		// The worker sends ids only for plans whose createUserId matches the logged-in user. For
		// example, a selection of 11 (own), 12 (someone else's) and 13 (own) sends "11,13" in
		// HashMap order and adds a warning for the handler to show.
		new Thread( new Runnable() {
			@Override
			public void run() {
				if (visitPlanMaps != null){
					Message msg = handler.obtainMessage();
					msg.arg1 = DELETEPLANS;
					boolean isDefaultUser = false;
					try {
						Iterator<Map.Entry<Integer, VisitPlanDto>> entries = visitPlanMaps.entrySet().iterator();
						StringBuffer stringBuffer = new StringBuffer();
						while (entries.hasNext()) {
							Map.Entry<Integer, VisitPlanDto> entry = entries.next();
							if (userId != null && userId.equals(entry.getValue().createUserId + "")) {
								stringBuffer.append(entry.getKey());
								stringBuffer.append(",");
							} else {
								isDefaultUser = true;
							}
						}
						if (stringBuffer.length() > 0) {
							// Drops the trailing comma left by the loop.
							stringBuffer.delete(stringBuffer.lastIndexOf(","),stringBuffer.lastIndexOf(",") + 1);
							// 批量删除
							iVisitBiz.deleteVisitPlan(stringBuffer.toString());
						}
						// Success is reported even when no id qualified and no request was sent,
						// so the handler still reloads and shows the warning.
						msg.what = 1000;
						if (isDefaultUser) {
							msg.obj = "非本人创建计划不可删除！";
						}
					} catch (CommonException e) {
						msg.what = e.getStatus();
						msg.obj = e;
						e.printStackTrace();
					}catch (Exception e) {
						// Any other exception leaves what at 0 and obj null, so the handler takes
						// its failure branch and shows nothing.
						e.printStackTrace();
					} finally {
						handler.sendMessage(msg);
					}
				}
			}
		}).start();
	}
	//改期弹出框
	private void showEditDateDialog(final String datestr) {
		builder.setCancelable(false);
		builder.setMessage("所选计划改期至" + datestr+"?");
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						editVisitPlans(datestr);
						dialog.dismiss();
					}
				});
		builder.setPositiveButton("取消",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		customDialog = builder.create();
		if (!customDialog.isShowing()) {
			customDialog.show();
		}
	}
	//改期网络请求
	private void editVisitPlans(final String date) {
		// Unlike deletion, rescheduling sends every selected id without an owner check, together
		// with the chosen date.
		new Thread( new Runnable() {
			@Override
			public void run() {
				if (visitPlanMaps != null){
					Message msg  = handler.obtainMessage();
					msg.arg1 = CHANGE_VISIT_DATE;
					try {
						Iterator<Map.Entry<Integer, VisitPlanDto>> entries = visitPlanMaps.entrySet().iterator();
						StringBuffer stringBuffer = new StringBuffer();
						while (entries.hasNext()) {
							Map.Entry<Integer, VisitPlanDto> entry = entries.next();
							stringBuffer.append(entry.getKey());
							stringBuffer.append(",");
						}
						if (stringBuffer.length() > 0){
							stringBuffer.delete(stringBuffer.lastIndexOf(","),stringBuffer.lastIndexOf(",")+1);
						}
						Map<String, String> namevalueMap = new HashMap<String, String>();
						namevalueMap.put("visitTaskId", stringBuffer.toString());
						namevalueMap.put("visitDate", date);
						iVisitBiz.editVisitPlans(namevalueMap);
						msg.what = 1000;
					} catch (CommonException e) {
						msg.what = e.getStatus();
						msg.obj = e;
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					} finally{
						handler.sendMessage(msg);
					}
				}
			}
		}).start();
	}
    @Override
    public void injectView() {
    	ViewUtils.inject(this, getLayoutContentView());//注入view和事件
    }
    @Override
    public void setListener() {
    	//右上角添加计划
    	rightImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// TYPLE 1 opens the add screen for the viewed user and day; itemclick uses TYPLE 0
				// with a PLAN to edit an existing one.
				if (sign == 0) {
					sign = 1;
					Intent intent = new Intent(mContext,AddVisitPlanActivity.class);
					intent.putExtra("TYPLE", 1);
					intent.putExtra("ACTION_TYPLE", action_typle);
					intent.putExtra("NAEM_TYPLE", name_typle);
					intent.putExtra("userId", visitMListDto.userId);
					intent.putExtra("userName", visitMListDto.userName);
					intent.putExtra("visitDate", visitDate);
					startActivityForResult(intent, ADD_VISIT_PLAN);
					sign = 0;
				} else {
					ToastUtils.showMsgShort(mContext, "正在加载数据，请稍候");
				}
			}
		}
		);
    	
    	//无网络和空数据去添加数据
    	btns_addPlan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,AddVisitPlanActivity.class);
				intent.putExtra("TYPLE", 1);
				intent.putExtra("ACTION_TYPLE", action_typle);
				intent.putExtra("NAEM_TYPLE", name_typle);
				intent.putExtra("userId", visitMListDto.userId);
				intent.putExtra("userName", visitMListDto.userName);
				intent.putExtra("visitDate", visitDate);
				startActivityForResult(intent, ADD_VISIT_PLAN);
			}
		});
	    xlistview.setXListViewListener(new XListView.IXListViewListener() {
				@Override
				public void onRefresh() {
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
	    //长按条目
	    xlistview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the list header; past days cannot be edited, so selection mode is
				// refused for them.
				if (position == 0
						|| isBeforeToday(visitDate)) {
					ToastUtils.showMsgShort(mContext,"没有可删除或改期的计划");
				} else {
					// Only the first long click enters selection mode; the LONGCLICK handler then
					// preselects the plans.
					if (clickable == false) {
						clickable = true;
						Message msg = handler.obtainMessage();
						msg.arg1 = LONGCLICK;
						msg.what = position - 1;
						handler.sendMessage(msg);
					}
				}
				return true;
			}
	    });
	    xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The click is handled through the handler queue, so it is processed in order with
				// pending list replies.
				Message msg = handler.obtainMessage();
				msg.arg1 = ITEMCLICK;
				msg.arg2 = position;
				handler.sendMessage(msg);
			}
		});
    }
    
    //条目单击
    private void itemclick(int position){
    	// In selection mode a tap toggles a plan, but only plans with signState 0 can be added,
    	// while any selected plan can be removed. Otherwise the tap opens the plan for editing and
    	// records its index for a later deletion result.
    	if (position != 0) {
			if (clickable == true) {
				VisitPlanDto dto = listAll.get(position - 1);
				if (visitPlanMaps == null) {
					visitPlanMaps = new HashMap<Integer,VisitPlanDto>();
					adapter.setVisitPlanMaps(visitPlanMaps);
				}
				if (visitPlanMaps.containsKey(dto.visitTaskId)) {
					visitPlanMaps.remove(dto.visitTaskId);
				} else {
					if (dto.signState == 0) {
						visitPlanMaps.put(dto.visitTaskId, dto);
					}
				}
				adapter.notifyDataSetChanged();
			} else {
				currentPosition = position - 1;
				if (sign == 0) {
					Intent intent = new Intent(mContext,AddVisitPlanActivity.class);
					intent.putExtra("PLAN", listAll.get(position - 1));
					intent.putExtra("TYPLE", 0);
					startActivityForResult(intent, EDIT_VISIT_PLAN);
				} else {
					ToastUtils.showMsgShort(mContext, "正在加载数据，请稍候");
				}
			}
		}
    }
    @Override
    public void threadInitData() {
		// A fresh load always leaves selection mode first, because the selected rows may not exist
		// in the new data.
		sign = 1;
		if (visitPlanMaps != null) {
			visitPlanMaps.clear();
			clickable = false;
			adapter.setCanCheck(clickable);
			adapter.notifyDataSetChanged();
		}
		setVisibilityBottomLayout(View.GONE);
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
     * Runs on the UI thread. It numbers the request, then captures the date and, for load more
     * (10002), the last task id of the previous page, so later changes to fields cannot alter this
     * request. Init and refresh send an empty lastId.
     */
    private void getData(final int msg_arg1){
    	URLs.jsessionId = LoginInfo.getSessionId(mContext);
		final int requestNo = ++requestId;
		final String date = visitDate;
		final String lastId = msg_arg1 == 10002 && visitPlanLists.size() > 0
				? visitPlanLists.get(visitPlanLists.size() - 1).visitTaskId + "" : "";
    	new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				// arg1 tells the handler how to merge the page, and arg2 lets it discard a reply
				// that a newer request has replaced.
				Message msg = new Message();
				msg.arg1 = msg_arg1;
				msg.arg2 = requestNo;
				try {
					// Page size max (10) goes as a string; the plans come back grouped per
					// management entry and are flattened into one list below.
					VisitPlanManageDto planManage =  iVisitBiz.getVisitManagePlanList(max+"", lastId, date,visitMListDto.userId+"");
					List<VisitPlanManageDto.VisitManagementListDto> visitManagementList = planManage.visitManagementList;
					
					// The page goes to the handler, which puts it in visitPlanLists and either
					// replaces listAll with it (init, refresh) or appends it (load more).
					if (visitManagementList != null && visitManagementList.size() != 0) {
						List<VisitPlanDto> plans = new ArrayList<VisitPlanDto>();
						msg.obj = plans;
						for (int i = 0; i < visitManagementList.size(); i++) {
							VisitPlanManageDto.VisitManagementListDto vDto = visitManagementList.get(i);
							List<VisitPlanDto> vPlanDtos = vDto.visitTaskList;
							if (vPlanDtos != null && vPlanDtos.size() != 0) {
								plans.addAll(vPlanDtos);
								msg.what = 1000;
							} else {
								msg.what = 1001;
							}
						}
					} else {
						msg.what = 1001;
					}
					
				} catch (CommonException e) {
					// On a CommonException, obj carries the exception and what its status; the
					// handler's 10002 branch passes both to CommonUtils.dealCommonException.
					msg.what = e.getStatus();
					msg.obj = e;
				}catch(Exception e){
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}).start();
    }
    private void initHandler() {
    	handler = new Handler(){
			public void handleMessage(Message msg) {
				// Replies to a list request that a newer request has replaced are dropped.
				if (msg.arg1 >= 10001 && msg.arg1 <= 10003 && msg.arg2 != requestId) {
					// The spinner for the stale request still has to stop; sign stays 1 because
					// the newer request is still running.
					if (msg.arg1 == 10002) {
						xlistview.stopLoadMore();
					} else if (msg.arg1 == 10003) {
						xlistview.stopRefresh(false);
					}
					return;
				}
				sign =0;
				if (msg.arg1 >= 10001 && msg.arg1 <= 10003) {
					// A CommonException status or a generic failure (what 0) maps to 4, which also
					// enables the retry button in showNullTip.
					network_data = msg.what == 1000 ? 0 : (msg.what == 1001 ? 1 : 4);
					// obj is a List only when a page arrived; otherwise it is an exception or
					// null, and visitPlanLists keeps its previous contents.
					if (msg.obj instanceof List) {
						visitPlanLists.clear();
						visitPlanLists.addAll((List<VisitPlanDto>) msg.obj);
					}
				}
				switch (msg.arg1) {
				case 10001:
					// Init replaces the whole list; any failure empties it, so the empty view can
					// show the reason.
					setHintDisplay(2);
					if (msg.what == 1000) {
						listAll.clear();
						listAll.addAll(visitPlanLists);
						// The adapter is created on the first reply and bound to listAll; after
						// that, in-place changes only need notifyDataSetChanged.
						if (adapter == null) {
							adapter = new VisitPlanOfTodayAdapter(mContext,
									listAll, true);
							adapter.setHandler(handler);
							xlistview.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					} else {
						listAll.clear();
						if (adapter == null) {
							adapter = new VisitPlanOfTodayAdapter(mContext,
									listAll, true);
							adapter.setHandler(handler);
							xlistview.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					}
					break;
				case 10002:
					// Load more appends the new page; on failure it keeps the rows already shown.
					if (msg.what == 1000) {
						listAll.addAll(visitPlanLists);
						if (adapter == null) {
							adapter = new VisitPlanOfTodayAdapter(mContext,
									listAll, true);
							adapter.setHandler(handler);
							xlistview.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					}else{
						CommonUtils.dealCommonException(PlanUserActivity.this, msg, true);
					}
					xlistview.stopLoadMore();
					break;
				case 10003:
					if (msg.what == 1000) {
						listAll.clear();
						listAll.addAll(visitPlanLists);
						if (adapter == null) {
							adapter = new VisitPlanOfTodayAdapter(mContext,listAll, true);
							adapter.setHandler(handler);
							xlistview.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
						xlistview.stopRefresh(true);
					}else{
						xlistview.stopRefresh(false);
						listAll.clear();
						if (adapter == null) {
							adapter = new VisitPlanOfTodayAdapter(mContext,listAll, true);
							adapter.setHandler(handler);
							xlistview.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					}
					break;
				// A successful delete reloads the list, then shows the warning about plans created
				// by others, if any.
				case DELETEPLANS:
					if (msg.what == 1000){
						isChange = true;
						// 刷新列表
						threadInitData();
						if (msg.obj != null) {
							ToastUtils.showMsgShort(mContext, msg.obj.toString());
						}
					} else {
						// The failure branch shows the CommonException set by the worker thread in
						// msg.obj, when there is one.
						if (msg.obj != null) {
							ToastUtils.showMsgShort(mContext, msg.obj.toString());
						}
					}
					break;
				case SET_DATE:
					// 星期
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(DateUtils.toDate(visitDate, "yyyy-MM-dd"));
					// DAY_OF_WEEK runs from 1 (Sunday) to 7, so a Wednesday gives 4 - 1 = 3, the
					// 0-based weekday passed to the calendar.
					int intWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
					shscc.setDate(visitDate, intWeek);
					break;
				case CHANGE_VISIT_DATE:
					if (msg.what == 1000) {
						isChange = true;
						threadInitData();
					} else if (msg.obj != null) {
						ToastUtils.showMsgShort(mContext, msg.obj.toString());
					}
					break;
				case LONGCLICK:
					// On entering selection mode, all unsigned plans are preselected; if there are
					// none, selection mode is cancelled again.
					if (visitPlanMaps == null) {
						visitPlanMaps = new HashMap<Integer, VisitPlanDto>();
						adapter.setVisitPlanMaps(visitPlanMaps);
					}
					if (visitPlanMaps.isEmpty()) {
						for (VisitPlanDto dto : listAll) {
							if (dto.signState == 0) {
								visitPlanMaps.put(dto.visitTaskId, dto);
							}
						}
					}
					if (!visitPlanMaps.isEmpty()) {
						adapter.setCanCheck(true);
						adapter.notifyDataSetChanged();
						setVisibilityBottomLayout(View.VISIBLE);
					} else{
						clickable = false;
						ToastUtils.showMsgShort(mContext,"没有可删除或改期的计划");
					}
					break;
				case ITEMCLICK:
					itemclick(msg.arg2);
					break;
				default:
					break;
				}
				// 标题显示当日计划数量
				if(listAll.size()!=0){
					// Takes the day part after the last '-'. For day 07 the text starts with
					// type_str "07日计划拜访" (7 characters), so with three plans the colour span
					// covers index 7 to 8, exactly the "3".
					String day= visitDate.substring(visitDate.lastIndexOf("-")+1);
					String type = day+"日计划";
					String number_str = "" + listAll.size();
					String shop = "个"	+ name_typle;
					String type_str = type+action_typle;
					String fullText = type_str + number_str +shop;
					int start = type_str.length();
					int end = type_str.length() + number_str.length();
					ColorStateList s2 = ColorStateList.valueOf(getResources().getColor(R.color.notice_person_number));
					SpannableStringBuilder builder;
					builder = new SpannableStringBuilder(fullText);
					builder.setSpan(new TextAppearanceSpan(null,0,0,s2,null),start,end,0);
					tv_filter_type_title.setText(builder);
				}else {
					tv_filter_type_title.setText("");
				}
				// 没有请求到数据---显示
				showNullTip();
			}
    		
    	};
    }
	/**
	 * The empty view reflects network_data. The add button is hidden for past days, compared at
	 * day precision by formatting and re-parsing today to drop the time of day.
	 */
	private void showNullTip() {
		// 没有请求到数据---显示
		if (listAll == null || listAll.size() == 0) {
			setHintDisplay(network_data);
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			try {
				String newDateString = formatter.format(new Date());
				Date date1 = formatter.parse(newDateString);
				Date date = formatter.parse(visitDate);
				
				if (date.getTime() < date1.getTime()) {
					setTextClickTip("无" + action_typle + "计划,您可以");
					btns_addPlan.setVisibility(View.GONE);
				} else {
					setTextClickTip("无" + action_typle + "计划,您可以");
					btns_addPlan.setVisibility(View.VISIBLE);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// Retry re-runs the initial load, which also resets selection mode.
			if (network_data == 4) {
				btn_again_load.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						threadInitData();
					}
				});
			}
		}else {
			setHintDisplay(2);
		}
	}
    
	@Override
	public void func(String dateText) {
		try {
			SimpleDateFormat formatter = new SimpleDateFormat ("yyyy年MM月dd日");
			Date date = formatter.parse(dateText);
			visitDate = sdf.format(date);
			System.out.println(visitDate);
		} catch (Exception e) {
			e.printStackTrace();
		}
		threadInitData();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case ADD_VISIT_PLAN:
			// Any return from the add screen reloads, whatever its result code.
			Log.e(TAG, "ADD_VISIT_PLAN");
			isChange = true;
			threadInitData();
			break;
		case EDIT_VISIT_PLAN:
			switch (resultCode) {
			case AddVisitPlanActivity.DELETE_PLAN_SUC:
				Log.e(TAG, "AddVisitPlanActivity.DELETE_PLAN_SUC");
				isChange = true;
				// A deletion on the edit screen is applied locally without a reload, so the title
				// count is rebuilt here in the same way as in the handler.
				listAll.remove(currentPosition);
				adapter.notifyDataSetChanged();
				if(listAll.size()!=0){
					String day= visitDate.substring(visitDate.lastIndexOf("-")+1);
					String type = day+"日计划";
					String number_str = "" + listAll.size();
					String shop = "个"	+ name_typle;
					String type_str = type+action_typle;
					String full_text = type_str + number_str +shop;
					int start = type_str.length();
					int end = type_str.length() + number_str.length();
					ColorStateList s2 = ColorStateList.valueOf(getResources().getColor(R.color.notice_person_number));
					SpannableStringBuilder builder;
					builder = new SpannableStringBuilder(full_text);
					builder.setSpan(new TextAppearanceSpan(null, 0, 0, s2, null), start, end, 0);
					tv_filter_type_title.setText(builder);
				}else {
					tv_filter_type_title.setText("");
				}
				break;
			case AddVisitPlanActivity.COMMIT_SUC:
				Log.e(TAG, "AddVisitPlanActivity.COMMIT_SUC");
				isChange = true;
				threadInitData();
				break;
			default:
				// Any other result from the edit screen leaves isChange as it was.
				break;
			}
			break;
		case CHANGE_VISIT_DATE:
			if (data != null && resultCode == RESULT_OK) {
				// This local variable shadows the field: the picked date only goes into the
				// confirmation dialog, and the viewed day does not change.
				String visitDate = data.getStringExtra("DATE");
				showEditDateDialog(visitDate);
			}
			break;
		default:
			isChange = false;
			break;
		}
	}
	
	/** 获得当前日期字符串（东八区），月和日不补零，如"yyyy-M-d" */
    private String getTime(){
    	Calendar c = Calendar.getInstance(); 
    	c.setTimeZone(TimeZone.getTimeZone("GMT+8:00")); 
    	String mYear = String.valueOf(c.get(Calendar.YEAR)); // 获取当前年份 
    	String mMonth = String.valueOf(c.get(Calendar.MONTH) + 1);// 获取当前月份 
    	String mDay = String.valueOf(c.get(Calendar.DAY_OF_MONTH));// 获取当前月份的日期号码 
    	String dateString = mYear+"-"+mMonth+"-"+mDay; 
    	return dateString;
    }
    
    //在当前日期之前
    private boolean isBeforeToday(String theDate){
    	// Compares at day precision; an unparsable date returns false, so past-day blocking does
    	// not apply to it.
    	boolean isBefore = false;
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    	try {
			Date theDay = sdf.parse(theDate);
			// SimpleDateFormat parses numeric fields regardless of width, so getTime's unpadded
			// month and day parse the same as padded ones.
			Date today = sdf.parse(getTime());
			if(theDay.before(today))
				isBefore = true;
		} catch (ParseException e) {
			e.printStackTrace();
		} 
    	return isBefore;
    }
}
