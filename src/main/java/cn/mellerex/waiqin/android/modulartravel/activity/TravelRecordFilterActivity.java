/*
 * Edits a travel-record filter. It loads the filter from the "visitRecord" extra, or starts from
 * an empty one, then copies its fields into strings and text views. The contact picker and
 * calendar screens update those fields through onActivityResult. Confirm packs them into a new
 * filter returned as RESULT_OK. Picked contacts are held as parallel comma-joined id and name
 * strings, and initFollowList rebuilds contactList from them so the picker can show the current
 * choice. The end date can only be picked once a start date is shown.
 */
package cn.mellerex.waiqin.android.modulartravel.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.ImageTitleActivity;
import cn.mellerex.common.library.contact.common.ContactConstant;
import cn.mellerex.common.library.contact.dto.ContactUserDto;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.waiqin.android.modularvisit.dto.VisitRecordFilterDto;
import cn.mellerex.waiqin.android.workassistcommon.activity.CalendarActivity;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 出差筛选界面
 * 
 */
public class TravelRecordFilterActivity extends ImageTitleActivity implements View.OnClickListener {

	@ViewInject(R.id.tv_content_follow)
	private TextView tv_content_follow;
	@ViewInject(R.id.tv_qingjiariqi_content)
	private TextView tv_qingjiariqi_content;
	@ViewInject(R.id.tv_enddate_content)
	private TextView tv_enddate_content;
	@ViewInject(R.id.tv_createdate_content)
	private TextView tv_createdate_content;

	@ViewInject(R.id.btn_reset)
	private Button btn_reset;
	@ViewInject(R.id.btn_sure)
	private Button btn_sure;

	/**
	 * Sent to the contact picker as the current selection. It is rebuilt from followId/followName,
	 * or replaced by the list the picker returns.
	 */
	private List<ContactUserDto> contactList = new ArrayList<ContactUserDto>();
	private VisitRecordFilterDto visitRecordFilterDto;
	/**
	 * Comma-separated names, paired by position with the ids in followId.
	 */
	private String followName;

	private String followId;
	private String createDate;
	private String endDate;
	/**
	 * Holds the date returned for CHANGE_QINGJIA, despite its name.
	 */
	private String cusName;
	/**
	 * Copied from the incoming filter and passed back out; nothing here changes it.
	 */
	private String cusId;
	

	private Context mContext;
	/**
	 * Request codes for the screens launched below, dispatched in onActivityResult.
	 */
	private final int CHANGE_FOLLOW = 0x1001;
	private final int CHANGE_QINGJIA = 0x1002;
	private final int CHANGE_CREATEDATE = 0x1004;
	private final int CHANGE_ENDDATE = 0x1005;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentLayout(R.layout.modular_travel_record_filter);

		injectView();
		init();
		setListener();
	}
	
	/**
	 * Description : 绑定布局资源文件
	 */
	@Override
	public void injectView() {
		// Fills the @ViewInject fields from the content view. It must run after setContentLayout
		// and before setListener uses those fields.
		ViewUtils.inject(TravelRecordFilterActivity.this, getLayoutContentView());

	}

	@Override
	public void init() {
		setTitle("筛选");
		// The key matches the one TravelRecordActivity uses in both directions.
		visitRecordFilterDto = (VisitRecordFilterDto) getIntent().getSerializableExtra("visitRecord");
		if (visitRecordFilterDto == null) {
			visitRecordFilterDto = new VisitRecordFilterDto();
		}

		initData(visitRecordFilterDto);
	}

	@Override
	public void setListener() {
		tv_content_follow.setOnClickListener(this);
		tv_createdate_content.setOnClickListener(this);
		tv_enddate_content.setOnClickListener(this);
		tv_qingjiariqi_content.setOnClickListener(this);
		btn_reset.setOnClickListener(this);
		btn_sure.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		
		switch (arg0.getId()) {
		case R.id.btn_reset://重置
			reset();
			break;
		case R.id.btn_sure: {//确定
			// A result intent reaches whichever activity started this one; the class named here
			// does not affect delivery.
			Intent intent = new Intent(mContext, TravelRecordActivity.class);
			// setData builds a fresh filter from the current field values.
			intent.putExtra("visitRecord", setData());
			setResult(RESULT_OK, intent);
			TravelRecordFilterActivity.this.finish();
			break;
		}
		case R.id.tv_content_follow://选择人员
			Intent followIntent = new Intent();
			followIntent.setAction("cn.mellerex.modularcontact");
			followIntent.putExtra("contactUserDtos", (Serializable) contactList);
			followIntent.putExtra("listType", 4);
			followIntent.putExtra("contact_authority_sign", 2);
			ContactConstant.contactMap.clear();// 每次添加本地地址簿 的时候清理一下这个 为空值
			startActivityForResult(followIntent, CHANGE_FOLLOW);
			break;
		case R.id.tv_createdate_content: // 开始日期
			Intent createIntent = new Intent(mContext, CalendarActivity.class);
			// The start picker receives the shown end date as ENDDATE when one is set. The end
			// picker receives the start date as CREATEDATE, or is not opened at all and a toast is
			// shown.
			if (StringUtils.isNotEmpty(tv_enddate_content.getText().toString())) {
				createIntent.putExtra("ENDDATE", tv_enddate_content.getText().toString());
			}
			startActivityForResult(createIntent, CHANGE_CREATEDATE);
			break;
		case R.id.tv_enddate_content: // 结束日期
			if (StringUtils.isNotEmpty(tv_createdate_content.getText().toString())) {
				Intent intent = new Intent(mContext, CalendarActivity.class);
				intent.putExtra("CREATEDATE", tv_createdate_content.getText().toString());
				startActivityForResult(intent, CHANGE_ENDDATE);
			} else {
				ToastUtils.showMsgShort(mContext, "请先选择申请时间起");
			}
			break;
		case R.id.tv_qingjiariqi_content: //日期
			Intent intents = new Intent(mContext, CalendarActivity.class);
			// The date picker launched by this field gets TYPE -1, unlike the start and end
			// pickers.
			intents.putExtra("TYPE", -1);
			startActivityForResult(intents, CHANGE_QINGJIA);
			break;
		}
	}
	
	/**
	 * Description : 点击按钮 进行重置
	 */
	private void reset() {
		// A reset replaces the filter with an empty one, which also clears the contact list.
		visitRecordFilterDto = new VisitRecordFilterDto();
		initData(visitRecordFilterDto);
	}
	/**
	 * Description : 将筛选条件在界面显示
	 * @param visitRecordFilterDto
	 */
	private void initData(VisitRecordFilterDto visitRecordFilterDto) {
		followId = visitRecordFilterDto.getFollowId();
		followName = visitRecordFilterDto.getFollowName();
		cusId = visitRecordFilterDto.getCusId();
		cusName = visitRecordFilterDto.getCusName();
		createDate = visitRecordFilterDto.getCreateDate();
		endDate = visitRecordFilterDto.getEndDate();

		// Null fields from an empty filter show as empty text.
		tv_content_follow.setText(followName);
		tv_createdate_content.setText(createDate);
		tv_enddate_content.setText(endDate);
		tv_qingjiariqi_content.setText(cusName);
		if (StringUtils.isNotEmpty(followId)) {
			initFollowList(followId, followName);
		} else {
			contactList.clear();
		}
	}

	/**
	 * Description : 初始化联系人在显示
	 * @param followId
	 * @param followName
	 */
	private void initFollowList(String followId, String followName) {
		contactList.clear();
		// Ids and names are paired by index; for example, followId "12,15" with followName "A,B"
		// gives contacts (12, "A") and (15, "B"). A non-numeric id throws NumberFormatException,
		// and fewer names than ids throws ArrayIndexOutOfBoundsException.
		String fids[] = followId.split(",");
		String fnames[] = followName.split(",");
		for (int i = 0; i < fids.length; i++) {
			ContactUserDto contactUserDto = new ContactUserDto();
			contactUserDto.id = Integer.parseInt(fids[i]);
			contactUserDto.userRealName = (fnames[i]);
			contactList.add(contactUserDto);
		}

	}

	/**
	 * Description : 根据当前选择生成筛选条件
	 * @return
	 */
	private VisitRecordFilterDto setData() {
		// A new object is built on each confirm, so the filter that came in is never modified.
		VisitRecordFilterDto vrfDto = new VisitRecordFilterDto();
		vrfDto.setFollowId(followId);
		vrfDto.setFollowName(followName);
		vrfDto.setCusId(cusId);
		vrfDto.setCusName(cusName);
		vrfDto.setCreateDate(createDate);
		vrfDto.setEndDate(endDate);		
		return vrfDto;

	}
/**
 * Description : 获取信息
 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case CHANGE_FOLLOW:
			if (data != null && resultCode == RESULT_OK) {
				List<ContactUserDto> finalContactUserList = (List<ContactUserDto>) data.getSerializableExtra("finalContactUserList");
				// A null or empty list keeps the previous selection, its strings and its label.
				if (finalContactUserList != null && finalContactUserList.size() != 0) {// 可能只是删除
					contactList.clear();
					// contactList now refers to the returned list itself.
					contactList = finalContactUserList;
					followName = "";
					followId = "";
					// Each pass appends a trailing comma; for example, ids 12 and 15 give
					// "12,15,".
					for (int i = 0; i < finalContactUserList.size(); i++) {
						ContactUserDto conUserDto = finalContactUserList.get(i);
						System.out.println("姓名：" + conUserDto.userRealName);
						followName = followName + conUserDto.userRealName + ",";
						followId = followId + conUserDto.id + ",";
					}
					// Trims the last comma: "A," has lastIndexOf 1, which is greater than 0, so it
					// becomes "A". An empty name gives ",", whose lastIndexOf is 0, so that string
					// stays untrimmed.
					if (followName != null && followName.lastIndexOf(",") > 0) {
						followName = followName.substring(0, followName.length() - 1);
					}
					if (followId != null && followId.lastIndexOf(",") > 0) {
						followId = followId.substring(0, followId.length() - 1);
					}
					// The label is only updated when at least one name was built.
					if (followName != null && !followName.equals("")) {
						tv_content_follow.setText(followName);
					}
				}
			}
			break;
		case CHANGE_QINGJIA://日期
			if (data != null && resultCode == RESULT_OK) {
				// The date is stored in cusName and returned under that field by setData.
				cusName = data.getStringExtra("DATE");
				tv_qingjiariqi_content.setText(cusName);
			}
			break;
		case CHANGE_CREATEDATE://开始时间
			if (data != null && resultCode == RESULT_OK) {
				createDate = data.getStringExtra("DATE");
				tv_createdate_content.setText(createDate);
			}
			break;
		case CHANGE_ENDDATE://结束时间
			if (data != null && resultCode == RESULT_OK) {
				endDate = data.getStringExtra("DATE");
				tv_enddate_content.setText(endDate);
			}
			break;
		}
		
	}
}
