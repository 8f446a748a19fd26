/*
 * Lets the user choose leave-list filters: contacts, leave type, a leave date and a start and end
 * application date. It returns them as a VisitRecordFilterDto under "visitRecord" with RESULT_OK.
 * The incoming DTO, or an empty one, fills the fields and labels through initData. Each picker's
 * result updates one field and its label in onActivityResult, and setData packs the fields into a
 * new DTO when the user confirms. The leave-type list loads on a background thread that reports
 * through handler. The leave date is stored in the DTO's cusName slot.
 */
package cn.mellerex.waiqin.android.modularleave.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.ImageTitleActivity;
import cn.mellerex.common.library.contact.common.ContactConstant;
import cn.mellerex.common.library.contact.dto.ContactUserDto;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.utils.CommonUtils;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.LoadingDialog;
import cn.mellerex.waiqin.android.modularcustomer.activity.SelectedListActivity;
import cn.mellerex.waiqin.android.modularcustomer.dto.CustomerLevelListDto;
import cn.mellerex.waiqin.android.modularcustomer.dto.CustomerLevelListDto.CustomerLevelDto;
import cn.mellerex.waiqin.android.modularleave.biz.ILeaveBiz;
import cn.mellerex.waiqin.android.modularleave.biz.impl.LeaveBizImpl;
import cn.mellerex.waiqin.android.modularvisit.dto.VisitRecordFilterDto;
import cn.mellerex.waiqin.android.workassistcommon.activity.CalendarActivity;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 请假记录-筛选
 */
public class LeaveRecordFilterActivity extends ImageTitleActivity implements View.OnClickListener {

	@ViewInject(R.id.tv_type_content)
	private TextView tv_type_content;
	@ViewInject(R.id.tv_qingjiariqi_content)
	private TextView tv_qingjiariqi_content;
	@ViewInject(R.id.tv_content_follow)
	private TextView tv_content_follow;
	@ViewInject(R.id.tv_createdate_content)
	private TextView tv_createdate_content;
	@ViewInject(R.id.tv_enddate_content)
	private TextView tv_enddate_content;
	@ViewInject(R.id.btn_reset)
	private Button btn_reset;
	@ViewInject(R.id.btn_sure)
	private Button btn_sure;
	/**
	 * Comma-joined contact ids and names, kept in the same order so initFollowList can pair them
	 * by index.
	 */
	private String followId;
	private String followName;
	private String cusId;
	private String cusName;
	private String createDate;
	private String endDate;
	private Context mContext;
	/**
	 * initData overwrites the fields of this object, while the type picker's result replaces the
	 * whole object.
	 */
	private CustomerLevelDto taskType = new CustomerLevelDto();
	private VisitRecordFilterDto visitRecordFilterDto;
	/**
	 * Preselected contacts sent to the contact picker; rebuilt from followId and followName, or
	 * replaced by the list the picker returns.
	 */
	private List<ContactUserDto> contactList = new ArrayList<ContactUserDto>();
	/**
	 * Request codes that onActivityResult uses to tell which picker answered.
	 */
	private final int CHANGE_FOLLOW = 4097;
	private final int CHANGE_QINGJIA = 4098;
	private final int CHANGE_TYPE = 4099;
	private final int CHANGE_CREATEDATE = 4100;
	private final int CHANGE_ENDDATE = 4101;
	/**
	 * Tag put in Message.arg1 so handler can tell the leave-type result apart.
	 */
	private final int GET_TASK_TYPE = 1;
	/**
	 * Assigned on the worker thread in getTaskType and sent to the type picker.
	 */
	private List<CustomerLevelDto> taskTypeList = new ArrayList<>();
	private ILeaveBiz iLeaveBiz;
	private LoadingDialog loadingDialog;
	private boolean isLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentLayout(R.layout.modular_leave_record_filter);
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
		setTitle("筛选");
		iLeaveBiz = new LeaveBizImpl();
		loadingDialog = new LoadingDialog(mContext);
		loadingDialog.setContent("正在提交信息...");
		// The caller may omit the extra; an empty DTO then leaves every field and label empty.
		visitRecordFilterDto = (VisitRecordFilterDto) getIntent().getSerializableExtra("visitRecord");
		if (visitRecordFilterDto == null) {
			visitRecordFilterDto = new VisitRecordFilterDto();
		}
		initData(visitRecordFilterDto);
		getTaskType();
	}

	@Override
	public void setListener() {
		tv_content_follow.setOnClickListener(this);
		tv_type_content.setOnClickListener(this);
		tv_createdate_content.setOnClickListener(this);
		tv_enddate_content.setOnClickListener(this);
		tv_qingjiariqi_content.setOnClickListener(this);
		btn_reset.setOnClickListener(this);
		btn_sure.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
			case R.id.tv_content_follow:
				Intent followIntent = new Intent();
				// Opens the contact picker through an intent action, with the current selection;
				// the static ContactConstant.contactMap is cleared before each launch.
				followIntent.setAction("cn.mellerex.modularcontact");
				followIntent.putExtra("contactUserDtos", (Serializable) contactList);
				followIntent.putExtra("listType", 4);
				followIntent.putExtra("contact_authority_sign", 2);
				ContactConstant.contactMap.clear();
				startActivityForResult(followIntent, CHANGE_FOLLOW);
				break;
			case R.id.tv_type_content:
				Intent themeIntent = new Intent(mContext, SelectedListActivity.class);
				themeIntent.putExtra("title", "请假类型");
				themeIntent.putExtra("customerLevelList", (Serializable) taskTypeList);
				startActivityForResult(themeIntent, CHANGE_TYPE);
				break;
			case R.id.tv_qingjiariqi_content:
				Intent intents = new Intent(mContext, CalendarActivity.class);
				intents.putExtra("TYPE",-1);
				startActivityForResult(intents, CHANGE_QINGJIA);
				break;
			case R.id.tv_createdate_content:
				Intent createIntent = new Intent(mContext, CalendarActivity.class);
				// A non-empty end label goes along as ENDDATE; the end picker below requires a
				// start date first and sends it as CREATEDATE.
				if (StringUtils.isNotEmpty(tv_enddate_content.getText().toString())) {
					createIntent.putExtra("ENDDATE",tv_enddate_content.getText().toString());
				}
				startActivityForResult(createIntent, CHANGE_CREATEDATE);
				break;
			case R.id.tv_enddate_content:
				if (StringUtils.isNotEmpty(tv_createdate_content.getText().toString())) {
					Intent intent = new Intent(mContext, CalendarActivity.class);
					intent.putExtra("CREATEDATE",tv_createdate_content.getText().toString());
					startActivityForResult(intent, CHANGE_ENDDATE);
				}else{
					ToastUtils.showMsgShort(mContext, "请先选择申请时间起");
				}
				break;
			case R.id.btn_reset:
				reset();
				break;
			case R.id.btn_sure:
				// Confirm sends a new DTO built from the current fields; the leave list reads it
				// under "visitRecord".
				Intent intent = new Intent();
				intent.putExtra("visitRecord", setData());
				setResult(RESULT_OK, intent);
				finish();
				break;

			default:
				break;
		}
	}

	// 获取请假类型列表
	private void getTaskType() {
		// Shows the dialog on the calling thread, then fetches on a worker. The worker sets
		// isLoading to true at its start, so the finally block always reaches dismiss and then
		// posts the message.
		loadingDialog.setContent("正在获取数据");
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
		isLoading = false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				isLoading = true;
				Message msg = new Message();
				msg.arg1 = GET_TASK_TYPE;
				try {
					CustomerLevelListDto cldto = iLeaveBiz.getLeaveType();
					// msg.what stays 0 unless the list is non-empty (1000) or a CommonException
					// supplies its status; handler treats anything other than 1000 as a failure.
					taskTypeList = cldto.holidayTypeList;
					if (taskTypeList != null && taskTypeList.size() != 0) {
						msg.what = 1000;
					}
				} catch (CommonException e) {
					msg.what = e.getStatus();
					msg.obj = e.message;
				} finally {
					if (isLoading) {
						loadingDialog.dismiss();
					}
					isLoading = true;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * 重置
	 */
	private void reset() {
		// A fresh empty DTO clears every field and label, and contactList with them.
		visitRecordFilterDto = new VisitRecordFilterDto();
		initData(visitRecordFilterDto);
	}

	/**
	 * 初始化数据
	 */
	private void initData(VisitRecordFilterDto visitRecordFilterDto) {
		// Copies each DTO field into this activity's fields and then into the labels; cusName is
		// shown in the leave-date label.
		followId = visitRecordFilterDto.getFollowId();
		followName = visitRecordFilterDto.getFollowName();
		cusId = visitRecordFilterDto.getCusId();
		cusName = visitRecordFilterDto.getCusName();
		taskType.id = visitRecordFilterDto.getTypeId();
		taskType.name = visitRecordFilterDto.getTypeName();
		createDate = visitRecordFilterDto.getCreateDate();
		endDate = visitRecordFilterDto.getEndDate();
		
		tv_content_follow.setText(followName);
		tv_type_content.setText(taskType.name);
		tv_createdate_content.setText(createDate);
		tv_enddate_content.setText(endDate);
		tv_qingjiariqi_content.setText(cusName);
		// contactList is rebuilt from the ids only when followId is non-empty.
		if(StringUtils.isNotEmpty(followId)){
			initFollowList(followId, followName);
		}else{
			contactList.clear();
		}
	}

	/**
	 * 初始化  跟进人
	 */
	private void initFollowList(String followId ,String followName) {
		// Pairs ids and names by index; for example, followId "12,34" with followName "A,B" gives
		// checked contacts 12/A and 34/B. Each id must parse as an int, and followName needs at
		// least as many entries as followId.
		contactList.clear();
		String[] fids = followId.split(",");
		String[] fnames = followName.split(",");
		for (int i = 0; i < fids.length; i++) {
			ContactUserDto contactUserDto = new ContactUserDto();
			contactUserDto.id = Integer.parseInt(fids[i]) ;
			contactUserDto.userRealName = fnames[i];
			contactUserDto.isCheck = true;
			contactList.add(contactUserDto);
		}
	}

	/**
	 * 设置数据
	 */
	private VisitRecordFilterDto setData() {
		// Builds a new DTO each time. cusId passes through unchanged because no picker here sets
		// it.
		VisitRecordFilterDto vrfDto = new VisitRecordFilterDto();
		vrfDto.setFollowId(followId);
		vrfDto.setFollowName(followName);
		vrfDto.setCusId(cusId);
		vrfDto.setCusName(cusName);
		vrfDto.setTypeId(taskType.id);
		vrfDto.setTypeName(taskType.name);
		vrfDto.setCreateDate(createDate);
		vrfDto.setEndDate(endDate);
		return vrfDto;
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A failed type fetch shows a toast. Every message, successful or not, is then passed
			// to dealCommonException along with any CommonException status and text.
			switch (msg.arg1) {
				case GET_TASK_TYPE:
					if (msg.what != 1000) {
						ToastUtils.showMsgShort(mContext, "请假类型获取失败，请重试");
					}
					break;
				default:
					break;
			}
			CommonUtils.dealCommonException(LeaveRecordFilterActivity.this, msg, true);
		}
	};

	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case CHANGE_FOLLOW:
				if (data != null && resultCode == RESULT_OK) {
					List<ContactUserDto> finalContactUserList = (List) data.getSerializableExtra("finalContactUserList");

					// A missing or empty list keeps the earlier selection.
					if (finalContactUserList != null && finalContactUserList.size() != 0) {
						contactList.clear();
						// The returned list becomes the preselection for the next picker launch.
						contactList = finalContactUserList;
						followName = "";
						followId = "";
						for (int i = 0; i < finalContactUserList.size(); i++) {
							ContactUserDto conUserDto = finalContactUserList.get(i);
							System.out.println("姓名：" + conUserDto.userRealName);
							// Builds the lists with a trailing comma, then trims it: names A and B
							// give "A,B," and then "A,B".
							followName += conUserDto.userRealName + ",";
							followId += conUserDto.id + ",";
						}

						if (followName != null && followName.lastIndexOf(",") > 0) {
							followName = followName.substring(0, followName.length() - 1);
						}
						if (followId != null && followId.lastIndexOf(",") > 0) {
							followId = followId.substring(0, followId.length() - 1);
						}

						if (followName != null && !followName.equals("")) {
							tv_content_follow.setText(followName);
						}

					}
				}
				break;
			case CHANGE_QINGJIA:
				if (data != null && resultCode == RESULT_OK) {
					// The leave date is kept in cusName, and setData sends it back in that slot.
					cusName = data.getStringExtra("DATE");
					tv_qingjiariqi_content.setText(cusName);
				}
				break;
			case CHANGE_TYPE:
				if (data != null) {
					// Taken whenever data is present, whatever the result code; the label changes
					// only when the returned type has a name.
					taskType = (CustomerLevelDto) data.getSerializableExtra("customerLevel");
					if (taskType.name != null) {
						tv_type_content.setText(taskType.name);
					}
				}
				break;
			case CHANGE_CREATEDATE:
				if (data != null && resultCode == RESULT_OK) {
					// The start and end dates are stored as the strings the calendar returns under
					// "DATE".
					createDate = data.getStringExtra("DATE");
					tv_createdate_content.setText(createDate);
				}
				break;
			case CHANGE_ENDDATE:
				if (data != null && resultCode == RESULT_OK) {
					endDate = data.getStringExtra("DATE");
					tv_enddate_content.setText(endDate);
				}
				break;
			default:
				break;
		}

	}
}
