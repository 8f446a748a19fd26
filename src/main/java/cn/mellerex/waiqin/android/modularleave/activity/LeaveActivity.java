/*
 * Collects a leave request and submits it. The user picks a leave type, an approver, start and end
 * times, a day count, a reason and optional photos. init preselects the stored default approver
 * and fetches leave types on a worker thread. Picker screens report back through onActivityResult,
 * which fills the labels and recomputes the day count. The submit button runs judge, which posts
 * UPLOAD_HANDLER to handler; handler then starts the upload service, and the service answers
 * through mFormReceiver into onReceiveResult. isLoading, zxrIds, zxrContactList and taskType are
 * shared by all these steps and carried across recreation by the save/restore pair.
 */
package cn.mellerex.waiqin.android.modularleave.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.ImageTitleActivity;
import cn.mellerex.common.library.common.UmengAnalyticsUtils;
import cn.mellerex.common.library.contact.common.ContactConstant;
import cn.mellerex.common.library.contact.dto.ContactUserDto;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.service.CopyOfFormHttpUploadService;
import cn.mellerex.common.library.service.FileItemList;
import cn.mellerex.common.library.service.FormResultReceiver;
import cn.mellerex.common.library.utils.CommonUtils;
import cn.mellerex.common.library.utils.JsonUtils;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.NetworkUitls;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.CheckSwitchButton;
import cn.mellerex.common.library.widget.LoadingDialog;
import cn.mellerex.common.library.widget.photopic.PublishedLayout;
import cn.mellerex.waiqin.android.modularcustomer.activity.SelectedListActivity;
import cn.mellerex.waiqin.android.modularcustomer.dto.CustomerLevelListDto;
import cn.mellerex.waiqin.android.modularleave.biz.ILeaveBiz;
import cn.mellerex.waiqin.android.modularleave.biz.impl.LeaveBizImpl;
import cn.mellerex.waiqin.android.workassistcommon.activity.DateTimePickerActivity;
import cn.mellerex.waiqin.android.workassistcommon.utils.MyTextWatcher;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能描述：请假管理新建
 */
public class LeaveActivity extends ImageTitleActivity implements FormResultReceiver.Receiver {

	/**
	 * Photo picker area; its getBimpDrr path list supplies the files to upload, and its size is
	 * sent as havePic.
	 */
	@ViewInject(R.id.pub_layout_new_cus)
	private PublishedLayout pubLayout;
	/**
	 * Tapping this starts photo capture; it is also handed to pubLayout through setRelatedView.
	 */
	@ViewInject(R.id.imagetop2)
	private ImageButton imagetop2;
	/** 请假类型 */
	@ViewInject(R.id.tv_photo_theme)
	private TextView tv_photo_theme;
	/** 审批人 */
	@ViewInject(R.id.tv_taster_new_cus)
	private TextView tv_taster_new_cus;
	/** 开始时间 */
	@ViewInject(R.id.tv_kaishishijian)
	private TextView tv_kaishishijian;
	/** 结束时间 */
	@ViewInject(R.id.tv_jiezhishijian)
	private TextView tv_jiezhishijian;
	/** 请假原因 */
	@ViewInject(R.id.et_dailywork_description)
	private EditText et_dailywork_description;
	/**
	 * Leave day count, filled from the date difference after each date pick but still editable;
	 * its watcher limits it to two decimals.
	 */
	@ViewInject(R.id.et_qingjiatianshu)
	private EditText et_qingjiatianshu;

	/**
	 * Turned on in init; its checked state is sent as isNeedMsg.
	 */
	@ViewInject(R.id.cs_duanxintongzhi)
	private CheckSwitchButton cs_duanxintongzhi;
	// 控制字数
	@ViewInject(R.id.tv_sum)
	private TextView tv_sum;
	// 提交按钮
	private Button commitBtn;

	/**
	 * Set only from the TASK_TYPE_CODE result; uploadData reads its id and name.
	 */
	private CustomerLevelListDto.CustomerLevelDto taskType;// 选择的项目
	// 任务类型的List
	private List<CustomerLevelListDto.CustomerLevelDto> taskTypeList = new ArrayList<CustomerLevelListDto.CustomerLevelDto>();

	/**
	 * Created in init; getLeaveType is called on a worker thread in getTaskType.
	 */
	private ILeaveBiz iLeaveBiz;

	/**
	 * These message kinds travel in Message.arg1, because msg.what carries the status code for the
	 * same message.
	 */
	private final int UPLOAD_HANDLER = 10002;
	// 获取任务类型
	private final int GET_TASK_TYPE = 10003;
	/**
	 * Request codes that onActivityResult uses to tell the picker results apart.
	 */
	private final int TASK_TYPE_CODE = 10004; // 选择任务类型回调标识
	private final int GET_DATE_CODE = 10005; // 结束日期回调标识
	private final int START_DATE_CODE = 10006; // 开始日期回调
	private final int TASTER_REQUEST_CODE = 8;
	
	/**
	 * Handed to the upload service in the intent; setReceiver(this) routes the service's result
	 * codes into onReceiveResult.
	 */
	private FormResultReceiver mFormReceiver;

	private LoadingDialog loadingDialog;
	private Context mContext;

	/**
	 * 是否正在提交
	 */
	private boolean isLoading = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setContentLayout must run before injectView so the @ViewInject fields can bind, and init
		// must run before setListener, which uses commitBtn and mContext.
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.modular_leave_add);
		injectView();
		init();
		setListener();
	}

	@Override
	public void injectView() {
		// Binds every @ViewInject field above to the views in the content layout.
		ViewUtils.inject(this, getLayoutContentView());
	}

	@Override
	public void init() {

		setTitle(R.string.modular_leave_add);
		mContext = this;

		// The Handler is created here, so receiver callbacks run on the thread that ran init,
		// which is the UI thread.
		mFormReceiver = new FormResultReceiver(new Handler());
		mFormReceiver.setReceiver(this);
		loadingDialog = new LoadingDialog(mContext);
		loadingDialog.setContent("正在提交信息...");
		setDialog(true);// 可以取消Dialog
		iLeaveBiz = new LeaveBizImpl();
		this.cs_duanxintongzhi.setChecked(true);

		pubLayout.setSign(2);// 任务图片
		// 压缩
		pubLayout.setChoose_original("0");
		pubLayout.setHideView(0);
		pubLayout.setRelatedView(imagetop2);

		// 绑定提交按钮
		View bottomView = setBottomLayout(R.layout.common_commit_btn);
		// commitBtn lives in the bottom layout, not the content view, so it is looked up here
		// instead of injected.
		commitBtn = (Button) bottomView.findViewById(R.id.btn_commit_fullscreen);

		// Preselects the stored default approver, so zxrIds already holds one id before the user
		// opens the contact picker.
		String headString = LoginInfo.getHeadContactUser(mContext);
		if (headString != null && !headString.equals("")) {
			ContactUserDto cos = JsonUtils.getObjectFromJson(headString, ContactUserDto.class);
			this.zxrIds.add(cos.id+"");
			this.tv_taster_new_cus.setText(cos.userRealName);
			this.zxrContactList.add(cos);
		}

		// 获取请假类型
		getTaskType();
	}

	@Override
	public void setListener() {
		// 请假类型
		tv_photo_theme.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// If the types are not loaded yet, or the last fetch failed, a tap fetches them
				// again instead of opening the picker.
				if (taskTypeList == null || taskTypeList.size() == 0) {
					getTaskType();
				} else {
					Intent intent = new Intent(mContext, SelectedListActivity.class);
					intent.putExtra("title", "请假类型");
					// The whole list goes to SelectedListActivity, which returns the chosen item
					// under "customerLevel".
					intent.putExtra("customerLevelList", (Serializable) taskTypeList);
					startActivityForResult(intent, TASK_TYPE_CODE);
				}
			}
		});
		// 审批人
		tv_taster_new_cus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				List<ContactUserDto> contactList = new ArrayList<>();
				// Opens the contact picker through an implicit action with listType 1 and an empty
				// preselected list; the shared ContactConstant.contactMap is cleared before
				// launching.
				intent.setAction("cn.mellerex.modularcontact");
				intent.putExtra("listType", 1);
				intent.putExtra("contactUserDtos", (Serializable) contactList);
				ContactConstant.contactMap.clear();
				startActivityForResult(intent, TASTER_REQUEST_CODE);
			}
		});

		// 选择开始时间
		tv_kaishishijian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The start picker opens at today 08:00; the end picker below opens at today
				// 18:00.
				Calendar csCalendar = Calendar.getInstance();
				csCalendar.set(Calendar.HOUR_OF_DAY, 8);
				csCalendar.set(Calendar.MINUTE, 0);
				Intent intent3 = new Intent(mContext, DateTimePickerActivity.class);
				intent3.putExtra("Calendar", csCalendar);
				startActivityForResult(intent3, START_DATE_CODE);
			}
		});

		// 请假结束时间
		tv_jiezhishijian.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent3 = new Intent(mContext, DateTimePickerActivity.class);
				Calendar csCalendar = Calendar.getInstance();
				csCalendar.set(Calendar.HOUR_OF_DAY, 18);
				csCalendar.set(Calendar.MINUTE, 0);
				intent3.putExtra("Calendar", csCalendar);
				startActivityForResult(intent3, GET_DATE_CODE);

			}
		});

		// 添加监听事件，控制最多保留两个小数点
		et_qingjiatianshu.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Cuts the text to two decimals. For "3.456", the dot is at index 1 and 5-1-1=3>2,
				// so it becomes subSequence(0,4) = "3.45". The setText call fires this watcher
				// again, and the check then fails, so it stops; the cursor is moved to the end.
				if (s.toString().contains(".")) {
					if (s.length() - 1 - s.toString().indexOf(".") > 2) {
						s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
						et_qingjiatianshu.setText(s);
						et_qingjiatianshu.setSelection(s.length());
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// MyTextWatcher is given a limit of 200; this override only refreshes the counter, so 37
		// characters show as "37/200".
		et_dailywork_description.addTextChangedListener(new MyTextWatcher(200, et_dailywork_description, mContext) {
			@Override
			public void handleAfterTextChanged(Editable arg0) {
				int numb = arg0.length();
				LeaveActivity.this.tv_sum.setText(numb + "/200");
			}
		});

		imagetop2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The photo result comes back in onActivityResult under pubLayout.TAKE_PICTURE or
				// TAKE_PHOTO.
				pubLayout.startTakeThePhoto(0);
			}
		});
		commitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Blocks a second submit while a type fetch or an upload is still running.
				if (!isLoading) {
					// umeng统计
					MobclickAgent.onEvent(mContext, "photo_main_submit_btn", "请假管理-新建-提交按钮");
					judge();
				} else {
					ToastUtils.showMsgLong(mContext, "正在提交，请稍后再操作");
				}
			}
		});
	}

	/**
	 * 上传文件参数
	 * 
	 * @return
	 */
	private Map<String, Object> uploadData() {
		// Builds the form fields for the upload; it is called from handler only after judge has
		// passed, so taskType and zxrIds are filled by then.
		Map<String, Object> maps = new HashMap<String, Object>();
		maps.put("typeId", taskType.id);// 请假类型ID
		// The description is the user's real name, then 的, then the type name.
		maps.put("holidayDes", LoginInfo.getuserRealName(mContext) + "的" + taskType.name);
		String executorId = "";
		// Joins the ids with commas and then drops the last one, so ["12","34"] gives "12,34," and
		// then "12,34"; this needs at least one id, which judge checks.
		for (int i = 0; i < zxrIds.size(); i++) {
			executorId = executorId + zxrIds.get(i) + ",";
		}
		maps.put("checkerId", executorId.substring(0, executorId.length() - 1));// 审批人id
		maps.put("cause", et_dailywork_description.getText().toString());// 请假原因
		maps.put("havePic", pubLayout.getBimpDrr().size() + "");
		// Times are sent as the label text, in the "yyyy-MM-dd HH:mm" form written by
		// onActivityResult.
		maps.put("beginTime", tv_kaishishijian.getText().toString());
		maps.put("endTime", tv_jiezhishijian.getText().toString());
		maps.put("leaveDays", et_qingjiatianshu.getText().toString());
		maps.put("isNeedMsg", cs_duanxintongzhi.isChecked());
		return maps;
	}
	/**
	 * Uses the same pattern as the time labels, so judge can parse back what onActivityResult
	 * displayed.
	 */
	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	/**
	 * Approver ids as strings, kept in the same order as zxrContactList.
	 */
	private List<String> zxrIds = new ArrayList<String>();

	// 判断是否满足提交条件
	private void judge() {
		// Checks run in a fixed order; the first one that fails shows a toast just below the title
		// bar, and nothing is submitted.
		if (StringUtils.isEmpty(tv_photo_theme.getText().toString()) && tv_photo_theme.getText().toString().trim().isEmpty()) {
			ToastUtils.toastStyle(mContext, "请假类型不能为空", 0, getTitleView().getHeight());
		} else if (StringUtils.isEmpty(tv_kaishishijian.getText().toString())) {
			ToastUtils.toastStyle(mContext, "请选择开始时间", 0, getTitleView().getHeight());
		} else if (StringUtils.isEmpty(tv_jiezhishijian.getText().toString())) {
			ToastUtils.toastStyle(mContext, "请选择结束时间", 0, getTitleView().getHeight());
		} else {
			String jieString = tv_jiezhishijian.getText().toString();

			try {
				// The end must be strictly later than the start, so equal start and end times are
				// rejected.
				if (format.parse(jieString).getTime() <= format.parse(tv_kaishishijian.getText().toString()).getTime()) {
					ToastUtils.toastStyle(mContext, "结束时间不能小于开始时间", 0, getTitleView().getHeight());
					return;
				}

			} catch (ParseException e) {
				// If parsing fails, the order check is skipped and validation goes on to the day
				// count.
				e.printStackTrace();
			}
			if (StringUtils.isEmpty(et_qingjiatianshu.getText().toString())) {
				ToastUtils.toastStyle(mContext, "请输入请假天数", 0, getTitleView().getHeight());

			}else if (zxrIds.size()==0) {
				ToastUtils.toastStyle(mContext, "审批人不能为空", 0, getTitleView().getHeight());
			}else if(StringUtils.isEmpty(et_dailywork_description.getText().toString().trim())){
				ToastUtils.toastStyle(mContext, "请假原因不能为空", 0, getTitleView().getHeight());
			} 
			else {
				// 网络情况判断
				if (!NetworkUitls.isConnected(mContext)) {
					ToastUtils.toastStyle(mContext, "当前是无网络状态，请先连接网络", 0, getTitleView().getHeight());

				} else {
					loadingDialog.setContent("正在提交信息...");
					loadingDialog.show();

					// The upload is posted to handler rather than started here, so the service is
					// launched from handleMessage.
					Message msg = new Message();
					msg.arg1 = UPLOAD_HANDLER;
					handler.sendMessage(msg);
				}

			}
		}

	}

	/**
	 * 获取请假类型
	 */
	private void getTaskType() {
		// The leave-type request runs off the UI thread, and its outcome goes back through
		// handler.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Marks the screen busy so the submit button refuses while types are loading.
				isLoading = true;
				Message msg = handler.obtainMessage();
				msg.arg1 = GET_TASK_TYPE;

				try {
					CustomerLevelListDto cldto = iLeaveBiz.getLeaveType();
					// The list is replaced from this worker thread; the type click handler reads
					// it later on the UI thread.
					taskTypeList = cldto.holidayTypeList;
					if (taskTypeList != null && taskTypeList.size() != 0) {
						// 获取成功
						msg.what = 1000;
					}
				} catch (CommonException e) {
					// The exception's status and message ride on the message for
					// CommonUtils.dealCommonException.
					msg.what = e.getStatus();
					msg.obj = e.message;

				} finally {
					handler.sendMessage(msg);
					// The dialog is dismissed in finally, so it closes whether the fetch succeeds
					// or throws.
					loadingDialog.dismiss();
				}

			}
		}).start();
	}

	/** 处理提交及数据获取 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Branches on arg1, the message kind; msg.what holds the status for GET_TASK_TYPE.
			switch (msg.arg1) {
			// 提交请假
			case UPLOAD_HANDLER:
				Intent sIntent = new Intent(mContext, CopyOfFormHttpUploadService.class);
				FileItemList parameter = new FileItemList();
				parameter.setFormdata(uploadData());
				parameter.setFileLists(pubLayout.getBimpDrr());
				parameter.setResourcesId("60");
				parameter.setModular("新建请假");
				parameter.setCodeTable("priv/holiday/newHoliday");
				sIntent.putExtra("parcel", parameter);
				sIntent.putExtra("receiver", mFormReceiver);
				sIntent.putExtra("flag", "1");
				startService(sIntent);
				// Stays true until onReceiveResult gets a success or failure code from the
				// service.
				isLoading = true;
				break;
			case GET_TASK_TYPE:
				isLoading = false;
				// Any status other than 1000 means the fetch failed, so the user is told to retry.
				if (msg.what != 1000) {
					ToastUtils.showMsgShort(mContext, "请假类型获取失败，请重试");
				}
				break;
			}
			// Runs after every case, so the shared exception handler sees each message's status in
			// msg.what.
			CommonUtils.dealCommonException(LeaveActivity.this, msg, true);

		}
	};
	/**
	 * Approver contacts chosen in the picker; saved and restored along with zxrIds.
	 */
	private List<ContactUserDto> zxrContactList = new ArrayList<ContactUserDto>(); // 联系人

	/**
	 * 获取Activity返回的结果
	 * 
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 这个是拍照上传图片 .和从相册选取图片处理流程
		if (requestCode == pubLayout.TAKE_PICTURE || requestCode == pubLayout.TAKE_PHOTO) {
			pubLayout.handleActivityResult(this, requestCode, resultCode, data);
		} else
			// 审批人
			if (requestCode == TASTER_REQUEST_CODE) {
				if (data!=null) {
					// The picker's list replaces the current approvers, and zxrIds is rebuilt from
					// it below.
					zxrContactList= (List<ContactUserDto>) data.getSerializableExtra("finalContactUserList");
					String names = "";
					zxrIds.clear();
					if (zxrContactList != null && zxrContactList.size() != 0) {
						// 当前选择集合里面包含自己时，把自己移出审批人
						ContactUserDto conUserDtos = new ContactUserDto();
						conUserDtos.id = Integer.valueOf(LoginInfo.getUserId(this));
						if (zxrContactList.contains(conUserDtos)) {
							zxrContactList.remove(conUserDtos);
							ToastUtils.showMsgShort(this, "审批人不能选择自己，请重新选择");
						}
						for (int i = 0; i < zxrContactList.size(); i++) {
							ContactUserDto cud = zxrContactList.get(i);
							zxrIds.add(cud.id+"");
							names = names + cud.userRealName + ",";
						}

					}
					// Names are joined the same way as the ids, so "A,B," is shown as "A,B".
					if (names != null && !names.equals("")) {
						tv_taster_new_cus.setText(names.substring(0, names.length() - 1));
					}
				}
			} else if (requestCode == TASK_TYPE_CODE && resultCode == RESULT_OK) {
				if (data != null) {
					taskType = (CustomerLevelListDto.CustomerLevelDto) data.getSerializableExtra("customerLevel");
					// If the returned type has no name, the label keeps its previous text.
					if (taskType.name != null) {
						tv_photo_theme.setText(taskType.name);
					}
				}
				// 结束时间
			} else if (requestCode == GET_DATE_CODE && resultCode == RESULT_OK) {
				if (data != null) {
					Calendar c = (Calendar) data.getSerializableExtra("DATE");
					tv_jiezhishijian.setText(format.format(c.getTime()));
					// Dates are re-parsed with a date-only pattern, which reads only the date part
					// of the label. A start on day 1 at 08:00 and an end on day 3 at 18:00 give 2
					// full days of milliseconds, and 2/86400000-ms plus 1 gives 3 days.
					long day = 0;// 同一天为1天
					String kaiString = tv_kaishishijian.getText().toString();
					if (StringUtils.isNotEmpty(kaiString)) {
						SimpleDateFormat sdfDateFormat = new SimpleDateFormat("yyyy-MM-dd");
						Date date1, date2;
						try {
							date1 = sdfDateFormat.parse(tv_jiezhishijian.getText().toString());
							date2 = sdfDateFormat.parse(kaiString);
							day = (date1.getTime() - date2.getTime()) / (1000 * 60 * 60 * 24) + 1;
							et_qingjiatianshu.setText(day + "");// 如果开始时间和结束时间是同一天则相差绝对值为0，+1后则为1开始结束时间相同则为1天
						} catch (ParseException e) {
							// If parsing fails, the day field shows "0天" instead of a number.
							et_qingjiatianshu.setText("0天");
						}
					}
				}
			} else if (requestCode == START_DATE_CODE && resultCode == RESULT_OK) {
				if (data != null) {
					Calendar c = (Calendar) data.getSerializableExtra("DATE");
					tv_kaishishijian.setText(format.format(c.getTime()));
					// This is the same day count as the end-time branch; here kaiString holds the
					// end label's text.
					long day = 0;// 同一天为1天
					String kaiString = tv_jiezhishijian.getText().toString();
					if (StringUtils.isNotEmpty(kaiString)) {
						try {
							SimpleDateFormat sdfDateFormat = new SimpleDateFormat("yyyy-MM-dd");
							Date date2 = sdfDateFormat.parse(tv_kaishishijian.getText().toString());
							Date date1 = sdfDateFormat.parse(kaiString);
							day = (date1.getTime() - date2.getTime()) / (1000 * 60 * 60 * 24) + 1;
							et_qingjiatianshu.setText(day + "");// 如果开始时间和结束时间是同一天则相差绝对值为0，+1后则为1开始结束时间相同则为1天
						} catch (ParseException e) {
							et_qingjiatianshu.setText("0天");
						}

					}
				}
			}

	}

	@Override
	public void onDestroy() {
		// Clears pubLayout's data before the activity is torn down.
		pubLayout.delDate();
		super.onDestroy();
	}

	/**
	 * 友盟统计
	 */
	@Override
	protected void onPause() {
		// Reports the page pause to the analytics helper under this class's name.
		UmengAnalyticsUtils.onPauseActivityAnalytics(this, getClass().getName());
		super.onPause();
		Log.e("onPause", "onPause");
	}

	/**
	 * 友盟统计
	 */
	@Override
	protected void onResume() {
		UmengAnalyticsUtils.onResumeActivityAnalytics(this, getClass().getName());
		super.onResume();
	}

	/**
	 * 恢复横竖屏切换前保存的数据
	 * 
	 * @param savedInstanceState
	 */

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Puts back what onSaveInstanceState wrote: both times, the photo paths and the approvers.
		super.onRestoreInstanceState(savedInstanceState);
		// 结束时间
		tv_jiezhishijian.setText(savedInstanceState.getString("jiezhishijian"));
		// 开始时间
		tv_kaishishijian.setText(savedInstanceState.getString("kaishishijian"));
		if (pubLayout != null) {
			// 图片
			if (savedInstanceState.getStringArrayList("bimpDrr") != null && savedInstanceState.getStringArrayList("bimpDrr").size() > 0) {
				pubLayout.getBimpDrr().clear();
				pubLayout.getBimpDrr().addAll(savedInstanceState.getStringArrayList("bimpDrr"));
			}

			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						// Waits half a second on a background thread before asking pubLayout to
						// load the restored images.
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					pubLayout.loading();

				}
			}).start();
		}
		// The approver list and ids are restored as a pair, so uploadData and judge see matching
		// data.
		zxrContactList = (List<ContactUserDto>) savedInstanceState.getSerializable("zxrContactList");
		zxrIds = (List<String>) savedInstanceState.getSerializable("zxrIds");

		tv_taster_new_cus.setText(savedInstanceState.getString("tv_taster_new_cus"));

	}

	/**
	 * 横竖屏幕后保存的数据
	 */

	protected void onSaveInstanceState(Bundle outState) {

		// 图片
		if (pubLayout.getBimpDrr() != null && pubLayout.getBimpDrr().size() != 0) {
			// Photo paths are saved only when there are some; the cast expects getBimpDrr to
			// return an ArrayList.
			outState.putStringArrayList("bimpDrr",
					(ArrayList<String>) pubLayout.getBimpDrr());
		}

		// 结束时间
		outState.putString("jiezhishijian", tv_jiezhishijian.getText().toString());
		// 开始时间
		outState.putString("kaishishijian", tv_kaishishijian.getText().toString());

		outState.putSerializable("zxrContactList", (Serializable) zxrContactList);
		outState.putSerializable("zxrIds", (Serializable) zxrIds);

		outState.putString("tv_taster_new_cus", tv_taster_new_cus.getText().toString());
		// The base class saves its own view state after the custom keys are added.
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
		// 20004 is handled as success: the dialog closes, the toast depends on whether photos
		// remain to upload, RESULT_OK is set and the screen closes. 20005 keeps the form open so
		// the user can submit again, and any other code changes nothing.
		switch (resultCode) {
		// 成功回调
		case 20004:
			loadingDialog.dismiss();
			isLoading = false;
			if (pubLayout.getBimpDrr().size() == 0) {
				ToastUtils.showMsgShort(mContext, "信息上传成功");
			} else {
				ToastUtils.showMsgShort(mContext, "信息上传成功，图片在后台上传");
			}
			setResult(RESULT_OK);
			finish();
			break;
		// 失败回调
		case 20005:
			loadingDialog.dismiss();
			isLoading = false;
			ToastUtils.showMsgShort(mContext, "信息上传失败");
			break;
		default:
			break;
		}

	}
}
