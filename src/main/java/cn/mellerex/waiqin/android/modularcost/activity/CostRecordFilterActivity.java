/*
 * Filter screen for cost records: it reads a VisitRecordFilterDto from the "visitRecord" extra,
 * shows follow-up people, occurrence date, cost type and creation date, and lets each be changed
 * through a picker activity. On confirm it returns a newly built DTO under the same key with
 * RESULT_OK. Cost types load on a worker thread through ICostBiz into taskTypeList, which feeds
 * the type picker; the outcome goes to handler, which toasts on failure. Follow-up people are kept
 * both as comma-joined id and name strings and as contactList, rebuilt from those strings and
 * passed to the contact picker as the current selection. Reset swaps in an empty DTO and redraws.
 */
package cn.mellerex.waiqin.android.modularcost.activity;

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
import cn.mellerex.waiqin.android.modularcost.biz.ICostBiz;
import cn.mellerex.waiqin.android.modularcost.biz.impl.CostBizImpl;
import cn.mellerex.waiqin.android.modularcustomer.activity.SelectedListActivity;
import cn.mellerex.waiqin.android.modularcustomer.dto.CustomerLevelListDto;
import cn.mellerex.waiqin.android.modularvisit.dto.VisitRecordFilterDto;
import cn.mellerex.waiqin.android.workassistcommon.activity.CalendarActivity;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description 费用报销筛选页面
 */
public class CostRecordFilterActivity extends ImageTitleActivity implements
		View.OnClickListener {

	@ViewInject(R.id.tv_content_follow)
	private TextView tv_content_follow;// 跟进人
	@ViewInject(R.id.tv_fashengriqi_content)
	private TextView tv_fashengriqi_content;// 发生日期
	@ViewInject(R.id.tv_type_content)
	private TextView tv_type_content;// 费用类型
	@ViewInject(R.id.tv_createdate_content)
	private TextView tv_createdate_content;// 创建时间
	@ViewInject(R.id.btn_reset)
	private Button btn_reset;// 重置按钮
	@ViewInject(R.id.btn_sure)
	private Button btn_sure;// 确定按钮

	private LoadingDialog loadingDialog;
	private ICostBiz iCostBiz;
	private VisitRecordFilterDto visitRecordFilterDto;
	private String followId; // 跟进人id
	private String followName; // 跟进人name
	private String cusName; // 发生日期
	/**
	 * Filled in place by initData but replaced whole by the type picker's result.
	 */
	private CustomerLevelListDto.CustomerLevelDto taskType = new CustomerLevelListDto.CustomerLevelDto();// 费用类型
	private String createDate;// 创建时间

	private Context mContext;
	private List<ContactUserDto> contactList = new ArrayList<ContactUserDto>();
	/**
	 * Request codes, each matched by a case in onActivityResult to decide which field receives the
	 * result.
	 */
	private final int CHANGE_FOLLOW = 0x1001; // 选择跟进人
	private final int CHANGE_QINGJIA = 0x1002; // 选择发生日期
	private final int CHANGE_TYPE = 0x1003; // 选择费用类型
	private final int CHANGE_CREATEDATE = 0x1004; // 选择创建时间
	/**
	 * Set as msg.arg1 so handleMessage can tell this result apart.
	 */
	private final int GET_TASK_TYPE = 1;// 获取费用类型
	private List<CustomerLevelListDto.CustomerLevelDto> taskTypeList = new ArrayList<CustomerLevelListDto.CustomerLevelDto>();
	private boolean isLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentLayout(R.layout.modular_cost_record_filter);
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
		iCostBiz = new CostBizImpl();
		loadingDialog = new LoadingDialog(mContext);
		loadingDialog.setContent("正在提交信息...");
		visitRecordFilterDto = (VisitRecordFilterDto) getIntent()
				.getSerializableExtra("visitRecord");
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
		tv_fashengriqi_content.setOnClickListener(this);
		btn_reset.setOnClickListener(this);
		btn_sure.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btn_reset:
			reset();
			break;
		case R.id.btn_sure:
			Intent intent = new Intent();
			// setData builds a new DTO from the current fields rather than editing the incoming
			// one.
			intent.putExtra("visitRecord", setData());
			setResult(RESULT_OK, intent);
			// 退出
			CostRecordFilterActivity.this.finish();
			break;
		case R.id.tv_content_follow:
			Intent followIntent = new Intent();
			// The contact picker is started by action string; contactList rides along so current
			// picks arrive preselected.
			followIntent.setAction("cn.mellerex.modularcontact");
			followIntent.putExtra("contactUserDtos",
					(Serializable) contactList);
			followIntent.putExtra("listType", 4);
			followIntent.putExtra("contact_authority_sign", 2);
			// The shared static contact map is emptied before each picker launch.
			ContactConstant.contactMap.clear();

			startActivityForResult(followIntent, CHANGE_FOLLOW);
			break;
		case R.id.tv_createdate_content:
			Intent createIntent = new Intent(mContext, CalendarActivity.class);
			// Both date fields open CalendarActivity with the same TYPE extra; only the request
			// code decides which field gets the returned "DATE".
			createIntent.putExtra("TYPE", -1);
			startActivityForResult(createIntent, CHANGE_CREATEDATE);
			break;
		case R.id.tv_fashengriqi_content:
			Intent intents = new Intent(mContext, CalendarActivity.class);
			intents.putExtra("TYPE", -1);
			startActivityForResult(intents, CHANGE_QINGJIA);
			break;
		case R.id.tv_type_content:
			Intent themeIntent = new Intent(mContext, SelectedListActivity.class);
			themeIntent.putExtra("title", "费用类型");
			// Passes whatever types have loaded; the list is empty if loading has not finished or
			// returned nothing.
			themeIntent.putExtra("customerLevelList",
					(Serializable) taskTypeList);
			startActivityForResult(themeIntent, CHANGE_TYPE);

			break;
		}
	}

	/**
	 * 获取费用类型
	 */
	private void getTaskType() {
		loadingDialog.setContent("正在获取数据");
		if (!loadingDialog.isShowing())
			loadingDialog.show();
		isLoading = false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Set at the start of the worker, so the finally block below dismisses the dialog
				// once the call ends, whether it returned or threw.
				isLoading = true;
				// msg.what stays 0 unless the list is non-empty (1000) or an exception supplies
				// its status; handler counts anything but 1000 as failure.
				Message msg = new Message();
				msg.arg1 = GET_TASK_TYPE;
				try {
					CustomerLevelListDto cldto = iCostBiz.getCostType();
					taskTypeList = cldto.costTitleList;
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
					// handler is created with the activity on the main thread, so handleMessage
					// runs there and may touch views.
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	private void reset() {
		visitRecordFilterDto = new VisitRecordFilterDto();
		initData(visitRecordFilterDto);
	}

	/**
	 * 初始化界面
	 * 
	 * @param visitRecordFilterDto
	 *            筛选条件对象
	 */
	private void initData(VisitRecordFilterDto visitRecordFilterDto) {
		followId = visitRecordFilterDto.getFollowId();
		followName = visitRecordFilterDto.getFollowName();
		cusName = visitRecordFilterDto.getCusName();
		// Writes into the existing taskType object instead of creating one.
		taskType.id = visitRecordFilterDto.getTypeId();
		taskType.name = visitRecordFilterDto.getTypeName();
		createDate = visitRecordFilterDto.getCreateDate();

		tv_content_follow.setText(followName);
		tv_type_content.setText(taskType.name);
		tv_createdate_content.setText(createDate);
		tv_fashengriqi_content.setText(cusName);
		// contactList is rebuilt only when ids exist, otherwise cleared so the picker opens with
		// nothing checked.
		if (StringUtils.isNotEmpty(followId)) {
			initFollowList(followId, followName);
		} else {
			contactList.clear();
		}
	}

	private void initFollowList(String followId, String followName) {
		contactList.clear();

		// Ids and names are split on commas and paired by index, e.g. "12,34" with "A,B" gives two
		// checked entries (12,A) and (34,B); every id part must parse as an int and names need at
		// least as many parts as ids.
		String[] fids = followId.split(",");
		String[] fnames = followName.split(",");
		for (int i = 0; i < fids.length; i++) {
			ContactUserDto contactUserDto = new ContactUserDto();
			contactUserDto.id = Integer.parseInt(fids[i]);
			contactUserDto.userRealName = fnames[i];
			contactUserDto.isCheck = true;
			contactList.add(contactUserDto);
		}
	}

	private VisitRecordFilterDto setData() {
		VisitRecordFilterDto vrfDto = new VisitRecordFilterDto();
		vrfDto.setFollowId(followId);
		vrfDto.setFollowName(followName);
		vrfDto.setCusName(cusName);
		vrfDto.setTypeId(taskType.id);
		vrfDto.setTypeName(taskType.name);
		vrfDto.setCreateDate(createDate);

		return vrfDto;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case CHANGE_FOLLOW:
			if (data != null && resultCode == RESULT_OK) {
				List<ContactUserDto> finalContactUserList = (List<ContactUserDto>) data
						.getSerializableExtra("finalContactUserList");
				// A missing or empty result leaves the previous selection untouched.
				if (finalContactUserList != null
						&& finalContactUserList.size() != 0) {
					contactList.clear();
					contactList = finalContactUserList;
					followName = "";
					followId = "";
					// Each pass appends a trailing comma, e.g. ids 12 and 34 give "12,34,",
					// trimmed below to "12,34".
					for (int i = 0; i < finalContactUserList.size(); i++) {
						ContactUserDto conUserDto = finalContactUserList.get(i);
						System.out.println("姓名：" + conUserDto.userRealName);
						followName = followName + conUserDto.userRealName + ",";
						followId = followId + conUserDto.id + ",";
					}
					// Trims only when the last comma is past index 0, so a single pick like "12,"
					// still becomes "12".
					if (followName != null && followName.lastIndexOf(",") > 0) {
						followName = followName.substring(0,
								followName.length() - 1);
					}
					if (followId != null && followId.lastIndexOf(",") > 0) {
						followId = followId.substring(0, followId.length() - 1);
					}

					// The label changes only when some name text was built.
					if (followName != null && !followName.equals("")) {
						tv_content_follow.setText(followName);
					}
				}
			}
			break;
		case CHANGE_QINGJIA:
			if (data != null && resultCode == RESULT_OK) {
				cusName = data.getStringExtra("DATE");
				tv_fashengriqi_content.setText(cusName);
			}
			break;
		case CHANGE_TYPE:
			// Unlike the other cases, resultCode is not checked here; any returned data replaces
			// taskType.
			if (data != null) {
				taskType = (CustomerLevelListDto.CustomerLevelDto) data
						.getSerializableExtra("customerLevel");
				if (taskType.name != null) {
					tv_type_content.setText(taskType.name);
				}
			}
			break;
		case CHANGE_CREATEDATE:
			if (data != null && resultCode == RESULT_OK) {
				createDate = data.getStringExtra("DATE");
				tv_createdate_content.setText(createDate);
			}
			break;

		}
	}

	/**
	 * 处理费用类型获取结果
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.arg1) {
			case GET_TASK_TYPE:
				if (msg.what != 1000) {
					ToastUtils.showMsgShort(mContext, "费用类型获取失败，请重试");
				}
				break;
			}
			// Runs for every message after the switch, successful ones included.
			CommonUtils.dealCommonException(CostRecordFilterActivity.this, msg,
					true);
		}
	};
}
