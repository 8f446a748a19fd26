/*
 * Screen for creating a fire inspection task. The user picks units in UnitListActivity and a
 * deadline in CalendarActivity, and onActivityResult fills unitId and the two text views. save
 * checks both fields, calls addFireInspection on a worker thread and posts the result to mHandler.
 * On success the handler either opens FireFightingDetailsActivity with the new id or finishes with
 * RESULT_OK. An intent sign of 3 switches to batch mode, with multi-select units and a single
 * confirm button. isLoading blocks repeat submits until the handler has processed the result.
 */
package cn.mellerex.waiqin.android.modularfireinspection.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.ImageTitleActivity;
import cn.mellerex.common.library.common.URLs;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.LoadingDialog;
import cn.mellerex.waiqin.android.modularfireinspection.biz.IFireInspectionBiz;
import cn.mellerex.waiqin.android.modularfireinspection.biz.impl.FireInspectionBizImpl;
import cn.mellerex.waiqin.android.modularmanagementunit.activity.UnitListActivity;
import cn.mellerex.waiqin.android.modularmanagementunit.dto.UnitDto;
import cn.mellerex.waiqin.android.workassistcommon.activity.CalendarActivity;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @dsec 新建任务
 */
public class FireInspectionAdd extends ImageTitleActivity {

	/**
	 * Injected by ViewUtils.inject in injectView, so they are null until onCreate has run it.
	 */
	@ViewInject(R.id.tv_danwei)
	private TextView tv_danwei;
	
	@ViewInject(R.id.tv_jiezhiriqi)
	private TextView tv_jiezhiriqi;
	
	@ViewInject(R.id.btn_commit_fullscreen)
	private Button btn_commit_fullscreen;
	
	@ViewInject(R.id.btn_cunweijihua)
	private Button btn_cunweijihua;
	
	@ViewInject(R.id.btn_kaishijiancha)
	private Button btn_kaishijiancha;
	
	@ViewInject(R.id.ly_xiaofangzijian)
	private LinearLayout ly_xiaofangzijian;
	
	/** 日期选择*/
	private final int JIEZHIRIQI_DATE=1;
	/**
	 * Used as request codes for startActivityForResult; ADD_TASK also tags worker messages through
	 * msg.arg1.
	 */
	private final int ADD_UNIT=2;
	/** 添加新建任务*/
	private final int ADD_TASK=3;
	
	/**
	 * Comma-joined ids of the selected units, built in onActivityResult, e.g. "u1,u2".
	 */
	private String unitId;//单位id
	
	private Context mContext;
	/**
	 * Defaults to 2; 3 means batch mode. The value is forwarded to UnitListActivity as
	 * SHOW_TYPE_UNIT.
	 */
	private int sign=2;
	/** 已选择的单位*/
	private List<UnitDto> unitDtoList=new ArrayList<UnitDto>();
	private LoadingDialog loadingDialog;
	
	/**当前用户类型*/
	private int personnelType;
	
	private IFireInspectionBiz iFireInspectionBiz;
	/**保存后开始巡检*/
	private boolean startInspectionAfterSave=false;
	/**加载中*/
	private boolean isLoading=false;
	
	/**
	 * Created as a field on the UI thread, so handleMessage runs there. what 1000 means success,
	 * with obj holding the new id; 8008 means failure, with obj holding error text or null.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.arg1) {
				case ADD_TASK:
					if (msg.what == 1000) {
						if(startInspectionAfterSave){
							ToastUtils.showMsgShort(mContext, "新建任务成功");
							Intent intent = new Intent(mContext, FireFightingDetailsActivity.class);// 点击跳到任务详情界面
							intent.putExtra("id", msg.obj.toString());
							intent.putExtra("personnelType", personnelType + "");
							intent.putExtra("uiFlag", 0);
							startActivity(intent);
							finish();
						}else{
							ToastUtils.showMsgShort(mContext, "新建任务成功");
							setResult(RESULT_OK);
							finish();
						}
					} else if (msg.what == 8008) {
						if (msg.obj != null && StringUtils.isNotEmpty(msg.obj.toString())) {
							ToastUtils.showMsgShort(mContext, msg.obj.toString());
						} else {
							ToastUtils.showMsgShort(mContext, "新建任务失败，请稍后再试");
						}
					}
					// Reached for every ADD_TASK result, success or failure, which re-enables the
					// submit buttons.
					isLoading = false;
					break;
			}
		}
	};
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before injection, and injection before init, because init touches
		// the injected views.
		setContentLayout(R.layout.modular_fireinspection_add);
		injectView();
		init();
		setListener();
	}

	@Override
	public void injectView() {
		ViewUtils.inject(this, getLayoutContentView());
	}

	@Override
	public void init() {
		mContext = this;
		setTitle(R.string.modular_task_add);
		iFireInspectionBiz = new FireInspectionBizImpl();
		loadingDialog = new LoadingDialog(mContext);
		loadingDialog.setContent("正在提交信息...");
		// Falls back to 0 when the starting intent lacks the extra.
		personnelType= getIntent().getIntExtra("personnerType", 0);
		sign= getIntent().getIntExtra("sign", 2);
		
		// Batch mode hides the self-inspection layout and shows the single confirm button instead.
		if(sign==3){
			setTitle("批量新建任务");
			tv_danwei.setHint("请选择(多选)");
			ly_xiaofangzijian.setVisibility(View.GONE);
			btn_commit_fullscreen.setVisibility(View.VISIBLE);
		}else{
			ly_xiaofangzijian.setVisibility(View.VISIBLE);
			btn_commit_fullscreen.setVisibility(View.GONE);
		}
	}

	@Override
	public void setListener() {
		//选择单位
		tv_danwei.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, UnitListActivity.class);
				intent.putExtra("SHOW_TYPE_UNIT", sign);
				intent.putExtra("personnelType", personnelType); 
				// The current selection is sent along; an ArrayList satisfies the Serializable
				// cast.
				intent.putExtra("unitList", (Serializable)unitDtoList); 
				startActivityForResult(intent, ADD_UNIT);
			}
		});
		//截至日期
		tv_jiezhiriqi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent dateIntent = new Intent(mContext, CalendarActivity.class);
				dateIntent.putExtra("TYPE", 1);
				startActivityForResult(dateIntent, JIEZHIRIQI_DATE);
			}
		});
		
		//存为计划
		btn_cunweijihua.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Blocks a second submit while one is running; the flag is set on the UI
				// thread before the worker thread starts.
				if(!isLoading){
					startInspectionAfterSave=false;
					save();
				}else{
					ToastUtils.showMsgLong(mContext, "正在提交，请稍后再操作");
				}
			}
		});
		
		//开始巡检
		btn_kaishijiancha.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!isLoading){
					startInspectionAfterSave=true;
					save();
				}else{
					ToastUtils.showMsgLong(mContext, "正在提交，请稍后再操作");
				}
			}
		});
		//确定
		btn_commit_fullscreen.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!isLoading){
					startInspectionAfterSave=false;
					save();
				}else{
					ToastUtils.showMsgLong(mContext, "正在提交，请稍后再操作");
				}
			}
		});
		
	}

	/** 保存(存为计划，开始巡检)*/
	private void save() {
		// Validation checks the displayed text rather than unitId, so a cleared text view blocks
		// saving even if ids remain.
		if (StringUtils.isEmpty(tv_danwei.getText().toString())) {
			ToastUtils.toastStyle(mContext, "请选择单位", 0, getTitleView().getHeight());
			return;
		} else if (StringUtils.isEmpty(tv_jiezhiriqi.getText().toString())) {
			ToastUtils.toastStyle(mContext, "请选择截止日期", 0, getTitleView().getHeight());
			return;
		}else{
			// Set on the UI thread before the thread starts, so a fast second tap is rejected by
			// the click listeners.
			isLoading=true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg = mHandler.obtainMessage();
					msg.arg1 = ADD_TASK;
					try {
						isLoading=true;
						// Copies the stored session id into the shared URLs field before the
						// request is made.
						URLs.jsessionId = LoginInfo.getSessionId(mContext);
						Map<String, Object> obj = iFireInspectionBiz.addFireInspection(unitId, tv_jiezhiriqi.getText().toString(),personnelType+"");
						// Counts as success only when the response map holds a non-empty "id";
						// otherwise 8008 is sent with a null obj, and the handler shows the
						// generic failure toast.
						if (obj.containsKey("id") && StringUtils.isNotEmpty(obj.get("id").toString())) {
							msg.what = 1000;
							msg.obj = obj.get("id");
						} else {
							msg.what = 8008;
						}
					} catch (CommonException e) {
						msg.what = 8008;
						// The handler shows statusText as the toast; arg2 is set but not read by
						// the handler.
						msg.obj = e.statusText;
						msg.arg2 = e.getStatus();
					} finally {
						// The finally block always posts the message, so the handler always runs
						// and clears isLoading even after an exception.
						loadingDialog.dismiss();
						mHandler.sendMessage(msg);
					}
				}
			}).start();			
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case JIEZHIRIQI_DATE:
			if (data != null) {
				if (resultCode == RESULT_OK) {
					// The returned DATE string is used as is as the deadline passed to
					// addFireInspection.
					String visitDate = data.getStringExtra("DATE");
					tv_jiezhiriqi.setText(visitDate);
				}
			}
			break;
		case ADD_UNIT:
			if (data != null) {
				if (resultCode == RESULT_OK) {
					// Unchecked cast of the serialized list returned by UnitListActivity.
					List<UnitDto> new_customerList = (List<UnitDto>) data.getSerializableExtra("unitList");
					// A null or empty result keeps the previous selection unchanged.
					if (new_customerList != null && new_customerList.size() > 0) {
						unitDtoList.clear();
						unitDtoList.addAll(new_customerList);
						String cusName = "";
						// Index 0 resets both strings. For units (u1, A) and (u2, B), unitId
						// becomes "u1,u2" and the text becomes "A  ,  B".
						for (int i = 0; i < unitDtoList.size(); i++) {
							if (i == 0) {
								unitId = unitDtoList.get(i).getId();
								cusName = unitDtoList.get(i).getName();
							} else {
								unitId = unitId + "," + unitDtoList.get(i).getId();
								cusName = cusName + "  ,  " + unitDtoList.get(i).getName();
							}
						}
						tv_danwei.setText(cusName);
					} 
				}
			}
			break;
		}
	}
}
