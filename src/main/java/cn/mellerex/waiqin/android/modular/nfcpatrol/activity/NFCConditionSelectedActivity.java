/*
 * Filter screen for the NFC patrol list. It receives the current criteria as a
 * VisitingInventoryDto under "visitRecord", lets the user pick followers, customers, a start date
 * and an end date, and returns the new criteria with RESULT_OK. Each pick is made in another
 * screen started for a result. onActivityResult writes the returned choice into both the
 * comma-joined id/name fields and the selection lists, and those lists are handed back to the
 * pickers as the pre-selected set. The action and object labels come from LoginInfo, and follower
 * picking is allowed only when hasBranch equals "true".
 */
package cn.mellerex.waiqin.android.modular.nfcpatrol.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.ImageTitleActivity;
import cn.mellerex.common.library.contact.common.ContactConstant;
import cn.mellerex.common.library.contact.dto.ContactUserDto;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.waiqin.android.modular.nfcpatrol.dto.VisitingInventoryDto;
import cn.mellerex.waiqin.android.modularcustomer.activity.CustomerMainActivity;
import cn.mellerex.waiqin.android.modularcustomer.dto.CustomersDto;
import cn.mellerex.waiqin.android.workassistcommon.activity.CalendarActivity;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**NFC 打卡签到筛选项 界面*/
public class NFCConditionSelectedActivity extends ImageTitleActivity implements
		View.OnClickListener {
	/**跟随人*/
	@ViewInject(R.id.scrollview_in_filter)
	private ScrollView scrollview;
	@ViewInject(R.id.tv_content_follow)
	private TextView tv_content_follow;
	@ViewInject(R.id.tv_title_follow)
	private TextView tv_title_follow;
	/**客户*/
	@ViewInject(R.id.tv_cus_title)
	private TextView tv_cus_title;
	@ViewInject(R.id.tv_cus_content)
	private TextView tv_cus_content;
	/**开始时间*/
	@ViewInject(R.id.tv_createdate_content)
	private TextView tv_createdate_content;
	/**结束时间*/
	@ViewInject(R.id.tv_enddate_content)
	private TextView tv_enddate_content;
	/**重置*/
	@ViewInject(R.id.btn_reset)
	private Button btn_reset;
	@ViewInject(R.id.btn_sure)
	private Button btn_sure;
	/**
	 * Set to this in init and used for intents and toasts.
	 */
	private Context mContext;

	/**跟随人id*/
	private String visitorId;
	/**跟随人 name*/
	private String visitorName;
	/**动作类型：拜访，打卡，签到，其中一个*/
	private String action_type = "\u62dc\u8bbf";
	/**跟谁动作： 客户，员工，其中一个*/
	private String name_type = "\u5ba2\u6237";
	/**客户id*/
	private String cusId;
	/**客户 name*/
	private String cusName;
	/**创建起始时间*/
	private String createDate;
	/**终止日期*/
	private String endDate;
	/**是否有下属标志位*/
	private String hasBranch;

	
	/**
	 * Holds the criteria the screen was opened with, or a blank instance when none were passed.
	 * reset replaces it with a new blank one.
	 */
	private VisitingInventoryDto visitingInventoryDto;
	
	/**联系人bundle ： 用来跳转联系人选择器，数据源 */
	private List<ContactUserDto> contactList = new ArrayList<ContactUserDto>();
	
	/**客户bundle ：用来跳转联系人选择器，数据源*/
	private List<CustomersDto> customerList = new ArrayList<CustomersDto>();
	
	/**
	 * Request codes passed to startActivityForResult. onActivityResult matches on them to tell
	 * which picker answered.
	 */
	private  final int CHANGE_FOLLOW = 0x1001;
	
	private final int CHANGE_CUS = 0x1002;
	
	private final int CHANGE_CREATEDATE = 0x1003;
	
	private final int CHANGE_ENDDATE = 0x1004;
	
	/**
	 * The views must be injected before init writes to them and before setListener attaches the
	 * click handlers; otherwise those fields would still be null.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.visiting_line_codition_selecter_layout);
		injectView();
		init();
		setListener();
	}

	@Override
	public void injectView() {
		ViewUtils.inject(this, getLayoutContentView());
	}

	@Override
	public void setListener() {
		tv_content_follow.setOnClickListener(this);
		tv_cus_content.setOnClickListener(this);
		tv_createdate_content.setOnClickListener(this);
		tv_enddate_content.setOnClickListener(this);
		btn_reset.setOnClickListener(this);
		btn_sure.setOnClickListener(this);
	}

	@Override
	public void init() {
		setTitle("\u7b5b\u9009");
		mContext = this;
		
		// hasBranch keeps whatever LoginInfo returns. onClick only tests whether it equals "true".
		hasBranch = LoginInfo.getCurrentContactUser(getApplicationContext());
		
		// An empty stored label falls back to the field's default. The action label then prefixes
		// both title views.
		action_type = LoginInfo.getCusAction(getApplicationContext());
		if(StringUtils.isEmpty(action_type)){
			action_type = "\u62dc\u8bbf";
		}
		name_type = LoginInfo.getCusObject(getApplicationContext());
		if(StringUtils.isEmpty(name_type)){
			name_type = "\u5ba2\u6237";
		}
		
		tv_cus_title.setText(action_type+"\u70b9\uff1a");
		tv_title_follow.setText(action_type+"\u4eba\uff1a");
		
		//完成初始化数据
		visitingInventoryDto = (VisitingInventoryDto) getIntent().getSerializableExtra("visitRecord");
		// When the screen is opened without criteria, it starts from a new DTO so initData always
		// has an object to read.
		if(visitingInventoryDto == null){
			visitingInventoryDto = new VisitingInventoryDto();
		}
		
		initData(visitingInventoryDto);

	}
	
	/**
	 * 初始化 数据
	 * @param visitingDto
	 */
	private void initData(VisitingInventoryDto visitingDto){
		// Copies the six criteria into the fields and views. It then rebuilds the selection lists
		// from the comma-joined strings so the pickers open with the current choice; an empty id
		// string clears the matching list instead.
		this.visitorId=visitingDto.visitorId;
		this.visitorName=visitingDto.visitorName;
		this.cusId=visitingDto.cusId;
		this.cusName=visitingDto.cusName;
		this.createDate=visitingDto.createDate;
		this.endDate=visitingDto.endDate;
		tv_content_follow.setText(visitorName);
		tv_cus_content.setText(cusName);
		tv_createdate_content.setText(createDate);
		tv_enddate_content.setText(endDate);
		
		//初始化联系人和 客户列表数据
		if(StringUtils.isNotEmpty(visitorId)){
			initFollowList(visitorId, visitorName);
		}else{
			contactList.clear();
		}
		if(StringUtils.isNotEmpty(cusId)){
			initCusList(cusId, cusName);
		}else{
			customerList.clear();
		}
	}
	
	/**
	 * Pairs the split ids and names by index; for example, ids "3,7" with names "A,B" give two
	 * contacts with ids 3 and 7. Each id must parse as an int, and there must be at least as many
	 * names as ids.
	 */
	private void initFollowList(String visitorId,String visitorName){
		contactList.clear();
		String[] fids = visitorId.split(",");
		String[] fnames = visitorName.split(",");
		for (int i = 0; i < fids.length; i++) {
			ContactUserDto contactUserDto = new ContactUserDto();
			contactUserDto.id=Integer.parseInt(fids[i]);
			contactUserDto.userRealName=fnames[i];
			contactList.add(contactUserDto);
		}
		
	}
	
	/**
	 * Uses the same index pairing for customers, but the ids stay strings. cusName needs at least
	 * as many comma-separated entries as cusId.
	 */
	private void initCusList(String cusId,String cusName){
		customerList.clear();
		String[] cusids = cusId.split(",");
		String[] cusNames = cusName.split(",");
		for (int i = 0; i < cusids.length; i++) {
			CustomersDto customersDto = new CustomersDto();
			customersDto.setCustomerId(cusids[i]);
			customersDto.setCusName(cusNames[i]);
			customerList.add(customersDto);
		}
		
		
	}

	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		/**重置*/
		case R.id.btn_reset:
			// Reset only clears the criteria on screen. Nothing is returned to the caller until
			// the confirm button is pressed.
			reset();
			
			break;
		/**筛选*/
		case R.id.btn_sure:
			// The intent only carries the result from setData back to the caller; setResult does
			// not start NFCPatrolMainActivity. finish then closes this screen.
			Intent intent = new Intent(mContext, NFCPatrolMainActivity.class);
			intent.putExtra("visitRecord", setData());
			setResult(RESULT_OK, intent);
			finish();
			break;
		/**联系人*/
		case R.id.tv_content_follow:
			// The contact picker opens through an implicit action with contactList as the
			// pre-selection. Without the "true" flag, a toast is shown instead.
			if (StringUtils.isNotEmpty(hasBranch) && hasBranch.equals("true")){
				/**从模块化联系人模块 跳转选择多个联系人*/
				
				Intent intent_Follow = new Intent();
				intent_Follow.setAction("cn.mellerex.modularcontact");
				intent_Follow.putExtra("contactUserDtos", (Serializable)  contactList);
				intent_Follow.putExtra("listType", 4);
				intent_Follow.putExtra("contact_authority_sign", 2);
				// The shared ContactConstant.contactMap is emptied before every launch of the
				// contact picker.
				ContactConstant.contactMap.clear();
				startActivityForResult(intent_Follow, CHANGE_FOLLOW);
				
			}else
				ToastUtils.showMsgShort(mContext, "\u6ca1\u6709\u53ef\u4ee5\u67e5\u770b\u7684\u4e0b\u5c5e\uff0c\u8bf7\u8054\u7cfb\u7ba1\u7406\u5458");
			break;
		/**开始时间*/
		case R.id.tv_createdate_content:
			Intent createIntent = new Intent(mContext, CalendarActivity.class);
			// The end date already shown is passed as ENDDATE. When no end date is set, the
			// calendar opens without it.
			if(StringUtils.isNotEmpty(tv_enddate_content.getText().toString())){
				createIntent.putExtra("ENDDATE", tv_enddate_content.getText().toString());
			}
			startActivityForResult(createIntent, CHANGE_CREATEDATE);
			break;
		/**客户*/
		case R.id.tv_cus_content:
			Intent add_cus = new Intent(mContext, CustomerMainActivity.class);
			add_cus.putExtra("SHOW_TYPE", 3);
			add_cus.putExtra("customerList", (Serializable) customerList);// 选中的客户列表
			startActivityForResult(add_cus, CHANGE_CUS);
			break;
		/**结束时间*/
		case R.id.tv_enddate_content:
			// An end date can be picked only once a start date is shown, and that start is passed
			// as CREATEDATE. Otherwise a toast is shown and no calendar opens.
			if(StringUtils.isNotEmpty(tv_createdate_content.getText().toString())){
				Intent intent8 = new Intent(mContext, CalendarActivity.class);
				intent8.putExtra("CREATEDATE", tv_createdate_content.getText().toString());
				startActivityForResult(intent8, CHANGE_ENDDATE);
			}else{
				ToastUtils.showMsgShort(mContext, "\u8bf7\u5148\u9009\u62e9\u8d77\u59cb\u65f6\u95f4");
			}
	
			break;
		}
	}


		
	private void reset() {
		visitingInventoryDto = new VisitingInventoryDto();
		initData(visitingInventoryDto);
	}
	
	/**
	 * Builds a new DTO from the fields rather than the views, so it carries exactly what the
	 * pickers last returned.
	 */
	private VisitingInventoryDto setData(){
		VisitingInventoryDto vrfDto = new VisitingInventoryDto();
		vrfDto.visitorId=visitorId;
		vrfDto.visitorName=visitorName;
		vrfDto.cusId=cusId;
		vrfDto.cusName=cusName;
		vrfDto.createDate=createDate;
		vrfDto.endDate=endDate;
		return vrfDto;
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case CHANGE_FOLLOW:
			// A cancelled result, a missing list or an empty list leaves the previous follower
			// selection untouched.
			if (data != null && resultCode == RESULT_OK){
				List<ContactUserDto> new_contactList = (List<ContactUserDto>) data
						.getSerializableExtra("finalContactUserList");
				if(new_contactList != null && new_contactList.size()>0){
					contactList.clear();
					contactList.addAll(new_contactList);
					// Rebuilds the comma-joined strings in list order; for example, contacts with
					// ids 5 and 9 give visitorId "5,9".
					for (int i = 0; i < contactList.size(); i++) {
						if (i == 0) {
							visitorId = "" + contactList.get(i).id;
							visitorName = contactList.get(i).userRealName;
						} else {
							visitorId = visitorId + "," + contactList.get(i).id;
							visitorName = visitorName + "," + contactList.get(i).userRealName;
						}
					}
					tv_content_follow.setText(visitorName);
				}
			}
			break;

		case CHANGE_CUS:
			if (data != null && resultCode == RESULT_OK){
				List<CustomersDto> new_customerList = (List<CustomersDto>) data
						.getSerializableExtra("customerList");
				if(new_customerList != null && new_customerList.size()>0){
					customerList.clear();
					customerList.addAll(new_customerList);
					// Same rebuild for customers. The joined strings become the cusId and cusName
					// criteria that setData returns.
					for (int i = 0; i < customerList.size(); i++) {
						
						if (i == 0) {
							cusId = customerList.get(i).getCustomerId();
							cusName = customerList.get(i).getCusName();
						} else {
							cusId = cusId + ","+customerList.get(i).getCustomerId();
							cusName = cusName +" , "+customerList.get(i).getCusName();
						}
					}
					tv_cus_content.setText(cusName);
				}
			}
			break;

		case CHANGE_CREATEDATE:
			if (data != null && resultCode == RESULT_OK){
				// Each calendar screen returns its chosen date as the DATE extra. It is stored and
				// shown as text exactly as received.
				createDate = data.getStringExtra("DATE");
				tv_createdate_content.setText(createDate);
			}
			break;

		case CHANGE_ENDDATE:
			if (data != null && resultCode == RESULT_OK){
				endDate = data.getStringExtra("DATE");
				tv_enddate_content.setText(endDate);
			}
			break;
			
			default:
				break;
		}
		
	}

}
