/*
 * Shows a filter form for customers. Seven label/field rows are built in the inherited layout and
 * pre-filled from the launching Intent, and each field opens a picker whose result comes back
 * through handleResult. The type and level choice lists load on two background threads that report
 * to a main-thread Handler through Message.arg1, and the loading dialog closes once neither
 * request is still running. Reset clears every selection. Confirm returns the selections under the
 * same extra keys that init reads, then finishes.
 */
package cn.mellerex.waiqin.android.modularcustomer.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.contact.common.ContactConstant;
import cn.mellerex.common.library.contact.dto.ContactUserDto;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.waiqin.android.modularcustomer.biz.ICustomerBiz;
import cn.mellerex.waiqin.android.modularcustomer.biz.impl.CustomerBizImpl;
import cn.mellerex.waiqin.android.modularcustomer.dto.CityDto;
import cn.mellerex.waiqin.android.modularcustomer.dto.CustomerLevelListDto;
import cn.mellerex.waiqin.android.modularcustomer.dto.CustomerLevelListDto.CustomerLevelDto;
import cn.mellerex.waiqin.android.workassistcommon.activity.CalendarActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/*
 * 客户高级搜索查询条件
 * 
 */
public class ConditionSearchCustomerActivity extends BaseCustomerDetailsActivity implements OnClickListener {

	/**
	 * Passed to setResult on confirm, instead of the RESULT_OK value (-1) that the date and
	 * follower results are checked against in handleResult.
	 */
	public static final int MY_RESULTCODE = 289;// 筛选结果返回码

	/**
	 * Request codes for startActivityForResult; handleResult switches on them.
	 */
	public static final int CHOOLE_TYPLE = 291;// 客户类型
	public static final int CHOOLE_LEVEL = 292;// 客户级别
	public static final int CHOOLE_AREA = 293;// 所在区域
	public static final int CHOOLE_LABLE = 294;// 标注状态
	public static final int CHOOLE_CREATETIME = 295;// 创建日期开始
	public static final int CHOOLE_FOLLOWUP = 296;// 跟进人
	public static final int CHOOLE_CREATETIME_END = 297;// 创建日期结束
	/**
	 * Written to Message.arg1 by the loader threads; sethandler switches on arg1.
	 */
	public static final int GET_LEVEL_SUC = 304;// 获取客户级别列表成功
	public static final int GET_LEVEL_FAIL = 305;// 获取客户级别列表失败
	public static final int GET_TYPLE_SUC = 306;// 获取客户类型列表成功
	public static final int GET_TYPLE_FAIL = 307;// 获取客户类型列表失败
	/**
	 * Holds the launching Intent; onClick declares a local of the same name that hides this field.
	 */
	private Intent intent;

	private Context mContext;

	private ICustomerBiz iCustomerBiz;

	private Button btn_reset, btn_sure;
	/**
	 * Aliases of the array entries, assigned in init once createView has filled the arrays.
	 */
	private EditText et_typle, et_level, et_area, et_lable, et_createtime,
			et_createtime_end, et_followup;
	private TextView tv_typle, tv_level, tv_area, tv_lable, tv_createtime,
			tv_createtime_end, tv_followup;

	private List<View> views = new ArrayList<View>();

	/**
	 * The three arrays are parallel by index: 0 type, 1 level, 2 group, 3 label status, 4
	 * created-from, 5 created-to, 6 follower; screen rows follow the same order.
	 */
	private EditText editTexts[] = new EditText[7];
	private TextView textViews[] = new TextView[7];
	private String textString[] = { "类型", "级别", "所属分组", "标注状态", "创建时间起", "创建时间止", "跟 进 人" };

	private Handler handler;

	/**
	 * Current selections, sent back on confirm; null means nothing is chosen for that item.
	 */
	private CustomerLevelDto cusLevel;
	private CustomerLevelDto cusTyple;
	private CustomerLevelDto cusLabel;
	private CityDto cityDto;
	/**
	 * Only the exact string "true" lets the follower picker open.
	 */
	private String hasBranch;

	/** 客户级别返回列表 */
	private List<CustomerLevelDto> cusLevelList = new ArrayList<CustomerLevelDto>();
	/** 客户级别返回列表是否获取到 */
	private boolean isGetLevelList = true;
	/**
	 * isGetLevelList is true while no level request is running; isGetLevelListCus is true only
	 * after a level request has succeeded. The same pairing holds for the type flags below.
	 */
	private boolean isGetLevelListCus = false;
	/** 客户类型返回列表 */
	private List<CustomerLevelDto> cusTypleList = new ArrayList<CustomerLevelDto>();
	/** 客户类型返回列表是否获取到 */
	private boolean isGetTypleList = true;
	private boolean isGetTypleListCus = false;

	private int flag = 0;

	/**
	 * Prefix for labels, picker titles and toasts; the default is kept when login info gives an
	 * empty value.
	 */
	private String titleTyple = "客户";

	/** 已选的跟进人列表 */
	private List<ContactUserDto> contactList = new ArrayList<ContactUserDto>();
	/** 标注状态列表 */
	private List<CustomerLevelDto> cusLabelList = new ArrayList<CustomerLevelDto>();

	/**
	 * Call order matters: titleTyple is set before injectView prefixes the labels; init fills the
	 * view arrays and buttons that setListener dereferences; sethandler runs before the fetches,
	 * whose threads post to the handler.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mContext = this;
		// 获取上一个界面传过来的参数
		intent = getIntent();
		flag = intent.getIntExtra("FLAG", 0);

		titleTyple = LoginInfo.getCusObject(mContext);
		if (StringUtils.isEmpty(titleTyple)) {
			titleTyple = "客户";
		}

		iCustomerBiz = new CustomerBizImpl();
		injectView();
		init();
		setListener();
		sethandler();
		getCustomerLevelList();
		getCustomerTypeList();
	}

	private void sethandler() {
		// Created on the main thread, so handleMessage runs there and can show toasts.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.arg1) {
				case GET_LEVEL_SUC:// 获取级别列表成功
					isGetLevelListCus = true;
					break;
				case GET_LEVEL_FAIL:
					ToastUtils.showMsgShort(mContext, titleTyple + "级别获取失败，请重试");
					isGetLevelListCus = false;
					break;
				case GET_TYPLE_SUC:
					isGetTypleListCus = true;
					break;
				case GET_TYPLE_FAIL:
					ToastUtils.showMsgShort(mContext, titleTyple + "类型获取失败，请重试");
					isGetTypleListCus = false;
					break;
				default:
					break;
				}
				// Each thread sets its in-flight flag back to true before posting, so whichever of
				// the two messages arrives second sees both flags true and closes the dialog.
				if (isGetLevelList && isGetTypleList) {// 类型和级别都拿到才隐藏掉对话框
					loadingDialog.dismiss();
				}
			}
		};
	}

	/**
	 * Runs before init, so createView writes the prefixed labels; for example "客户" + "类型" becomes
	 * "客户类型". Only indices 0 and 1 get the prefix.
	 */
	@Override
	public void injectView() {
		pub_layout.setAlwaysHide(true);
		for (int i = 0; i < 2; i++) {
			textString[i] = titleTyple + textString[i];
		}
	}

	/* 监听器 */
	@Override
	public void setListener() {
		// All seven fields and both buttons route to onClick, which tells them apart by reference.
		super.setListener();
		for (int i = 0; i < editTexts.length; i++) {
			editTexts[i].setOnClickListener(this);
		}
		btn_reset.setOnClickListener(this);
		btn_sure.setOnClickListener(this);
	}

	/* 初始化 */
	@Override
	public void init() {
		hasBranch = LoginInfo.getCurrentContactUser(getApplicationContext()); // 获取是否有权限查看下级
		// Must come before the alias assignments below, which read the arrays it fills.
		createView();
		tv_typle = textViews[0];
		tv_level = textViews[1];
		tv_area = textViews[2];
		tv_lable = textViews[3];
		tv_createtime = textViews[4];
		tv_createtime_end = textViews[5];
		tv_followup = textViews[6];

		et_typle = editTexts[0];
		et_level = editTexts[1];
		et_area = editTexts[2];
		et_lable = editTexts[3];
		et_createtime = editTexts[4];
		et_createtime_end = editTexts[5];
		et_followup = editTexts[6];

		setTitle("筛选");
		hideRightImageView();
		commit_btn.setVisibility(View.GONE);
		// The fields are made non-focusable in setIsEnable, so a tap fires onClick instead of
		// opening the keyboard.
		for (int i = 0; i < editTexts.length; i++) {
			editTexts[i].setHint("请选择");
			editTexts[i].setHintTextColor(mContext.getResources().getColor(
					R.color.contact_detail_bg_gray));
		}

		// The label-status choices are a fixed local list: id "0" means unmarked and id "1" means
		// marked. No fetch is needed for them.
		CustomerLevelDto cLevelDto1 = new CustomerLevelDto();
		cLevelDto1.id = "0";
		cLevelDto1.name = "未标注";
		cusLabelList.add(cLevelDto1);
		CustomerLevelDto cLevelDto2 = new CustomerLevelDto();
		cLevelDto2.id = "1";
		cLevelDto2.name = "已标注";
		cusLabelList.add(cLevelDto2);
		// Restores earlier selections from the same extra keys that confirm writes, so reopening
		// the screen shows the last filter.
		cusLevel=(CustomerLevelDto) getIntent()
				.getSerializableExtra("cusLevel");
		if (cusLevel != null) {
			et_level.setText(cusLevel.name);
		}
		cusTyple = (CustomerLevelDto) getIntent()
				.getSerializableExtra("cusTyple");
		if (cusTyple != null) {
			et_typle.setText(cusTyple.name);
		}
		cusLabel = (CustomerLevelDto) getIntent()
				.getSerializableExtra("cusLabel");
		if (cusLabel != null) {
			et_lable.setText(cusLabel.name);
		}
		cityDto = (CityDto) getIntent()
				.getSerializableExtra("cityDto");
		if (cityDto != null) {
			et_area.setText(cityDto.cityName);
		}
		// Unchecked cast; when the extra is absent, contactList becomes null and the field stays
		// empty.
		contactList = (List<ContactUserDto>) getIntent().getSerializableExtra(
				"customerMonitorId");
		// Example: names A and B build "A , B , "; dropping the final character gives "A , B ,".
		String followupString = "";
		if (contactList != null && contactList.size() != 0) {
			// 如果传过来的跟进人列表不为空 就把每个跟进人的名字追加起来
			for (int i = 0; i < contactList.size(); i++) {
				ContactUserDto conUserDto = contactList.get(i);
				System.out.println("姓名：" + conUserDto.userRealName);
				followupString = followupString + conUserDto.userRealName
						+ " , ";
			}
			if (followupString != null && !followupString.equals("")) {
				// 去掉最后一个字符
				followupString = (String) followupString.subSequence(0,
						followupString.length() - 1);
			}
		}
		// 把减去最后无用字符的文本赋给文本框
		et_followup.setText(followupString);
		// Absent extras leave the field empty. Confirm always sends the field text, so an unset
		// date comes back as "".
		String timeStart = getIntent().getStringExtra("timeStart");
		if (timeStart != null) {
			et_createtime.setText(timeStart);
		}
		String timeEnd = getIntent().getStringExtra("timeEnd");
		if (timeEnd != null) {
			et_createtime_end.setText(timeEnd);
		}
	}

	/**
	 * layout2 is hidden and the rows are added to layout1 in array order, with the reset/confirm
	 * bar added last.
	 */
	private void createView() {
		layout2.setVisibility(View.GONE);

		for (int j = 0; j < textString.length; j++) {
			View view = getLayoutInflater().inflate(
					R.layout.modular_customer_standard_item, null);
			views.add(view);
			layout1.addView(view);
			// Every row uses the same item layout, so the label and content ids repeat across
			// rows.
			textViews[j] = (TextView) view.findViewById(R.id.tv_typle);
			textViews[j].setText(textString[j]);
			editTexts[j] = (EditText) view.findViewById(R.id.tv_content);
		}

		View view = getLayoutInflater().inflate(
				R.layout.modular_customer_reset_sure_layout, null);
		layout1.addView(view);
		btn_reset = (Button) view.findViewById(R.id.btn_reset);
		btn_sure = (Button) view.findViewById(R.id.btn_sure);

	}

	@Override
	void setIsEnable() {
		// Enabled but not focusable, so the fields act as buttons.
		for (int i = 0; i < editTexts.length; i++) {
			editTexts[i].setEnabled(true);
			editTexts[i].setFocusable(false);
		}
	}

	@Override
	void setIsNotEnable() {
	}

	/* 保存 */
	@Override
	void setSave() {
	}

	/* 提交 */
	@Override
	void setCommit() {
	}

	@Override
	boolean setFunVisible() {
		return false;
	}

	/* 获得上下文 */
	@Override
	Context setContext() {
		return this;
	}

	@Override
	void clickAddBtn() {
	}

	/* 点击事件 */
	@Override
	public void onClick(View arg0) {
		Intent intent;
		// Type and level each use two checks. If a request is running, only a toast is shown. If
		// the last request failed or has not finished, the fetch is retried. Otherwise the picker
		// opens with the loaded list.
		if (arg0 == et_typle) {// 客户类型选择
			if (isGetTypleList) {
				if (isGetTypleListCus) {
					intent = new Intent(this, SelectedListActivity.class);
					intent.putExtra("title", titleTyple + "类型");
					intent.putExtra("customerLevelList",
							(Serializable) cusTypleList);
					startActivityForResult(intent, CHOOLE_TYPLE);
				} else {
					ToastUtils.showMsgShort(mContext, "正在获取数据请稍候再试");
					getCustomerTypeList();
				}

			} else {
				ToastUtils.showMsgShort(mContext, "正在获取数据请稍候再试");
			}
		} else if (arg0 == et_level) {// 客户级别选择
			if (isGetLevelList) {
				if (isGetLevelListCus) {
					intent = new Intent(this, SelectedListActivity.class);
					intent.putExtra("title", titleTyple + "级别");
					intent.putExtra("customerLevelList",
							(Serializable) cusLevelList);
					startActivityForResult(intent, CHOOLE_LEVEL);
				} else {
					ToastUtils.showMsgShort(mContext, "正在获取数据请稍候再试");
					getCustomerLevelList();
				}

			} else {
				ToastUtils.showMsgShort(mContext, "正在获取数据请稍候再试");
			}
		} else if (arg0 == et_area) {// 所属区域选择
			// The city picker returns its result under "CITYDTO", which handleResult reads.
			intent = new Intent(this, ChooseCityActivity.class);
			startActivityForResult(intent, CHOOLE_AREA);
		} else if (arg0 == et_lable) {// 标注状态选择

			intent = new Intent(this, SelectedListActivity.class);
			intent.putExtra("title", "标注状态");
			intent.putExtra("customerLevelList",
					(Serializable) cusLabelList);
			startActivityForResult(intent, CHOOLE_LABLE);

		} else if (arg0 == et_createtime) {// 创建时间选择(开始)
			intent = new Intent(mContext, CalendarActivity.class);
			// The chosen end date, if any, goes to the calendar as ENDDATE.
			if(StringUtils.isNotEmpty(et_createtime_end.getText().toString())){
				intent.putExtra("ENDDATE", et_createtime_end.getText().toString());
			}
			startActivityForResult(intent, CHOOLE_CREATETIME);
		} else if (arg0 == et_createtime_end) {// 创建时间选择（结束）
			// An end date can be picked only after a start date; the start date is passed as
			// CREATEDATE.
			if(StringUtils.isNotEmpty(et_createtime.getText().toString())){
			intent = new Intent(mContext, CalendarActivity.class);
			intent.putExtra("CREATEDATE", et_createtime.getText().toString());
			startActivityForResult(intent,CHOOLE_CREATETIME_END);
			}else{
				ToastUtils.showMsgShort(mContext, "请先选择起始时间");
			}

		} else if (arg0 == et_followup) {// 跟进人选择
			// 有权限查看下级才跳转选择跟进人，否则提示
			if (StringUtils.isNotEmpty(hasBranch) && hasBranch.equals("true")) {
				intent = new Intent();
				intent.setAction("cn.mellerex.modularcontact");
				intent.putExtra("contactUserDtos", (Serializable) contactList);
				intent.putExtra("listType", 4);
				intent.putExtra("contact_authority_sign", 2);
				// The shared static contact map is cleared before the contact picker starts.
				ContactConstant.contactMap.clear();
				startActivityForResult(intent, CHOOLE_FOLLOWUP);
			} else {
				ToastUtils.showMsgShort(mContext, "没有可以查看的下属，请联系管理员");
			}

		} else if (arg0 == btn_reset) {// 重置
			reback();
		} else if (arg0 == btn_sure) {// 确定
			// Cleared selections are sent as null extras; the dates are sent as the field text.
			intent = new Intent();
			intent.putExtra("cusLevel", cusLevel);
			intent.putExtra("cusTyple", cusTyple);
			intent.putExtra("cusLabel", cusLabel);
			intent.putExtra("cityDto", cityDto);
			intent.putExtra("customerMonitorId", (Serializable) contactList);
			intent.putExtra("timeStart", et_createtime.getText().toString());
			intent.putExtra("timeEnd", et_createtime_end.getText().toString());
			setResult(MY_RESULTCODE, intent);
			finish();
		} else {
			Log.e("conditionsearch", "监听器出错");
		}
	}

	@Override
	boolean isNewOne() {
		return true;
	}

	/* 清空 恢复选项开始状态 */
	@Override
	void reback() {
		// Clears the text of all seven fields and nulls every selection, so a confirm right after
		// reset sends no criteria.
		for (int i = 0; i < editTexts.length; i++) {
			editTexts[i].setText("");
		}

		cusTyple=null;
		cusLevel=null;
		cityDto=null;
		cusLabel=null;
		contactList = null;
	}

	@Override
	void deletePic() {
	}

	/* 回传数据接受 */
	@Override
	void handleResult(int requestCode, int resultCode, Intent data) {
		// The type, level, label and area cases check only that data is non-null and ignore
		// resultCode. The date and follower cases need resultCode -1 (RESULT_OK). The three list
		// pickers return their choice under "customerLevel".
		switch (requestCode) {
		case CHOOLE_TYPLE:
			if (data != null) {
				cusTyple = (CustomerLevelDto) data
						.getSerializableExtra("customerLevel");
				if (cusTyple.name != null) {
					et_typle.setText(cusTyple.name);
				}
			}
			break;
		case CHOOLE_LEVEL:
			if (data != null) {
				cusLevel = (CustomerLevelDto) data
						.getSerializableExtra("customerLevel");
				if (cusLevel.name != null) {
					et_level.setText(cusLevel.name);
				}
			}

			break;
		case CHOOLE_AREA:
			if (data != null) {
				cityDto = (CityDto) data.getSerializableExtra("CITYDTO");
				if (cityDto.cityName != null) {
					et_area.setText(cityDto.cityName);
				}
			}
			break;
		case CHOOLE_LABLE:
			if (data != null) {
				cusLabel = (CustomerLevelDto) data
						.getSerializableExtra("customerLevel");
				if (cusLabel.name != null) {
					et_lable.setText(cusLabel.name);
				}
			}
			break;
		case CHOOLE_CREATETIME:
			if (resultCode == -1) {
				String date = data.getStringExtra("DATE");
				et_createtime.setText(date);
			}
			break;
		case CHOOLE_FOLLOWUP: // 跟进人
			// If the returned list is null or empty, the previous follower selection and text are
			// kept.
			if (resultCode == -1) {
				List<ContactUserDto> finalContactUserList = (List<ContactUserDto>) data
						.getSerializableExtra("finalContactUserList");
				if (finalContactUserList != null
						&& finalContactUserList.size() != 0) {
					this.contactList = finalContactUserList;
					String followupString = "";
					for (int i = 0; i < finalContactUserList.size(); i++) {
						ContactUserDto conUserDto = finalContactUserList
								.get(i);
						System.out.println("姓名：" + conUserDto.userRealName);
						followupString = followupString + conUserDto.userRealName
								+ " , ";
					}
					if (followupString != null && !followupString.equals("")) {
						// Trims the same way as in init, dropping only the last character.
						et_followup
								.setText(followupString
										.subSequence(0, followupString
												.length() - 1));
					}
				}
			}
			break;
		case CHOOLE_CREATETIME_END:
			if (resultCode == -1) {
				String date = data.getStringExtra("DATE");
				
				et_createtime_end.setText(date);
			}
			break;
		default:
			break;
		}
	}

	/** 后台拿客户类型信息列表 */
	private void getCustomerTypeList() {
		loadingDialog.setContent("正在获取数据");
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
		// Cleared before the thread starts, so a tap meanwhile only shows the "please wait" toast.
		isGetTypleList = false;

		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msgMessage = handler.obtainMessage();

				try {
					CustomerLevelListDto customerLevelListDto = iCustomerBiz
							.getCustomerTypeList();
					// On success the list is replaced whole; on failure the previous list stays.
					cusTypleList = customerLevelListDto.customerTypeList;
					msgMessage.arg1 = GET_TYPLE_SUC;

				} catch (CommonException e) {
					msgMessage.arg1 = GET_TYPLE_FAIL;
					// Carries the exception status; the handler acts only on arg1.
					msgMessage.what = e.getStatus();

				} finally {
					if (isGetLevelList) {
						loadingDialog.dismiss();
					}
					// Must be set before sendMessage so that the handler's check counts this
					// request as finished.
					isGetTypleList = true;
					handler.sendMessage(msgMessage);
				}
			}
		}).start();

	}

	/** 后台拿客户级别列表 */
	private void getCustomerLevelList() {
		loadingDialog.setContent("正在获取数据");
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
		isGetLevelList = false;

		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msgMessage = handler.obtainMessage();
				try {
					CustomerLevelListDto customerLevelListDto = iCustomerBiz
							.getCustomerLevel();
					cusLevelList = customerLevelListDto.customerTitleList;
					msgMessage.arg1 = GET_LEVEL_SUC;

				} catch (CommonException e) {
					msgMessage.arg1 = GET_LEVEL_FAIL;
					msgMessage.what = e.getStatus();

				} finally {
					// If the type request is idle, the dialog is closed here as well as in the
					// handler.
					if (isGetTypleList) {
						loadingDialog.dismiss();
					}
					isGetLevelList = true;
					handler.sendMessage(msgMessage);
				}
			}
		}).start();
	}
}
