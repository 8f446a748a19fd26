/*
 * Shows fire-pool inspection statistics for a chosen date range and links to a per-group
 * breakdown. The range comes either from one of five quick buttons, which compute it through
 * DateUtils, or from two dates picked in CalendarActivity and sent with the query button. Either
 * way, getInfoFromWeb writes the range into the date labels, fetches FireCountInfo through
 * ITaskCountBiz on a worker thread, and posts the outcome to mHandler. The handler fills the views
 * through initView on success, or shows the empty layout and a toast otherwise. The info field and
 * loadingFlag are shared between the worker thread and the UI.
 */
package cn.mellerex.waiqin.android.modulartaskcount.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.ImageTitleActivity;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.utils.DateUtils;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.LoadingDialog;
import cn.mellerex.waiqin.android.modulartaskcount.biz.ITaskCountBiz;
import cn.mellerex.waiqin.android.modulartaskcount.biz.impl.TaskCountBizImpl;
import cn.mellerex.waiqin.android.modulartaskcount.dto.FireCountInfo;
import cn.mellerex.waiqin.android.workassistcommon.activity.CalendarActivity;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 消防统计
 *
 */
public class FireCountActivity extends ImageTitleActivity{
	
	/**从服务器获取数据*/
	private static final int GET_DATA_FROM_WEB = 1;
	/** 日历选择起始日期*/
	private final int CHANGE_FOLLOW = 2;
	/** 日历选择截止日期*/
	private final int JIEZHIRIQI_TYPE = 3;
	/** 上下文*/
	private Context mContext;
	/** 本周*/
	@ViewInject(R.id.btn_this_week)
	private TextView btn_this_week;
	/** 本月*/
	@ViewInject(R.id.btn_this_mooth)
	private TextView btn_this_mooth;
	/** 近一月*/
	@ViewInject(R.id.btn_a_mooth)         
	private TextView btn_a_mooth;
	/** 近三月*/
	@ViewInject(R.id.btn_three_mooth)
	private TextView btn_three_mooth;
	/** 今年*/
	@ViewInject(R.id.btn_this_year)
	private TextView btn_this_year;
	/** 起始日期选择按钮*/
	@ViewInject(R.id.btn_date1)
	private TextView btn_date1;
	/** 至日期选择按钮*/
	@ViewInject(R.id.btn_date2)
	private TextView btn_date2;
	/** 查询按钮*/
	@ViewInject(R.id.btn_date_check)
	private TextView btn_date_check;
	//初始数据渲染
	/** 巡检片区 */
	@ViewInject(R.id.tv_tmlGroupName)
	private TextView tv_tmlGroupName;
	/** 消防池个数 */
	@ViewInject(R.id.tv_subGridCount)
	private TextView tv_subGridCount;
	/** 应排查消防池 */
	@ViewInject(R.id.tv_fireCount)
	private TextView tv_fireCount;
	/** 合格消防池  */
	@ViewInject(R.id.tv_qualifiedFireCount)
	private TextView tv_qualifiedFireCount;
	/** 合格消防池排查比率 */
	@ViewInject(R.id.tv_qualifiedFireRate)
	private TextView tv_qualifiedFireRate;
	 /**本月新排查消防池数量 */
	@ViewInject(R.id.tv_newfirePositionCount)
	private TextView tv_newfirePositionCount;
	 /**已排查消防池 */
	@ViewInject(R.id.tv_checkedFireCount)
	private TextView tv_checkedFireCount;
	 /**已排查消防池合格率 */
	@ViewInject(R.id.tv_checkedFireRate)
	private TextView tv_checkedFireRate;
	 /**总任务数*/
	@ViewInject(R.id.tv_taskCount)
	private TextView tv_taskCount;
	 /**未核查排查次数*/
	@ViewInject(R.id.tv_notCheckedCount)
	private TextView tv_notCheckedCount;
	 /**合格次数*/
	@ViewInject(R.id.tv_qualifiedCount)
	private TextView tv_qualifiedCount;
	 /**不合格次数*/
	@ViewInject(R.id.tv_unqualifiedCount)
	private TextView tv_unqualifiedCount;
	  /**登记待核查次数*/
	@ViewInject(R.id.tv_pendingAuditCount)
	private TextView tv_pendingAuditCount;
	 /**核查合格率*/
	@ViewInject(R.id.tv_taskQualifiedRate)
	private TextView tv_taskQualifiedRate;
	/** 员工核查统计明细*/
	@ViewInject(R.id.tv_intent_to_detail)
	private TextView tv_intent_to_detail;
	
	/**
	 * Holds the five quick range buttons, filled in init. The query button is kept out of this
	 * list so that it can be deselected on its own when a quick button is tapped.
	 */
	private List<TextView> dateBtns = new ArrayList<TextView>();
	/** 标题两行*/
	@ViewInject(R.id.rl_title_info)
    private RelativeLayout rl_title_info;
	/** 内容布局*/
	@ViewInject(R.id.ly_content_info)
    private LinearLayout ly_content_info;
	/**统计数据*/
	private FireCountInfo info;
	/**数据获取标识*/
	private boolean loadingFlag = false;
	/**加载数据的进度条*/
	private LoadingDialog loadingDialog;
	/**后台任务数据*/
	private ITaskCountBiz iTaskCountBiz;
	/**重新连接网络*/
	@ViewInject(R.id.btn_check_network)
	private Button btn_check_network;
	/**重新加载数据*/
	@ViewInject(R.id.btn_again_load)
	private Button btn_again_load;
	/**网络错误提示*/
	@ViewInject(R.id.xlistview_textview_click_tip)
	private TextView textClickTip;
	/**无数据布局*/
	@ViewInject(R.id.rl_empty)
    private RelativeLayout rl_empty;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views must be bound before init, which uses them and starts the first fetch.
		injectView();
		init();
		setListener();
	}
	
	@Override
	public void injectView() {
		setContentLayout(R.layout.modular_taskcount_firecountactivity_layout);
		ViewUtils.inject(this, getLayoutContentView());
	}
	
	@Override
	public void init() {
		setTitle(R.string.modular_firecount);
		 iTaskCountBiz=new TaskCountBizImpl();
		 mContext=this;
		 loadingDialog=new LoadingDialog(mContext);
		 loadingDialog.setContent("正在获取数据...");
		 //顶部日期按钮
		 dateBtns.add(btn_this_week);             
		 dateBtns.add(btn_this_mooth);
		 dateBtns.add(btn_a_mooth);
		 dateBtns.add(btn_three_mooth);
		 dateBtns.add(btn_this_year);
		 //布局初始化
		 btn_this_mooth.setSelected(true);
		 btn_this_mooth.setTextColor(getResources().getColor(R.color.notice_person_number));
		 // The screen opens on the current month: its button is marked selected, and its start and
		 // end dates are fetched straight away.
		 String[] dates=DateUtils.getThisMoothStartDayAndStopDay();
		 getInfoFromWeb(dates[0], dates[1]);
		 //设置主布局因数据未初始化完成欲设为隐藏
		 getLayoutContentView().setVisibility(View.GONE);
	}
	
	@Override
	public void setListener() {
		DateOnClickListener dateOnClickListener = new DateOnClickListener();
		 for (TextView t : dateBtns) {
			t.setOnClickListener(dateOnClickListener);
		 }
		 
		 btn_date1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, CalendarActivity.class);
				intent.putExtra("TYPE", -1);
				startActivityForResult(intent, CHANGE_FOLLOW);                //日历选择起始日期
				
			}
		});
		 
		 btn_date2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intents = new Intent(mContext, CalendarActivity.class);
				intents.putExtra("TYPE", -1);
				startActivityForResult(intents, JIEZHIRIQI_TYPE);           //日历选择截止日期
			}
		});
		 
		 btn_date_check.setOnClickListener(new View.OnClickListener() {   //至日期条件下的查询按钮
				@Override
				public void onClick(View v) {
					// Passing the query button deselects the five quick buttons and selects it
					// instead, which is how the reload button knows to reuse the range in the date
					// labels.
					setDateBtnSelected(v);
					String date1 = btn_date1.getText().toString();
					String date2 = btn_date2.getText().toString();
					long days=DateUtils.getDaySub(date1, date2);
					// Ranges for which getDaySub returns more than 92 are refused with a toast and
					// no request; 92 itself is allowed.
					if(days>92) {
						ToastUtils.showMsgShort(mContext, "查询周期仅为三个月内");
					}else {
						//从服务器得到查询日期数据
						getInfoFromWeb(date1, date2);
					}
				}
			});
		 
		 tv_intent_to_detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(info.getTmlGroupTaskList()!=null && info.getTmlGroupTaskList().size()>0) {
					//启动详细页
					Intent intent=new Intent(mContext,CountDetailActivity.class);
					// The list travels in the Intent as a Serializable and is read back under the
					// same key by CountDetailActivity, which treats its last entry as the totals
					// row.
					intent.putExtra("TmlGroupTaskList",(Serializable) info.getTmlGroupTaskList());
					startActivity(intent);
				}else {
					ToastUtils.showMsgShort(mContext, "暂无数据");
				}
			}
		});
		 
		//重新连接网络
		  btn_check_network.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//打开网络设置
				Intent intent = null;
		        // Above API level 10 the public wireless settings action is used; older releases
		        // open the settings app's WirelessSettings screen by explicit component.
		        if (Build.VERSION.SDK_INT > 10) {
		            intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
		        } else {
		        	intent = new Intent();
		            ComponentName component = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
		            intent.setComponent(component);
		            intent.setAction("android.intent.action.VIEW");
		        }
		        startActivity(intent);
			}
		  });
		  
		 //重新加载数据
		  btn_again_load.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				for (TextView t : dateBtns) {
					if(t.isSelected()){
						// Reloads the range of the selected quick button. If the custom query
						// button is the one selected, the range in the date labels is reloaded.
						workingOutTheDate(t);
					}
				}
				// Quick-button clicks clear the query button's selection, and selecting the query
				// button clears the quick buttons, so the loop above and this branch do not both
				// pick a range.
				if(btn_date_check.isSelected()){
					getInfoFromWeb(btn_date1.getText().toString(), btn_date2.getText().toString());
				}
				// The content is hidden after the request starts. The handler runs later on the
				// main thread and shows the content again on success or on failure.
				getLayoutContentView().setVisibility(android.view.View.GONE);
			}
		  });
	}
	

	/**
	 * 日期选择按钮设置
	 * 
	 * @param v
	 */
	private void setDateBtnSelected(View v) {
		// While a fetch is running, the selection is left unchanged and the loading dialog and a
		// toast are shown. The caller still goes on to compute and request its range.
		if(!loadingFlag){   //当没有网络加载时可操作
			if(!v.isSelected()){
				for (TextView t : dateBtns) {
					t.setSelected(false);
					t.setTextColor(getResources().getColor(R.color.top_title));
				}
				v.setSelected(true);
				((TextView)v).setTextColor(getResources().getColor(R.color.notice_person_number));
			}
		}else {
			if(!loadingDialog.isShowing()){
				loadingDialog.show();
			}
			ToastUtils.showMsgShort(mContext, "正在获取数据，请稍候...");
		}
	}
	
	class DateOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The query button is outside dateBtns, so its selection is cleared here by hand
			// before the quick button takes over.
			if(btn_date_check.isSelected()){
				btn_date_check.setSelected(false);
				btn_date_check.setTextColor(getResources().getColor(R.color.top_title));
			}
			setDateBtnSelected(v);
			workingOutTheDate(v);
		}
	}
   /**
    * 计算日期
    * @param v
    */
	private void workingOutTheDate(View v){
		// Each quick button maps to a DateUtils helper that returns the start and end as a
		// two-element array. The returned strings go straight into the date labels and the
		// request.
		String[] dates=new String[2];
		if(v==btn_this_week){
			dates =DateUtils.getThisWeekStartDayAndStopDay();
		}else if(v==btn_this_mooth){
			dates=DateUtils.getThisMoothStartDayAndStopDay();
		}else if(v==btn_a_mooth){
			dates=DateUtils.getLastXMooth(1);
		}else if(v==btn_three_mooth){
			dates=DateUtils.getLastXMooth(3);
		}else if(v==btn_this_year){
			dates=DateUtils.getThisYearStartDayAndStopDay();
		}
		
		//从服务器得到查询日期数据
		getInfoFromWeb(dates[0], dates[1]);
	}
	
	
	/**从服务器获取日期范围内的统计数据*/
	private void getInfoFromWeb(final String createdStartTime,final String createdEndTime) {
		// The labels are updated before the request, so the reload and query buttons later read
		// back the range that was last requested or picked.
		btn_date1.setText(createdStartTime);
		btn_date2.setText(createdEndTime);
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
		// loadingFlag stays true from here until the worker's finally block; setDateBtnSelected
		// checks it to ignore selection changes in the meantime.
		loadingFlag=true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = mHandler.obtainMessage(); 
				// arg1 tags the message for mHandler's switch, and what carries the outcome. 1000
				// means success, 1001 means no data, and any other value is the status from
				// CommonException; obj holds the text to show in a toast.
				msg.arg1 = GET_DATA_FROM_WEB;      
				try {
					info=iTaskCountBiz.getFireCountInfo(createdStartTime, createdEndTime);         
					if(info!=null){
						msg.what=1000;   //成功
					}else {
						msg.what=1001;   //无数据
						msg.obj = "暂无数据";
					}
				} catch (CommonException e) {
					e.printStackTrace();
					msg.what=e.getStatus();
					msg.obj=e.message;
				}finally{
					// The message is sent whether the fetch succeeded, returned null or threw
					// CommonException. Only after that is the flag cleared and the dialog closed.
					mHandler.sendMessage(msg);
					loadingFlag=false;
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
				}
			}
		}).start();
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// Only GET_DATA_FROM_WEB messages are handled; any other arg1 is ignored.
			switch (msg.arg1) {
			case GET_DATA_FROM_WEB:
				// 隐藏缺省页面
				if (msg.what == 1000) {   // 数据获取成功
					rl_empty.setVisibility(View.GONE);
					rl_title_info.setVisibility(View.VISIBLE);
					ly_content_info.setVisibility(View.VISIBLE);
					initView();
				} else {   //无数据或服务器有错误
					// msg.obj holds either the no-data text or the exception message;
					// concatenating it with an empty string turns it into a String for the toast.
					ToastUtils.showMsgShort(mContext, "" + msg.obj);
					getLayoutContentView().setVisibility(View.VISIBLE);                           //显示主布局
					rl_title_info.setVisibility(View.GONE);                                 //隐藏列表主页头                   
					ly_content_info.setVisibility(View.GONE);                              //隐藏内容布局
					rl_empty.setVisibility(View.VISIBLE);                               //显示无数据的布局
				}
				break;
			default:break;
			}
		}
	};
	
	/**获取到数据后构造界面*/
	void initView(){
		tv_tmlGroupName.setText(info.getTmlGroupName());
		// Pool counts get the 个 unit suffix; the remaining fields are shown exactly as
		// getFireCountInfo returned them.
		tv_subGridCount.setText(info.getSubGridCount()+"个");
		tv_fireCount.setText(info.getFireCount()+"个");
		tv_qualifiedFireCount.setText(info.getQualifiedFireCount()+"个");
		tv_qualifiedFireRate.setText(info.getQualifiedFireRate());
		tv_newfirePositionCount.setText(info.getNewfirePositionCount());
		tv_checkedFireCount.setText(info.getCheckedFireCount());
		tv_checkedFireRate.setText(info.getCheckedFireRate());
		tv_taskCount.setText(info.getTaskCount());
		tv_notCheckedCount.setText(info.getNotCheckedCount());
	    tv_qualifiedCount.setText(info.getQualifiedCount());
	    tv_unqualifiedCount.setText(info.getUnqualifiedCount());
	    tv_pendingAuditCount.setText(info.getPendingAuditCount());
	    tv_taskQualifiedRate.setText(info.getTaskQualifiedRate());
	 	// The whole content view is hidden while the first fetch runs, so it is revealed here on
	 	// the first success.
	 	if(!getLayoutContentView().isShown()){
	 		getLayoutContentView().setVisibility(View.VISIBLE);
	 	}
	 	 // The detail link is shown only when LoginInfo reports the string "true" for the current
	 	 // contact user.
	 	 if("true".equals(LoginInfo.getCurrentContactUser(this))){
	 		 tv_intent_to_detail.setVisibility(View.VISIBLE);
	 	 }else{
	 		 tv_intent_to_detail.setVisibility(View.GONE);
	 	 }
	}
	
	/**日历的返回方法*/
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String visitDate;
		// A CalendarActivity result only fills a date label; nothing is fetched until the query
		// button is pressed.
		switch (requestCode) {
		case CHANGE_FOLLOW:
			if (data != null && resultCode == RESULT_OK) {

				visitDate = data.getStringExtra("DATE");
				btn_date1.setText(visitDate);
			}
			break;

		case JIEZHIRIQI_TYPE:
			if (data != null && resultCode == RESULT_OK) {

				visitDate = data.getStringExtra("DATE");
				btn_date2.setText(visitDate);
			}
			break;
			
		default:
			break;
		}
	}

}
